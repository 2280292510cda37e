/*
 * Server side of the wand's scale-box mode: makes a box 1/scale the size of the marked area,
 * its bottom centered on dest, whose six faces are portals facing outward into the same faces of
 * the area. With twoWay each also gets its reverse portal, facing into the area's box.
 */
package velretix.imm_ptl.peripheral.wand;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.McHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalManipulation;

/**
 * The remote call runs in the caller's own level, while the destinations lie in areaDim.
 */
public class PortalWandScaleBox {
    public static class RemoteCallables {
        public static void createScaleBox(
            ServerPlayer player, ResourceKey<Level> areaDim, Vec3 min, Vec3 max, Vec3 dest,
            double scale, boolean twoWay, boolean teleportChangesScale
        ) {
            // Written as !(scale > 0) so that NaN is rejected too, not only zero and negatives.
            if (!PortalWandInteraction.checkPermission(player) || !(scale > 0)) {
                return;
            }
            Vec3 size = max.subtract(min);
            // Example: size (4, 2, 6), scale 2, dest (0, 64, 0) gives smallMin (-1, 64, -1.5) and
            // smallCenter (0, 64.5, 0), a box of size 2 by 1 by 3.
            Vec3 smallMin = dest.subtract(size.x / scale / 2, 0, size.z / scale / 2);
            Vec3 smallCenter = smallMin.add(size.scale(0.5 / scale));
            Vec3 areaCenter = min.add(size.scale(0.5));
            Vec3[] normals = {
                new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 1, 0),
                new Vec3(0, -1, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)
            };
            for (Vec3 normal : normals) {
                // For normal (1, 0, 0), axisH is up and axisW = up × normal = (0, 0, -1), so the
                // width is |size.z| / scale = 3 and the height 1.
                Vec3 axisH = normal.y == 0 ? new Vec3(0, 1, 0) : new Vec3(0, 0, 1);
                Vec3 axisW = axisH.cross(normal);
                Vec3 half = new Vec3(normal.x * size.x, normal.y * size.y, normal.z * size.z).scale(0.5);
                Portal portal = Portal.ENTITY_TYPE.create(player.level(), EntitySpawnReason.EVENT);
                // Faces spawned before a failed create stay in the world.
                if (portal == null) {
                    return;
                }
                // Both origin and destination sit on the same face, each offset from its own box's
                // centre.
                portal.setOriginPos(smallCenter.add(half.scale(1 / scale)));
                portal.setOrientationAndSize(
                    axisW, axisH,
                    Math.abs(axisW.dot(size)) / scale, Math.abs(axisH.dot(size)) / scale
                );
                portal.setDestinationDimension(areaDim);
                portal.setDestination(areaCenter.add(half));
                portal.setScaling(scale);
                portal.setTeleportChangesScale(teleportChangesScale);
                McHelper.spawnServerEntity(portal);
                if (twoWay) {
                    // The reverse portal is made from the fully set-up forward portal, so it
                    // copies its final transform.
                    McHelper.spawnServerEntity(PortalManipulation.createReversePortal(portal, Portal.ENTITY_TYPE));
                }
            }
        }
    }
}
