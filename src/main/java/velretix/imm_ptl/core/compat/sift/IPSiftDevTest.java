/*
 * Developer self-test that runs only when the ip.devSift system property is true. Three handlers
 * share two pending lists. The join handler builds and schedules a frame ignition, the teleport
 * listener schedules a rift, and the end-of-tick handler drains whichever entries are due. Entries
 * are keyed by game time, so each delay counts ticks of the level they refer to.
 */
package velretix.imm_ptl.core.compat.sift;

import java.util.ArrayList;
import java.util.List;

import mielon.thesift.portal.PortalFrameScanner;
import mielon.thesift.portal.PortalGrowth;
import mielon.thesift.portal.PortalIgnition;
import mielon.thesift.world.RiftManager;
import mielon.thesift.world.TheSiftDimension;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.Helper;
import velretix.q_misc_util.event.IPEventBus;

/**
 * Opt-in developer self-test, enabled with {@code -Dip.devSift=true}. When a player joins in the overworld it
 * builds a portal frame a few blocks in front of them, starts a dormant rift in it and ignites the frame after a
 * delay. After a player teleports through a {@code the_sift:gate} portal, it places a creative rift in front of
 * them in TheSift dimension after a delay. Every step is logged with the {@code [ImmPtl]} prefix.
 */
public class IPSiftDevTest {
    
    /** A player waiting for a test rift to be placed in front of them. */
    private record PendingRift(ServerPlayer player, long due) {
    }
    
    /** A freshly built frame waiting to be ignited. */
    private record PendingIgnition(ServerLevel level, BlockPos framePos, long due) {
    }
    
    /**
     * Filled by the teleport listener and drained by the tick handler; entries whose player was
     * removed or left TheSift are dropped without placing a rift.
     */
    private static final List<PendingRift> pendingRifts = new ArrayList<>();
    /**
     * Filled on join and drained by the tick handler once the frame's level reaches the due time.
     */
    private static final List<PendingIgnition> pendingIgnitions = new ArrayList<>();
    
    public static void init() {
        // Boolean.getBoolean reads a system property, so an absent or non-"true" value registers
        // no handlers at all.
        if (!Boolean.getBoolean("ip.devSift")) {
            return;
        }
        
        // build a fresh overworld portal frame in front of the player, then light it later
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            if (!player.level().dimension().equals(Level.OVERWORLD)) {
                return;
            }
            ServerLevel level = player.level();
            // Dropping the vertical component keeps the frame level. Looking straight up or down
            // leaves a near-zero vector, so it falls back to +z before normalizing.
            Vec3 facing = player.getLookAngle().multiply(1, 0, 1);
            if (facing.lengthSqr() < 1.0e-4) {
                facing = new Vec3(0, 0, 1);
            }
            facing = facing.normalize();
            // the interior plane runs along the axis perpendicular to the look direction
            boolean xAligned = Math.abs(facing.z) > Math.abs(facing.x);
            BlockPos interiorBottomCenter = BlockPos.containing(player.position().add(facing.scale(7)));
            int halfWidth = 4;
            int height = 7; // interior of 7 wide x 5 tall
            // Row 0 of the loop sits here, one block below the block 7 blocks ahead at foot
            // height, so the bottom border is in that lower row.
            BlockPos frameBottomCenter = interiorBottomCenter.below();
            for (int w = -halfWidth; w <= halfWidth; w++) {
                for (int h = 0; h < height; h++) {
                    BlockPos pos = xAligned
                        ? frameBottomCenter.offset(w, h, 0)
                        : frameBottomCenter.offset(0, h, w);
                    // With w from -4 to 4 and h from 0 to 6, the outer ring is deepslate and the
                    // inner 7 by 5 block area is cleared to air.
                    boolean isBorder = (w == -halfWidth || w == halfWidth || h == 0 || h == height - 1);
                    level.setBlockAndUpdate(pos, isBorder
                        ? Blocks.REINFORCED_DEEPSLATE.defaultBlockState()
                        : Blocks.AIR.defaultBlockState());
                }
            }
            
            // If the scan finds no frame, no dormant growth starts, but the ignition below is
            // still scheduled.
            PortalFrameScanner.scan(level, frameBottomCenter).ifPresent(frame -> {
                PortalGrowth.startDormant(level, frame.interior(), frame.axis());
            });
            Helper.LOGGER.info("[ImmPtl] Built a Sift portal frame at {}", frameBottomCenter);
            
            // ignite the frame 100 ticks later
            pendingIgnitions.add(new PendingIgnition(level, frameBottomCenter, level.getGameTime() + 100));
        });
        
        // when a player teleports through a Sift gate, schedule a test rift in front of them
        IPEventBus.BUS.addListener(Portal.ServerEntityTeleportedEvent.class, event -> {
            // Only teleports through portals tagged the_sift:gate schedule a rift; other portals
            // and non-player entities are ignored.
            if (!IPSiftCompat.GATE_TAG.equals(event.portal.portalTag)) {
                return;
            }
            if (event.entity instanceof ServerPlayer player) {
                pendingRifts.add(new PendingRift(player, player.level().getGameTime() + 40));
            }
        });
        
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // ignite the prepared frames once they are due
            for (PendingIgnition pending : List.copyOf(pendingIgnitions)) {
                if (pending.level().getGameTime() < pending.due()) {
                    continue;
                }
                pendingIgnitions.remove(pending);
                boolean ignited = PortalIgnition.tryIgnite(pending.level(), pending.framePos());
                Helper.LOGGER.info("[ImmPtl] Ignited the Sift portal frame at {}: {}", pending.framePos(), ignited);
            }
            // place a creative rift in front of players that are due and still in TheSift dimension
            for (PendingRift pending : List.copyOf(pendingRifts)) {
                ServerPlayer player = pending.player();
                // This check runs before the due check, so a player who leaves TheSift early loses
                // the pending rift rather than keeping it.
                if (player.isRemoved() || !player.level().dimension().equals(TheSiftDimension.LEVEL_KEY)) {
                    pendingRifts.remove(pending);
                    continue;
                }
                if (player.level().getGameTime() < pending.due()) {
                    continue;
                }
                pendingRifts.remove(pending);
                ServerLevel sift = player.level();
                Vec3 facing = player.getLookAngle().multiply(1, 0, 1).normalize();
                boolean xAxis = Math.abs(facing.z) > Math.abs(facing.x);
                // scan forward for a spot where a rift can be placed
                for (int dist = 6; dist <= 30; dist += 2) {
                    BlockPos center = BlockPos.containing(player.position().add(facing.scale(dist)));
                    // try a few heights at each spot
                    for (int dy = -2; dy <= 3; dy++) {
                        BlockPos attempt = center.above(dy);
                        if (RiftManager.tryPlaceCreativeRift(sift, attempt, xAxis)) {
                            Helper.LOGGER.info("[ImmPtl] Placed a test rift at {}", attempt);
                            // Returning leaves the whole tick handler, so any further pending
                            // rifts are handled on a later tick.
                            return;
                        }
                    }
                }
                Helper.LOGGER.info("[ImmPtl] Cannot place a test rift");
            }
        });
    }
}
