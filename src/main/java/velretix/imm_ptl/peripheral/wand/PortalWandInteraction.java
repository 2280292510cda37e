/*
 * Server side of the portal wand: the permission check shared by all wand remote calls, and the
 * drag mode's remote call that moves or resizes a portal (the other side follows through the
 * portal's own transform, keeping its scale).
 */
package velretix.imm_ptl.peripheral.wand;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;

public class PortalWandInteraction {
    public static boolean checkPermission(ServerPlayer player) {
        return player.hasPermissions(2);
    }

    public static class RemoteCallables {
        /**
         * anchorW and anchorH (-1, 0 or 1) name the dragged point in the portal's width/height
         * units: a corner, an edge middle, or the center (0, 0, which moves the whole portal).
         * The opposite point stays where it is.
         */
        public static void dragPortal(
            ServerPlayer player, UUID portalId, int anchorW, int anchorH, Vec3 cursor
        ) {
            if (!checkPermission(player)) {
                return;
            }
            Portal portal = WandUtil.getPortalByUUID(player.level(), portalId);
            if (portal == null || portal.isRemoved()) {
                return;
            }
            Vec3 axisW = portal.getAxisW();
            Vec3 axisH = portal.getAxisH();
            Vec3 center = portal.getOriginPos();
            Vec3 offset = cursor.subtract(center);
            double w = portal.getWidth();
            double h = portal.getHeight();
            double dw = offset.dot(axisW);
            double dh = offset.dot(axisH);
            double newW = anchorW == 0 ? w : Math.max(0.1, anchorW * dw + w / 2);
            double newH = anchorH == 0 ? h : Math.max(0.1, anchorH * dh + h / 2);
            // the fixed point is the opposite edge; the center moves half the size change
            Vec3 newCenter = anchorW == 0 && anchorH == 0 ? center.add(axisW.scale(dw)).add(axisH.scale(dh)) :
                center.add(axisW.scale(anchorW * (newW - w) / 2)).add(axisH.scale(anchorH * (newH - h) / 2));
            UnilateralPortalState thisSide = portal.getThisSideState();
            UnilateralPortalState otherSide = portal.getOtherSideState();
            double scale = otherSide.width() / thisSide.width();
            portal.setPortalState(UnilateralPortalState.combine(
                new UnilateralPortalState(thisSide.dimension(), newCenter, thisSide.orientation(), newW, newH),
                new UnilateralPortalState(otherSide.dimension(), portal.transformPoint(newCenter),
                    otherSide.orientation(), newW * scale, newH * scale)
            ));
            portal.reloadAndSyncClusterToClientNextTick();
        }
    }
}
