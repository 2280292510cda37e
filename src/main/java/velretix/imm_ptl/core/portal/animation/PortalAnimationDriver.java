/*
 * One animation of one portal side. It gives the change from the side's reference state at an
 * animation time (the portal's effective game time, in ticks, fractional between ticks).
 */
package velretix.imm_ptl.core.portal.animation;

import net.minecraft.nbt.CompoundTag;

public interface PortalAnimationDriver {
    DeltaUnilateralPortalState getDelta(double time);
    
    // Carries a "type" key read back by fromTag.
    CompoundTag toTag();
    
    static PortalAnimationDriver fromTag(CompoundTag tag) {
        return tag.getStringOr("type", "").equals("rotation")
            ? RotationAnimation.fromTag(tag) : NormalAnimation.fromTag(tag);
    }
}
