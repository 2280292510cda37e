/*
 * Checks teleports through linked painting portals and delivery of the server teleport event.
 * Pairs are made by using the painting wand on two paintings, and the player crosses a portal
 * plane with tp followed by tick. The tests cover arriving at the twin, a still entity behind a
 * portal, a crossing made before linking, and an event posted from another thread while the bus
 * monitor is held.
 */
package velretix.imm_ptl.core.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import velretix.HostSession;
import velretix.q_misc_util.event.IPEventBus;

class PortalTeleportTest {
    @Test
    void walkingThroughLinkedPaintingsArrivesAtTheOtherOne() {
        // The first painting faces north at z 105 and the twin faces south at z 120; going from z
        // 104 to 106.3 crosses the first portal.
        String out = HostSession.run(
            "give immersive_portals:painting_wand",
            "tp 100.5 64 100", "spawn painting 100 65 105 north 2 2",
            "use_entity nearest", "tick",
            "tp 110.5 64 118", "spawn painting 110 65 120 south 2 2",
            "use_entity nearest",
            "tp 100.5 64 104", "tick", "tp 100.5 64 106.3", "tick");
        // The run must print at least one overlay message.
        assertTrue(out.contains("[overlay] "), out);
        Vec3 pos = StandInHost.serverPlayer.position();
        // the painting at z 105 hangs on the wall at z 106; its twin faces south from z 120
        assertEquals(110.5, pos.x, 1e-6);
        // The player arrives just south of the twin, at z above 120.03, with yaw 0, facing south
        // like the twin.
        assertTrue(pos.z > 120.03 && pos.z < 121, "at " + pos);
        assertEquals(0, StandInHost.serverPlayer.getYRot(), 1e-4);
    }

    @Test
    void aMotionlessEntitySpawnedBehindAPortalStaysThere() {
        HostSession.run("give immersive_portals:painting_wand", "tp 0.5 64 3002", "spawn painting 0 65 3005 north 2 2",
            "use_entity nearest", "tick", "tp 10.5 64 3018", "spawn painting 10 65 3020 south 2 2", "use_entity nearest", "tick");
        // The spawn command prints the new entity's UUID as its last word, which is cut out after
        // the last space.
        String id = HostSession.run("spawn immersive_portals:loading_indicator 1 65 3006.2").trim();
        HostSession.run("tick");
        Vec3 pos = StandInHost.server.overworld().getEntity(UUID.fromString(id.substring(id.lastIndexOf(' ') + 1))).position();
        // The portal plane is near z 3005.9 and the entity at 3006.2 is behind it; with no motion
        // it crosses nothing and keeps its exact position.
        assertEquals(new Vec3(1, 65, 3006.2), pos);
    }

    @Test
    void aCrossingMadeBeforeThePortalExistedDoesNotTeleportLater() {
        // The player moves from z 4004 to 4006.3 across the second painting's plane, and a tick
        // runs before that painting is linked. That earlier crossing must not teleport once the
        // link exists.
        HostSession.run("give immersive_portals:painting_wand", "tp 10.5 64 4018", "spawn painting 10 65 4020 south 2 2",
            "use_entity nearest", "tick", "tp 0.5 64 4004", "spawn painting 0 65 4005 north 2 2", "tp 0.5 64 4006.3", "tick",
            "use_entity nearest", "tick");
        // Exact equality: the player wasn't moved at all.
        assertEquals(new Vec3(0.5, 64, 4006.3), StandInHost.serverPlayer.position());
    }

    @Test
    void aTeleportPostedWhileAListenerIsBeingAddedIsDelivered() throws InterruptedException {
        Portal portal = HostSession.linkedPortal(5000);
        // A copy-on-write list is used because the listener runs on the posting thread while the
        // test thread reads the list.
        List<Portal.ServerEntityTeleportedEvent> seen = new CopyOnWriteArrayList<>();
        Thread server = new Thread(() -> IPEventBus.BUS.post(new Portal.ServerEntityTeleportedEvent(portal, StandInHost.serverPlayer)));
        boolean stuck;
        // the bus monitor is held as while another thread adds a listener; the new one empties the dispatch cache
        synchronized (IPEventBus.BUS) {
            IPEventBus.BUS.addListener(Portal.ServerEntityTeleportedEvent.class, seen::add);
            server.start();
            // join waits at most 2 seconds; a posting thread still alive then is counted as
            // blocked on the held monitor.
            server.join(2000);
            stuck = server.isAlive();
        }
        assertFalse(stuck);
        // The listener added just before the post received the event.
        assertEquals(portal, seen.get(0).portal);
    }
}
