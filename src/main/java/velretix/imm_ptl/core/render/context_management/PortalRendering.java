/*
 * Tracks the portals being rendered through: the portal renderer pushes each portal it renders
 * into onto portalLayers and pops it after, so the layer is the nesting depth (0 outside portal
 * rendering).
 */
package velretix.imm_ptl.core.render.context_management;

import java.util.ArrayList;
import java.util.List;

import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.my_util.Plane;

public class PortalRendering {
    // outermost portal first
    public static final List<Portal> portalLayers = new ArrayList<>();
    
    public static boolean isRendering() {
        return !portalLayers.isEmpty();
    }
    
    public static int getPortalLayer() {
        return portalLayers.size();
    }
    
    public static Portal getRenderingPortal() {
        return portalLayers.get(portalLayers.size() - 1);
    }
    
    // The rendered portal's plane on its destination side, facing into the seen world: what lies
    // behind it must be clipped away.
    public static Plane getActiveClippingPlane() {
        Portal portal = getRenderingPortal();
        return new Plane(portal.getDestPos(), portal.transformLocalVecNonScale(portal.getNormal().scale(-1)));
    }
}
