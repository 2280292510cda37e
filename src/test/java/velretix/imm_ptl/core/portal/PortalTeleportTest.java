package velretix.imm_ptl.core.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;

class PortalTeleportTest {
    @Test
    void walkingThroughLinkedPaintingsArrivesAtTheOtherOne() {
        String out = HostSession.run(
            "give immersive_portals:painting_wand",
            "tp 100.5 64 100", "spawn painting 100 65 105 north 2 2",
            "use_entity nearest", "tick",
            "tp 110.5 64 118", "spawn painting 110 65 120 south 2 2",
            "use_entity nearest",
            "tp 100.5 64 104", "tick", "tp 100.5 64 106.3", "tick");
        assertTrue(out.contains("[overlay] "), out);
        Vec3 pos = StandInHost.serverPlayer.position();
        // the painting at z 105 hangs on the wall at z 106; its twin faces south from z 120
        assertEquals(110.5, pos.x, 1e-6);
        assertTrue(pos.z > 120.03 && pos.z < 121, "at " + pos);
        assertEquals(0, StandInHost.serverPlayer.getYRot(), 1e-4);
    }
}
