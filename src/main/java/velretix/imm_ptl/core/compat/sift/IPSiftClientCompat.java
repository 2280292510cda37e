/*
 * Client-side checks for whether a position or block lies close to a portal that
 * IPSiftCompat.isCompatPortal accepts. isCoveredByPortal checks the portal being rendered and then
 * nearby portals. shouldHideBlockShape checks portals near the block in its own level, then
 * portals near the player that lead into that level. Both read the current client level and
 * player, and return false before either exists.
 */
package velretix.imm_ptl.core.compat.sift;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Client-side helpers for TheSift portals.
 * A portal is handled here iff {@link IPSiftCompat#isCompatPortal(velretix.imm_ptl.core.portal.Portal)} accepts it.
 */
public class IPSiftClientCompat {
    /** True when {@code posInPlayerCoordinates} is closer than {@code maxDistance} to a TheSift portal,
     either the portal currently being rendered (checked in its source-side coordinates) or a valid one nearby. */
    public static boolean isCoveredByPortal(Vec3 posInPlayerCoordinates, double maxDistance) {
        Minecraft client = Minecraft.getInstance();
        // Without a client level there are no portals to query, so nothing counts as covered.
        if (client.level == null) {
            return false;
        }
        if (PortalRendering.isRendering()) {
            Portal renderingPortal = PortalRendering.getRenderingPortal();
            // The rendered portal must lead into the client's current level; inverseTransformPoint
            // then maps the position back to the portal's source side, where its distance to the
            // portal is measured.
            if (IPSiftCompat.isCompatPortal(renderingPortal)
                && renderingPortal.getDestDim() == client.level.dimension()
                && renderingPortal.getDistanceToNearestPointInPortal(
                renderingPortal.inverseTransformPoint(posInPlayerCoordinates)
            ) < maxDistance) {
                return true;
            }
        }
        // Only portals that getNearbyPortals returns for a 16-block radius are tested, and each
        // must also be valid, unlike the rendered-portal check above.
        return IPMcHelper.getNearbyPortals(client.level, posInPlayerCoordinates, 16.0)
            .anyMatch(portal -> IPSiftCompat.isCompatPortal(portal)
                && portal.isPortalValid()
                && portal.getDistanceToNearestPointInPortal(posInPlayerCoordinates) < maxDistance);
    }
    
    /** Whether the shape of the block at {@code pos} should be hidden. True when a valid TheSift portal in the
     block's level is near the block's center, or, when the player is in another level, when a valid TheSift
     portal near the player leads into the block's level and its destination side is near the block's center. */
    public static boolean shouldHideBlockShape(Level level, BlockPos pos) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return false;
        }
        Vec3 blockCenter = Vec3.atCenterOf(pos);
        // The block center is 0.5 from each face, so a portal lying on one of the block's faces
        // hides it (0.5 < 0.75). A portal a block further out, at 1.5, does not.
        double coveredDist = 0.75;
        if (IPMcHelper.getNearbyPortals(level, blockCenter, 16.0)
            .anyMatch(p -> IPSiftCompat.isCompatPortal(p)
                && p.isPortalValid()
                && p.getDistanceToNearestPointInPortal(blockCenter) < coveredDist)) {
            return true;
        }
        Level playerLevel = client.player.level();
        // In the player's own level the first check has already run, so only a player in another
        // level gets the cross-level check below.
        if (playerLevel == level) {
            return false;
        }
        // The search is centered on the player with a 32-block radius; the block center is mapped
        // back through each portal before measuring.
        return IPMcHelper.getNearbyPortals(playerLevel, client.player.position(), 32.0)
            .anyMatch(p -> IPSiftCompat.isCompatPortal(p)
                && p.isPortalValid()
                && p.getDestDim() == level.dimension()
                && p.getDistanceToNearestPointInPortal(p.inverseTransformPoint(blockCenter)) < coveredDist);
    }
}
