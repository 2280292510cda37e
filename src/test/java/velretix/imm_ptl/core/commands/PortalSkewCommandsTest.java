/*
 * Checks the skew commands on the portal the player looks at. One test applies and adjusts skew
 * values, shows that a refused value leaves the portal unchanged, and resets only the depth part.
 * The other places a mirror and shows that the skew reset refuses it.
 */
package velretix.imm_ptl.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.StandInHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;

class PortalSkewCommandsTest {
    @Test
    void skewCommandsChangeTheLookedAtPortalAndRefuseOutOfRangeValues() {
        Portal portal = HostSession.linkedPortal(1200);
        // The getters below read the first, second and fifth arguments as height stretch, shear
        // and depth scale; the middle two aren't checked. Adjust slant 0.1 takes the shear from
        // 0.2 to exactly 0.3, with no tolerance in the assertion.
        HostSession.run("/portal set_portal_skew 1.5 0.2 0.1 0.1 2", "/portal adjust_portal_skew slant 0.1");
        assertEquals(1.5, portal.getHeightStretch());
        assertEquals(0.3, portal.getShear());
        assertEquals(2, portal.getDepthScale());
        // A zero height stretch is out of range: the command prints an error and the stretch of
        // 1.5 set earlier stays.
        String out = HostSession.run("/portal set_portal_skew 0 0 0 0 1");
        assertTrue(out.contains("[error]"), out);
        assertEquals(1.5, portal.getHeightStretch());
        // Resetting depth skew puts the depth scale back to 1 and leaves the shear set above
        // untouched.
        HostSession.run("/portal reset_portal_depth_skew");
        assertEquals(1, portal.getDepthScale());
        assertEquals(0.3, portal.getShear());
    }

    @Test
    void mirrorsAreRefused() {
        ServerLevel level = StandInHost.server.overworld();
        // The mirror is built by hand, with its destination at its own origin and a height stretch
        // of 2 set directly, so a reset would visibly change it.
        Mirror mirror = new Mirror(Mirror.ENTITY_TYPE, level);
        mirror.setOriginPos(new Vec3(1300.5, 65.5, 6));
        mirror.setOrientationAndSize(new Vec3(-1, 0, 0), new Vec3(0, 1, 0), 2, 2);
        mirror.setDestDim(Level.OVERWORLD);
        mirror.setDestination(mirror.getOriginPos());
        mirror.setHeightStretch(2);
        level.addFreshEntity(mirror);
        // Standing at z 4 and looking south (yaw 0) aims at the mirror at z 6, so the command
        // targets it.
        String out = HostSession.run("tp 1300.5 64 4", "look 0 0", "/portal reset_portal_skew");
        assertTrue(out.contains("Mirrors cannot be skewed"), out);
        // The stretch is still 2: the refusal changed nothing.
        assertEquals(2, mirror.getHeightStretch());
    }
}
