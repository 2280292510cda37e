/*
 * Builds a portal with every saved field set, copies it with PortalManipulation.copyPortal and
 * checks that the copy matches. The comparisons cover the transform of a probe point, the portal
 * state text, the destination dimension, the bounding box, and one joined string of the skew,
 * physics, tunnel and other fields. They also cover the animation driver count.
 */
package velretix.imm_ptl.core.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.StandInHost;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.animation.RotationAnimation;
import velretix.q_misc_util.my_util.DQuaternion;

class PortalNbtTest {
    @Test
    void aPortalLoadedFromItsSavedTagHasTheSameState() {
        HostSession.run();
        // The portal is created with spawn reason LOAD and never added to the level; the copy is
        // compared without any tick.
        Portal p = Portal.ENTITY_TYPE.create(StandInHost.server.overworld(), EntitySpawnReason.LOAD);
        p.setOriginPos(new Vec3(300.5, 65, 300));
        p.setOrientationAndSize(new Vec3(0, 0, 1), new Vec3(0, 1, 0), 3, 2);
        p.setDestinationDimension(Level.NETHER);
        p.setDestination(new Vec3(10, 70, -4));
        p.setRotation(DQuaternion.rotationByDegrees(new Vec3(0, 1, 0), 90));
        p.setScaling(2);
        p.setHeightStretch(1.5);
        p.setShear(0.25);
        p.setDepthSkew(0.1, 0.2, 0.8);
        p.setPhysicsFactors(0.5, 2, 1.5);
        p.setTransitionDepth(1.25);
        p.setTunnelFieldsRaw(1, 4);
        p.setVisualTunnelBlock("minecraft:stone");
        p.portalTag = "tag";
        p.setIsVisible(false);
        p.addThisSideAnimationDriver(new RotationAnimation.Builder().build());

        Portal q = PortalManipulation.copyPortal(p, Portal.ENTITY_TYPE);
        Vec3 probe = new Vec3(301, 66, 301.5);
        // One probe point checks the combined effect of origin, rotation, scaling and skew on the
        // transform.
        assertEquals(p.transformPoint(probe), q.transformPoint(probe));
        assertEquals(p.getPortalState().toString(), q.getPortalState().toString());
        assertEquals(Level.NETHER, q.getDestDim());
        assertEquals(p.getBoundingBox(), q.getBoundingBox());
        // Joining all values into one string makes a failure show every field at once.
        // setTunnelFieldsRaw(1, 4) reads back as mode 1 and depth 4.0, and setPhysicsFactors(0.5,
        // 2, 1.5) as gravity, speed and jump in that order.
        assertEquals(String.join(",", "" + q.getHeightStretch(), "" + q.getShear(), "" + q.getDepthShearW(),
                "" + q.getDepthShearH(), "" + q.getDepthScale(), "" + q.getGravityFactor(), "" + q.getMovementSpeedFactor(),
                "" + q.getJumpStrengthFactor(), "" + q.getTransitionDepth(), "" + q.getTunnelMode(),
                "" + q.getVisualTunnelDepth(), q.getVisualTunnelBlock(), q.portalTag, "" + q.isVisible()),
            "1.5,0.25,0.1,0.2,0.8,0.5,2.0,1.5,1.25,1,4.0,minecraft:stone,tag,false");
        // The rotation animation driver added to this side survives the copy.
        assertEquals(1, q.animation.thisSideAnimations.size());
    }
}
