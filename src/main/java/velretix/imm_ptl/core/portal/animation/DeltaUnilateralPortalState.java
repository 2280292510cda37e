/*
 * A change to one side of a portal, in world space: an offset of the center, a rotation applied
 * on top of the orientation, and a scale of width and height. See UnilateralPortalState.apply.
 */
package velretix.imm_ptl.core.portal.animation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import velretix.q_misc_util.my_util.DQuaternion;
import velretix.q_misc_util.my_util.Vec2d;

/**
 * In sizeScaling, x scales the width and y scales the height, matching the "scaleW" and "scaleH"
 * keys.
 */
public record DeltaUnilateralPortalState(Vec3 offset, DQuaternion rotation, Vec2d sizeScaling) {
    public static final DeltaUnilateralPortalState identity =
        new DeltaUnilateralPortalState(Vec3.ZERO, DQuaternion.identity, new Vec2d(1, 1));
    
    public boolean isIdentity() {
        // Comparisons are exact, so run purgeFPError first if values may carry rounding noise.
        return offset.lengthSqr() == 0 && rotation.equals(DQuaternion.identity)
            && sizeScaling.x() == 1 && sizeScaling.y() == 1;
    }
    
    // Snaps values that differ from identity only by rounding noise to exact identity values.
    public DeltaUnilateralPortalState purgeFPError() {
        // Offsets within 1e-6 of 0 and scales within 1e-6 of 1 are snapped, so a scale of
        // 1.0000004 becomes 1. Rotation uses a tighter test against identity.
        return new DeltaUnilateralPortalState(
            new Vec3(purge(offset.x, 0), purge(offset.y, 0), purge(offset.z, 0)),
            rotation.isClose(DQuaternion.identity, 1e-9) ? DQuaternion.identity : rotation,
            new Vec2d(purge(sizeScaling.x(), 1), purge(sizeScaling.y(), 1))
        );
    }
    
    private static double purge(double v, double target) {
        return Math.abs(v - target) < 1e-6 ? target : v;
    }
    
    public static DeltaUnilateralPortalState interpolate(
        DeltaUnilateralPortalState a, DeltaUnilateralPortalState b, double t
    ) {
        // t=0 gives a and t=1 gives b. Offset and scale are linear, so scales of 1 and 3 at t=0.5
        // give 2, while rotation goes through DQuaternion.interpolate.
        return new DeltaUnilateralPortalState(
            a.offset.lerp(b.offset, t),
            DQuaternion.interpolate(a.rotation, b.rotation, t),
            new Vec2d(
                a.sizeScaling.x() + (b.sizeScaling.x() - a.sizeScaling.x()) * t,
                a.sizeScaling.y() + (b.sizeScaling.y() - a.sizeScaling.y()) * t
            )
        );
    }
    
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("offsetX", offset.x);
        tag.putDouble("offsetY", offset.y);
        tag.putDouble("offsetZ", offset.z);
        tag.put("rotation", rotation.toTag());
        tag.putDouble("scaleW", sizeScaling.x());
        tag.putDouble("scaleH", sizeScaling.y());
        return tag;
    }
    
    public static DeltaUnilateralPortalState fromTag(CompoundTag tag) {
        // Missing offset and scale keys default to their identity values of 0 and 1.
        return new DeltaUnilateralPortalState(
            new Vec3(tag.getDoubleOr("offsetX", 0), tag.getDoubleOr("offsetY", 0), tag.getDoubleOr("offsetZ", 0)),
            DQuaternion.fromTag(tag.getCompoundOrEmpty("rotation")),
            new Vec2d(tag.getDoubleOr("scaleW", 1), tag.getDoubleOr("scaleH", 1))
        );
    }
    
    /**
     * Builder sets only the offset. build always uses identity rotation and a size scale of 1.
     */
    public static class Builder {
        private Vec3 offset = Vec3.ZERO;
        
        public Builder offset(Vec3 offset) {
            this.offset = offset;
            return this;
        }
        
        public DeltaUnilateralPortalState build() {
            return new DeltaUnilateralPortalState(offset, DQuaternion.identity, new Vec2d(1, 1));
        }
    }
}
