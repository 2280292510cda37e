/*
 * Drives the portal wand through HostSession command lines (give, look, use, tick, frame) and
 * checks the portals it leaves on the server. Two tests build a scale box from corners and a
 * height picked by looking and clicking, then a typed scale and a placing click, one of them with
 * the change-size option on. The other two drag an existing linked portal, first as a whole and
 * then by one edge. Portals are counted with WandTestSupport.portals, a cube search around a point
 * that skips removed entities.
 */
package velretix.imm_ptl.peripheral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velretix.imm_ptl.peripheral.WandTestSupport.aimWand;
import static velretix.HostSession.linkedPortal;
import static velretix.imm_ptl.peripheral.WandTestSupport.portals;

import java.util.List;

import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Portal;

class PortalWandModesTest {
    @Test
    void scaleBoxStepsMakeAQuarterSizeBoxOfSixPortalsAndTheirReverses() {
        // corners (-2399.5, 64, 3.5), (-2399.5, 64, 0.5), (-2396.69, 64, 0.5), height 3.67, scale 4,
        // bottom of the small box at (-2389.5, 64, 3.5)
        String options = HostSession.run("give immersive_portals:portal_wand", "/imm_ptl_client_debug wand mode scale_box");
        assertTrue(options.contains("Scale box options"), options);
        HostSession.run("setblock -2400 63 3 stone", "setblock -2390 63 3 stone", "tp -2399.5 64 0.5",
            "look 0 28.4", "tick", "use", "tick", "look -90 30", "tick");
        // the first corner, the cursor and the line between them
        assertTrue(HostSession.run("frame").contains("[frame] lines: "));
        HostSession.run("use", "tick", "use", "tick",
            "use", "tick", "look -43 -45", "tick", "use", "tick", "use", "tick", "4",
            "tp -2389.5 64 0.5", "look 0 28.4", "tick", "use", "tick 3");
        // The small box's bottom corner is (-2389.5, 64, 3.5), and a cube of half-size 1 around a
        // point just above it reaches the six small portals but not the big box, whose nearest
        // face is at x -2396.69.
        List<Portal> small = portals(-2389.5, 64.5, 3.5, 1);
        assertEquals(6, small.size());
        // Exact equality is fine here because the chosen scale 4 is a whole number.
        assertTrue(small.stream().allMatch(p -> p.getScaling() == 4), "scales");
        // The search is centred on the big box: x -2399.5 to -2396.69 gives -2398.1, height 3.67
        // from y 64 gives 65.8, and z 0.5 to 3.5 gives 2. Half-size 2.5 covers every face.
        assertEquals(6, portals(-2398.1, 65.8, 2, 2.5).size());
    }

    @Test
    void changeSizeScaleBoxDoublesThePlayerInsideAndHalvesItOnTheWayOut() {
        // the same area as above with scale 2: the small box is 1.40 x 1.50 x 1.84 from z 2.75
        HostSession.run("give immersive_portals:portal_wand", "/imm_ptl_client_debug wand mode scale_box",
            "/imm_ptl_client_debug wand scale_box change_size on");
        // The finally block turns change_size off again even when an assertion below fails.
        try {
            HostSession.run("setblock -3400 63 3 stone", "setblock -3390 63 3 stone", "tp -3399.5 64 0.5",
                "look 0 28.4", "tick", "use", "tick", "look -90 30", "tick", "use", "tick", "use", "tick",
                "use", "tick", "look -43 -45", "tick", "use", "tick", "use", "tick", "2",
                "tp -3389.5 64 0.5", "look 0 28.4", "tick", "use", "tick 3", "tp -3389.5 64 2", "tick");
            ServerPlayer player = StandInHost.serverPlayer;
            // These are measured at z 2, just short of the small box that starts at z 2.75, so
            // they are the normal sizes.
            double eyeHeight = player.getEyeHeight(), height = player.getBoundingBox().getYsize();
            HostSession.run("tp -3389.5 64 3", "tick");
            // At z 3, inside the small box, the eye height and the box height are both doubled,
            // and the feet stay at y 64.
            assertEquals(2 * eyeHeight, player.getEyeHeight(), 1e-4);
            assertEquals(2 * height, player.getBoundingBox().getYsize(), 1e-4);
            assertEquals(64, player.getY(), 1e-4);
            // At z 0.3, just outside the big box's face at z 0.5, the eye height must match the
            // first measurement again.
            HostSession.run("tp -3397.5 64 0.3", "tick");
            assertEquals(eyeHeight, player.getEyeHeight(), 1e-4);
            assertEquals(64, player.getY(), 1e-4);
        } finally {
            HostSession.run("/imm_ptl_client_debug wand scale_box change_size off");
        }
    }

    @Test
    void dragMovesTheLookedAtPortalAndItsOtherSideFollows() {
        // The origin starts at x -1999.5, which is the base the move is measured from below.
        Portal portal = linkedPortal(-2000);
        double destX = portal.getDestPos().x;
        aimWand(-2000, "drag");
        assertTrue(HostSession.run("use", "tick", "frame").contains("[frame] lines: "));
        // Yaw 20 turns the aim from south toward -x, and the second use drops the portal where the
        // player is now looking.
        HostSession.run("look 20 0", "tick", "use", "tick");
        // The value is negative when the portal went toward -x, and the test needs more than half
        // a block.
        double moved = portal.getOriginPos().x - -1999.5;
        assertTrue(moved < -0.5, "moved " + moved);
        // looking south through the north-facing painting one comes out of the south-facing one
        assertEquals(destX + moved, portal.getDestPos().x, 1e-6);
        // A whole-portal drag keeps the size, so the width is 2 before and after.
        assertEquals(2, portal.getWidth(), 1e-6);
        assertTrue(HostSession.run("give immersive_portals:painting_wand", "tick", "frame").contains("[frame] nothing drawn"));
    }

    @Test
    void draggingAnEdgeResizesAndKeepsTheOppositeEdge() {
        Portal portal = linkedPortal(-1800);
        aimWand(-1800, "drag");
        // the edge at x -1800.5 (width axis -x), dragged to about x -1801.1
        HostSession.run("look 22 0", "tick", "use", "look 40 0", "tick", "use", "tick");
        assertTrue(portal.getWidth() > 2.5, "width " + portal.getWidth());
        // The edges start at -1800.5 and -1798.5. Dragging the first to about -1801.1 gives a
        // width of 2.6 and an origin x of -1799.8, so origin plus half the width stays at -1798.5.
        assertEquals(-1798.5, portal.getOriginPos().x + portal.getWidth() / 2, 1e-6);
        assertEquals(2, portal.getHeight(), 1e-6);
    }
}
