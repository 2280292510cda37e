/*
 * Drives the portal wand's animate mode through the client debug prefix CMD and checks the
 * animation on the server-side portal. Each test makes a linked portal at its own x, aims the wand
 * at it with aimWand and selects it with use. getRecordedKeyframeCount reads -1 when no recording
 * is in progress and the number of keyframes while one is; the recording test steps through 0, 1,
 * 0 and -1. One test lowers the permission property to show that the server ignores wand calls
 * below level 2, and clears it in finally.
 */
package velretix.imm_ptl.peripheral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velretix.imm_ptl.peripheral.WandTestSupport.aimWand;
import static velretix.HostSession.linkedPortal;
import static velretix.imm_ptl.peripheral.WandTestSupport.portals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.peripheral.wand.PortalWandAnimation;

class PortalWandAnimateTest {
    /**
     * Each subcommand is appended to this prefix, which ends in a space.
     */
    private static final String CMD = "/imm_ptl_client_debug wand animate ";

    @Test
    void recordedKeyframeLoopsThePortalOnTheServer() {
        Portal portal = linkedPortal(-2900);
        double x0 = portal.getOriginPos().x;
        aimWand(-2900, "animate");
        // select, start, drag the centre sideways (the drag mode handles clicks while recording)
        HostSession.run("use", "tick", CMD + "start", "tick 3", "use", "look 20 0", "tick", "use", "tick",
            CMD + "keyframe 20", CMD + "finish loop");
        List<Double> xs = new ArrayList<>();
        // Ten samples five ticks apart cover 50 ticks of the loop.
        for (int i = 0; i < 10; i++) {
            HostSession.run("tick 5");
            xs.add(portal.getOriginPos().x);
        }
        double min = xs.stream().mapToDouble(d -> d).min().orElseThrow();
        int at = xs.indexOf(min);
        assertTrue(min < x0 - 0.5, "moved " + xs);
        // A sample after the lowest one must be at least 0.3 higher, so the loop brings the portal
        // back instead of stopping at the keyframe.
        assertTrue(xs.subList(at, xs.size()).stream().anyMatch(x -> x > min + 0.3), "back again " + xs);
        // -1: finishing ended the recording.
        assertEquals(-1, PortalWandAnimation.getRecordedKeyframeCount(portal));
    }

    @Test
    void quickSpinTurnsThePortalInPlace() {
        Portal portal = linkedPortal(-2800);
        aimWand(-2800, "animate");
        HostSession.run("use", "tick", CMD + "quick spin", "tick 3");
        var o1 = portal.getOrientationRotation();
        HostSession.run("tick 5");
        // Five more ticks must change the orientation, so the spin keeps running.
        assertNotEquals(o1, portal.getOrientationRotation());
        String menu = HostSession.run("key shift down", "attack", "key shift up");
        assertTrue(menu.contains("Portal animation"), menu);
        // The origin stays at -2799.5, half a block past the x given to linkedPortal, so the spin
        // turns the portal without moving it.
        assertEquals(-2799.5, portal.getOriginPos().x, 1e-6);
    }

    @Test
    void pauseAndRemoveOnAnUnanimatedPortalSayItHasNoAnimation() {
        linkedPortal(-3100);
        aimWand(-3100, "animate");
        String out = HostSession.run("use", "tick", CMD + "pause", CMD + "remove");
        // split with -1 keeps trailing empty pieces, so the piece count minus one is exactly how
        // often the message appears: once for pause and once for remove.
        assertEquals(2, out.split("This portal has no animation", -1).length - 1, out);
    }

    @Test
    void chainUpAddsACopyAndMovesTheDoorwayUp() {
        Portal portal = linkedPortal(-2700);
        int before = portals(-2699.5, 66, 5.92, 3).size();
        aimWand(-2700, "animate");
        HostSession.run("use", "tick", CMD + "chain up", "tick 5");
        // One more portal near the doorway, and the original raised above y 65.6, show the copy
        // was added and the portal moved up.
        assertEquals(before + 1, portals(-2699.5, 66, 5.92, 3).size());
        assertTrue(portal.getOriginPos().y > 65.6, "at " + portal.getOriginPos());
    }

    @Test
    void recordingRefusesQuickAnimationsAndEmptyFinishAndUndoesKeyframes() {
        Portal portal = linkedPortal(-2600);
        aimWand(-2600, "animate");
        HostSession.run("use", "tick", CMD + "start", "tick 3");
        var o = portal.getOrientationRotation();
        HostSession.run(CMD + "quick spin", "tick 5");
        // While recording, quick spin is refused and the orientation stays.
        assertEquals(o, portal.getOrientationRotation());
        HostSession.run(CMD + "finish loop", "tick");
        // Finishing with no keyframes is refused: the count stays 0 and recording goes on.
        assertEquals(0, PortalWandAnimation.getRecordedKeyframeCount(portal));
        HostSession.run(CMD + "keyframe 20", "tick");
        assertEquals(1, PortalWandAnimation.getRecordedKeyframeCount(portal));
        HostSession.run(CMD + "undo", "tick");
        assertEquals(0, PortalWandAnimation.getRecordedKeyframeCount(portal));
        HostSession.run(CMD + "cancel", "tick");
        assertEquals(-1, PortalWandAnimation.getRecordedKeyframeCount(portal));
        // After cancel the origin is still where it started.
        assertEquals(-2599.5, portal.getOriginPos().x, 1e-6);
    }

    @Test
    void belowLevelTwoTheServerIgnoresWandCalls() {
        Portal portal = linkedPortal(-2500);
        // Sets the player's permission level to 1, below the level 2 that the server requires for
        // wand calls.
        System.setProperty("standin.permission", "1");
        try {
            aimWand(-2500, "animate");
            HostSession.run("use", "tick", CMD + "start", "tick 3");
            // -1: the server never started the recording.
            assertEquals(-1, PortalWandAnimation.getRecordedKeyframeCount(portal));
            // Drag mode is tried as well, and the drag must not move the origin from -2499.5.
            HostSession.run("/imm_ptl_client_debug wand mode drag", "look 0 0", "tick", "use",
                "look 20 0", "tick", "use", "tick");
            assertEquals(-2499.5, portal.getOriginPos().x, 1e-6);
        } finally {
            // Cleared in finally so later tests run with the default permission.
            System.clearProperty("standin.permission");
        }
    }
}
