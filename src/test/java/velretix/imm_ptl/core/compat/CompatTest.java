/*
 * Checks the integrations with the Sift dimension classes and with the gravity changer inside a
 * running host session. The Sift test builds a stone frame and lights it. It then follows the gate
 * this makes through portal counts in both dimensions, the client's block pick, rift and touch
 * teleports, and closing. The gravity test gets the installed invoker from GravityChangerInterface
 * and checks its direction maths and, by reflection, the per-entity fields it writes. Console
 * output from the Sift managers is captured with printed to tell whether a teleport was started.
 */
package velretix.imm_ptl.core.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import com.moigferdsrte.gravitychanger.client.GravityRotationAnimation;
import mielon.thesift.block.SiftPortalBlock;
import mielon.thesift.entity.RiftEntity;
import mielon.thesift.portal.PortalFrameScanner;
import mielon.thesift.portal.PortalGrowth;
import mielon.thesift.portal.PortalIgnition;
import mielon.thesift.world.RiftManager;
import mielon.thesift.world.SiftTeleportManager;
import mielon.thesift.world.TheSiftDimension;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.compat.gravity.GravityChangerPortInvoker;
import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

class CompatTest {
    /**
     * Runs the action with System.out redirected into a buffer and returns what it printed. The
     * old stream is put back in finally even if the action throws, so later output isn't lost.
     * Autoflush sends each println to the buffer at once.
     */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    private static long gatePortals(ServerLevel level, Vec3 pos) {
        // Counts the portals within 4 blocks of pos that the Sift compatibility treats as its own
        // gate portals.
        return IPMcHelper.getNearbyPortals(level, pos, 4).filter(IPSiftCompat::isCompatPortal).count();
    }

    @Test
    void siftRiftTeleportIsSkippedNearAGatePortalOnly() {
        HostSession.run("tp 0.5 64 2000");
        ServerLevel level = StandInHost.server.overworld();
        ServerLevel sift = StandInHost.server.getLevel(TheSiftDimension.LEVEL_KEY);
        // a stone frame around a 2 wide, 3 tall opening at z 2010
        for (int x = -1; x <= 2; x++) {
            for (int y = 64; y <= 68; y++) {
                // Only the border of x −1 to 2 and y 64 to 68 is set, 14 stone blocks, leaving an
                // opening of x 0 to 1 and y 65 to 67.
                if (x == -1 || x == 2 || y == 64 || y == 68) {
                    HostSession.run("setblock " + x + " " + y + " 2010 minecraft:stone");
                }
            }
        }
        BlockPos inside = new BlockPos(0, 65, 2010);
        // The centre of the opening: x 0 to 2 gives 1, y 65 to 68 gives 66.5, plus the middle of
        // block z 2010.
        Vec3 gate = new Vec3(1, 66.5, 2010.5);
        assertTrue(PortalIgnition.tryIgnite(level, inside));
        // Lighting makes two compat portals in the overworld and two in the Sift level, and leaves
        // the opening as air rather than portal blocks.
        assertEquals(2, gatePortals(level, gate));
        assertEquals(2, gatePortals(sift, gate));
        assertTrue(level.getBlockState(inside).isAir());
        // the frame holding gate portals is no longer found for lighting, but is for closing
        assertFalse(PortalIgnition.tryIgnite(level, inside));
        // the client's pick passes through a Sift portal block the gate covers, not through one a block before it
        level.setBlockAndUpdate(inside, SiftPortalBlock.PORTAL.defaultBlockState());
        // From z 2007, looking south, the pick ray reaches the opening; with a Sift portal block
        // only inside the gate, nothing is hit.
        HostSession.run("tp 0.5 64 2007", "look 0 0", "tick");
        assertEquals(HitResult.Type.MISS, Minecraft.getInstance().hitResult.getType());
        level.setBlockAndUpdate(inside.offset(0, 0, -1), SiftPortalBlock.PORTAL.defaultBlockState());
        HostSession.run("tick");
        // A Sift portal block at z 2009, in front of the gate, is hit normally.
        assertEquals(inside.offset(0, 0, -1), ((BlockHitResult) Minecraft.getInstance().hitResult).getBlockPos());
        // Both test blocks are cleared before the teleport checks, so only the gate portals remain
        // at the opening.
        HostSession.run("setblock 0 65 2010 minecraft:air", "setblock 0 65 2009 minecraft:air");

        Player player = StandInHost.serverPlayer;
        RiftEntity rift = new RiftEntity(RiftEntity.TYPE, level);
        HostSession.run("tp 0.5 65 2010.2");
        // At z 2010.2 the player is inside the gate, and the rift queue and the touch handler both
        // print nothing, so both teleports are skipped.
        assertEquals("", printed(() -> RiftManager.queue(player, rift, false, false)));
        assertEquals("", printed(() -> SiftTeleportManager.processTouchState(StandInHost.server, player, true)));
        HostSession.run("tp 0.5 65 2006");
        // Four blocks away the same calls print their messages, so the skip applies only near a
        // gate.
        assertTrue(printed(() -> RiftManager.queue(player, rift, false, false)).contains("rift teleport queued"));
        assertTrue(printed(() -> SiftTeleportManager.processTouchState(StandInHost.server, player, true)).contains("portal teleport"));

        // Closing goes through the frame scanner, which still finds this frame for closing; if it
        // found nothing, the counts below would stay at 2.
        PortalFrameScanner.scanForClosing(level, inside)
            .ifPresent(frame -> PortalGrowth.startClosing(level, frame.interior(), frame.axis()));
        assertEquals(0, gatePortals(level, gate));
        assertEquals(0, gatePortals(sift, gate));
    }

