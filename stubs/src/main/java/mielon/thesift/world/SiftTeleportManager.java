// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.world;

import mielon.thesift.block.SiftPortalBlock;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class SiftTeleportManager {
    public static boolean isTouchingPortal(Entity entity) {
        return entity.level().getBlockState(entity.blockPosition()).getBlock() instanceof SiftPortalBlock;
    }

    public static void processTouchState(MinecraftServer server, Entity entity, boolean touchingPortal) {
        if (touchingPortal) {
            System.out.println("[sift] portal teleport: " + entity.getUUID());
        }
    }
}
