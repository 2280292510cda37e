package velretix.imm_ptl.core.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.IPMcHelper;

class PortalLightPropagationTest {
    private static int blockLight(int x, int y, int z) {
        return PortalLightPropagation.getPortalLight(Level.OVERWORLD, LightLayer.BLOCK, new BlockPos(x, y, z));
    }

    @Test
    void lightComesThroughAPaintingPortalIntoTheDarkSide() {
        // the portal at z 1005.92 faces north and shows the lit place south of its twin at z 1020.08
        HostSession.run(
            "give immersive_portals:painting_wand",
            "tp 0.5 64 1002", "spawn painting 0 65 1005 north 2 2",
            "use_entity nearest", "tick",
            "tp 10.5 64 1018", "spawn painting 10 65 1020 south 2 2",
            "use_entity nearest");
        // the wand's portals are invisible, and invisible portals carry no light
        IPMcHelper.getNearbyPortals(StandInHost.server.overworld(), new Vec3(5, 65, 1012), 12)
            .forEach(portal -> portal.setIsVisible(true));
        for (int x = 9; x <= 12; x++) {
            for (int y = 64; y <= 67; y++) {
                HostSession.run("light " + x + " " + y + " 1020 12");
            }
        }
        HostSession.run("tp 0.5 64 1003", "tick 5");
        // 12 at the source, one level lost crossing into the exit block and one per block after it
        assertEquals(11, blockLight(0, 65, 1005));
        assertEquals(10, blockLight(0, 65, 1004));
        assertEquals(8, blockLight(0, 65, 1002));
        // nothing leaks behind the portal, nor far away
        assertEquals(0, blockLight(0, 65, 1006));
        assertEquals(0, blockLight(0, 65, 980));
        // the client draws with the larger of the level's light and the portal's
        String seen = HostSession.run("client_light 0 65 1004", "client_light 0 65 1006");
        assertTrue(seen.contains("at 0 65 1004: block 10, sky 15") && seen.contains("at 0 65 1006: block 0, sky 15"), seen);

        // walled up on the lit side, the portal lets no light through
        for (int x = 9; x <= 12; x++) {
            for (int y = 64; y <= 67; y++) {
                HostSession.run("setblock " + x + " " + y + " 1020 minecraft:stone");
            }
        }
        HostSession.run("tick 5");
        assertEquals(0, blockLight(0, 65, 1004));
    }
}