    @Test
    void gravityChangerInvokerIsInstalledAndTurnsThePlayerAtOnce() throws Exception {
        HostSession.run("tp 0.5 64 2500");
        GravityChangerInterface.Invoker invoker = GravityChangerInterface.invoker;
        // The port invoker must be the one installed.
        assertInstanceOf(GravityChangerPortInvoker.class, invoker);
        assertTrue(invoker.isGravityChangerPresent());
        Player player = Minecraft.getInstance().player;
        try {
            invoker.setClientPlayerGravityDirection(player, Direction.NORTH);
            assertEquals(Direction.NORTH, invoker.getGravityDirection(player));
            // The gravity changer keeps its state in these named fields on Entity; reading them by
            // reflection shows the client player was turned at once.
            Field animation = Entity.class.getDeclaredField("gravitychanger$gravityRotationAnimation");
            Field observed = Entity.class.getDeclaredField("gravitychanger$observedGravityDirection");
            animation.setAccessible(true);
            observed.setAccessible(true);
            assertEquals(Direction.NORTH, ((GravityRotationAnimation) animation.get(player)).direction());
            assertEquals(Direction.NORTH, observed.get(player));

            // the player's down is the world's north, and the world's south is the player's up
            assertEquals(Direction.NORTH, invoker.transformDirPlayerToWorld(Direction.NORTH, Direction.DOWN));
            assertEquals(Direction.UP, invoker.transformDirWorldToPlayer(Direction.NORTH, Direction.SOUTH));
            // Normal gravity (down) needs no extra camera rotation, while north does.
            assertNull(invoker.getExtraCameraRotation(Direction.DOWN));
            assertNotNull(invoker.getExtraCameraRotation(Direction.NORTH));

            // only living entities take a base gravity
            RiftEntity rift = new RiftEntity(RiftEntity.TYPE, StandInHost.server.overworld());
            invoker.setBaseGravityDirectionServer(rift, Direction.UP);
            assertEquals(Direction.DOWN, invoker.getBaseGravityDirection(rift));
        } finally {
            // Resets the client player to normal gravity even after a failure, so other tests
            // start upright.
            invoker.setClientPlayerGravityDirection(player, Direction.DOWN);
        }
    }
}
