/*
 * Small lookups shared by the wand modes: a portal by its UUID on either side, and snapping a
 * point to a 1/alignment grid (alignment 0 leaves it as it is).
 */
package velretix.imm_ptl.peripheral.wand;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.portal.Portal;

public class WandUtil {
    @Nullable
    public static Portal getPortalByUUID(Level level, UUID portalId) {
        return level.getEntity(portalId) instanceof Portal portal ? portal : null;
    }

    @Nullable
    public static Portal getClientPortalByUUID(@Nullable UUID portalId) {
        Level level = Minecraft.getInstance().level;
        return portalId == null || level == null ? null : getPortalByUUID(level, portalId);
    }

    public static Vec3 alignOnBlocks(Level level, Vec3 pos, int alignment) {
        if (alignment == 0) {
            return pos;
        }
        return new Vec3(
            Math.round(pos.x * alignment) / (double) alignment,
            Math.round(pos.y * alignment) / (double) alignment,
            Math.round(pos.z * alignment) / (double) alignment
        );
    }
}
