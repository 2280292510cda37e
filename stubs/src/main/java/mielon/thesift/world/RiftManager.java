// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.world;

import mielon.thesift.entity.RiftEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class RiftManager {
    public static void queue(Entity entity, RiftEntity origin, boolean closed, boolean riftScreen) {
        System.out.println("[sift] rift teleport queued: " + entity.getUUID());
    }

    public static boolean tryPlaceCreativeRift(ServerLevel level, BlockPos pos, boolean xAxis) {
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
            return false;
        }
        RiftEntity rift = new RiftEntity(RiftEntity.TYPE, level);
        rift.xAxis = xAxis;
        rift.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.addFreshEntity(rift);
    }
}
