package velretix.imm_ptl.peripheral;

import java.util.List;

import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.AABB;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Portal;

/** Links two paintings at x (the portal faces the player at (x + 0.5, 64, 4)) and finds portals on the server. */
final class WandTestSupport {
    private WandTestSupport() {}

    static Portal linkedPortal(int x) {
        HostSession.run("give immersive_portals:painting_wand",
            "tp " + (x + 0.5) + " 64 2", "spawn painting " + x + " 65 5 north 2 2", "use_entity nearest", "tick",
            "tp " + (x + 10.5) + " 64 18", "spawn painting " + (x + 10) + " 65 20 south 2 2", "use_entity nearest",
            "tick");
        return portals(x + 0.5, 65.5, 5.92, 0.5).get(0);
    }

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
