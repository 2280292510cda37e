package velretix.imm_ptl.peripheral;

import java.util.List;

import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.AABB;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Portal;

/** Finds portals on the server and holds the portal wand at a portal of HostSession.linkedPortal. */
final class WandTestSupport {
    private WandTestSupport() {}

    static List<Portal> portals(double x, double y, double z, double r) {
        return StandInHost.server.overworld().getEntitiesOfClass(Portal.class,
            new AABB(x - r, y - r, z - r, x + r, y + r, z + r), p -> !p.isRemoved());
    }

    /** Holds the portal wand in the given mode, looking at the portal of linkedPortal(x), and selects it. */
    static void aimWand(int x, String mode) {
        HostSession.run("give immersive_portals:portal_wand", "/imm_ptl_client_debug wand mode " + mode,
            "tp " + (x + 0.5) + " 64 4", "look 0 0", "tick");
    }
}
