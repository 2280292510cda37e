/*
 * Drives portal commands through the host session and checks what they do to portal fields and to
 * the player standing near a portal. Each test works at its own x coordinate. It runs a list of
 * chat commands and game actions through HostSession.run, then reads back portal getters, player
 * attributes or the printed text. The physics tests enter a transition zone and leave it again,
 * showing the player's attributes change only inside and return exactly outside. The tunnel tests
 * switch a linked pair between pocket and extend mode and check that destinations and the reverse
 * link come back.
 */
package velretix.imm_ptl.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.PocketTunnels;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalExtension;

class PortalPhysicsCommandsTest {
    @Test
    void physicsFactorsChangeTheAttributesOfAPlayerInTheZone() {
        Portal portal = HostSession.linkedPortal(1000);
        ServerPlayer player = StandInHost.serverPlayer;
        // Baselines are read before any command so later checks can compare against the unmodified
        // attributes.
        double gravity = player.getAttributeValue(Attributes.GRAVITY);
        double jump = player.getAttributeValue(Attributes.JUMP_STRENGTH);
        // Adjust multiplies the current factor: speed 1.5 × 0.8 = 1.2. The floating point product
        // isn't exact, so that assertion has a tolerance. Each tp is followed by tick so the zone
        // is updated before attributes are read.
        HostSession.run("/portal set_portal_transition_depth 2", "/portal set_portal_physics 2 1.5 0.5",
            "/portal adjust_portal_physics speed 0.8", "tp 1000.5 64 5.3", "tick");
        assertEquals(2, portal.getTransitionDepth());
        assertEquals(2, portal.getGravityFactor());
        assertEquals(1.2, portal.getMovementSpeedFactor(), 1e-9);
        // Gravity factor 2 raises gravity and jump factor 0.5 lowers jump strength; only the
        // direction of each change is checked, not its size.
        assertTrue(player.getAttributeValue(Attributes.GRAVITY) > gravity);
        assertTrue(player.getAttributeValue(Attributes.JUMP_STRENGTH) < jump);
        // z 2 lies outside the depth-2 zone, so both attributes must return to the baselines
        // within 1e-9, not stay scaled.
        HostSession.run("tp 1000.5 64 2", "tick");
        assertEquals(gravity, player.getAttributeValue(Attributes.GRAVITY), 1e-9);
        assertEquals(jump, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    @Test
    void teleportOutOfAScaleZoneKeepsBothPlayerHalvesEyesWhereItPutThem() {
        // a scale box of scale 4 from the portal wand; its small box's north face gets a transition zone of depth 2
        HostSession.run("give immersive_portals:portal_wand", "/imm_ptl_client_debug wand mode scale_box",
            "setblock 2500 63 0 stone", "setblock 2520 63 0 stone", "tp 2500.5 64 0.5", "look 0 90", "tick", "use", "tick",
            "tp 2504.5 64 0.5", "tick", "use", "tick", "tp 2504.5 64 4.5", "tick", "use", "tick", "use", "tick",
            "tp 2502.5 64 0.12", "look 0 -45", "tick", "use", "tick", "use", "tick", "4",
            "tp 2520.5 64 0.5", "look 0 90", "tick", "use", "tick", "tp 2520.5 63.1 -0.8", "look 0 0",
            "/portal set_portal_transition_depth 2", "tp 2520.5 63.1 -0.5", "tick",
            "tp 2520.5 63.1 0.2", "tick");
        ServerPlayer player = StandInHost.serverPlayer;
        // The expected scale is 4 raised to 0.4, about 1.741, a value between 1 and the box's
        // scale of 4.
        assertEquals(Math.pow(4, 0.4), player.getScale(), 1e-5);
        assertEquals(62.1615, player.getY(), 1e-4);
        // Eye height follows the scale: 64.9821 − 62.1615 = 2.8206, which is the standing eye
        // height 1.62 × 1.7411.
        assertEquals(64.9821, player.getEyeY(), 1e-4);
        // The client player's eye must match the server's, so both sides agree on where the
        // teleport left the player.
        assertEquals(64.9821, Minecraft.getInstance().player.getEyeY(), 1e-4);
    }

    @Test
    void pocketTunnelIsBuiltRebuiltWithAnotherBlockAndRemoved() {
        Portal portal = HostSession.linkedPortal(1100);
        Portal otherEnd = PortalExtension.get(portal).reversePortal;
        // Twenty ticks give the tunnel time to be built before the checks.
        HostSession.run("/portal set_portal_tunnel_depth 3", "/portal set_portal_tunnel_mode pocket", "tick 20");
        Level tunnels = StandInHost.server.getLevel(PocketTunnels.DIMENSION);
        assertEquals(PocketTunnels.DIMENSION, portal.getDestDim());
        assertEquals(PocketTunnels.DIMENSION, otherEnd.getDestDim());
        // With no tunnel block set yet, obsidian at offset (1.2, 0, 1) from the destination shows
        // the tunnel was built.
        assertEquals(Blocks.OBSIDIAN, tunnels.getBlockState(BlockPos.containing(portal.getDestPos().add(1.2, 0, 1))).getBlock());
        // The command output becomes the failure message, so a refused rebuild shows why.
        String out = HostSession.run("/portal set_portal_tunnel_block stone", "tick 20");
        assertTrue(portal.hasPocketTunnel(), out);
        // Stone one block further in than the obsidian check shows the rebuilt tunnel uses the new
        // block.
        assertEquals(Blocks.STONE, tunnels.getBlockState(BlockPos.containing(portal.getDestPos().add(1.2, 0, 2))).getBlock());
        // No tick runs here: switching to extend must remove the tunnel and relink the pair at
        // once.
        HostSession.run("/portal set_portal_tunnel_mode extend");
        assertFalse(portal.hasPocketTunnel());
        assertEquals(Level.OVERWORLD, portal.getDestDim());
        // After removal each end points back at the other's origin and the reverse link is
        // restored.
        assertEquals(otherEnd.getOriginPos(), portal.getDestPos());
        assertEquals(portal.getOriginPos(), otherEnd.getDestPos());
        assertEquals(portal, PortalExtension.get(otherEnd).reversePortal);
    }

    @Test
    void whereShowsTheZoneFactors() {
        HostSession.linkedPortal(1500);
        String in = HostSession.run("/portal set_portal_transition_depth 2", "/portal set_portal_physics 2 0.5 1.5",
            "tp 1500.5 64 5.3", "tick", "where");
        // The regex captures the three factors printed inside the zone. With factors 2, 0.5 and
        // 1.5, gravity must exceed 0.08, speed fall below 0.7 and jump exceed 0.42, the values
        // printed outside.
        Matcher m = Pattern.compile("gravity (\\S+) speed (\\S+) jump (\\S+) scale 1.0").matcher(in);
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 0.08 && Double.parseDouble(m.group(2)) < 0.7
            && Double.parseDouble(m.group(3)) > 0.42, in);
        String out = HostSession.run("tp 1500.5 64 2", "tick", "where");
        // Outside the zone, where prints the unmodified values.
        assertTrue(out.contains("gravity 0.08 speed 0.7 jump 0.42 scale 1.0"), out);
    }

    @Test
    void pocketTunnelRemovalGivesATurnedPortalItsTurnBack() {
        // Two paintings are linked with the painting wand: one faces north at z 5 and one faces
        // east at x 1610, so the pair carries a quarter turn. Switching to pocket and straight
        // back to extend must keep that turn.
        HostSession.run("give immersive_portals:painting_wand", "tp 1600.5 64 2", "spawn painting 1600 65 5 north 2 2",
            "use_entity nearest", "tick", "tp 1608 64 30.5", "spawn painting 1610 65 30 east 2 2", "use_entity nearest", "tick",
            "tp 1600.5 64 4", "look 0 0", "/portal set_portal_tunnel_depth 3", "/portal set_portal_tunnel_mode pocket",
            "/portal set_portal_tunnel_mode extend", "tp 1600.5 64 6.3", "tick");
        Vec3 pos = StandInHost.serverPlayer.position();
        assertTrue(pos.distanceToSqr(new Vec3(1610.455, 64, 30.5)) < 1e-12, "at " + pos);
        // Yaw -90 faces east, the way the second painting faces, so the arrival kept the portal's
        // rotation.
        assertEquals(-90, StandInHost.serverPlayer.getYRot(), 1e-4);
    }
}
