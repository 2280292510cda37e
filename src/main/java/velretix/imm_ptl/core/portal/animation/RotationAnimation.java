/*
 * Turns a portal side steadily around an axis between a start and an end game time. The
 * rotation center is initialOffset away from the side's reference center (zero: the side turns
 * about its own center).
 */
package velretix.imm_ptl.core.portal.animation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import velretix.q_misc_util.my_util.DQuaternion;
import velretix.q_misc_util.my_util.Vec2d;

/**
 * The rotation changes only orientation and center point, never size.
 */
public class RotationAnimation implements PortalAnimationDriver {
    /**
     * Applying the delta moves the center p to c + R·initialOffset, where c = p − initialOffset is
     * the fixed rotation center.
     */
    public final Vec3 initialOffset;
    public final Vec3 rotationAxis;
    /**
     * The angle grows linearly with clamped elapsed ticks; the turning direction follows
     * DQuaternion.rotationByDegrees for the given axis.
     */
    public final double degreesPerTick;
    public final long startGameTime;
    public final long endGameTime;
    
    private RotationAnimation(Vec3 initialOffset, Vec3 rotationAxis, double degreesPerTick, long startGameTime, long endGameTime) {
        this.initialOffset = initialOffset;
        this.rotationAxis = rotationAxis;
        this.degreesPerTick = degreesPerTick;
        this.startGameTime = startGameTime;
        this.endGameTime = endGameTime;
    }
    
    @Override
    public DeltaUnilateralPortalState getDelta(double time) {
        // Elapsed ticks are clamped to the active window: with start 100 and end 200, time 50
        // gives 0 and time 250 gives 100, so the side freezes at its end pose.
        double ticks = Math.max(0, Math.min(time, endGameTime) - startGameTime);
        // The remainder keeps the angle below one turn: 3 degrees per tick over 130 ticks is 390,
        // which becomes 30, the same pose.
        DQuaternion rotation = DQuaternion.rotationByDegrees(rotationAxis, (degreesPerTick * ticks) % 360);
        // The offset R·o − o swings the side's center around the rotation center, and sizeScaling
        // (1, 1) leaves width and height unchanged.
        return new DeltaUnilateralPortalState(
            rotation.rotate(initialOffset).subtract(initialOffset), rotation, new Vec2d(1, 1)
        );
    }
    
    @Override
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", "rotation");
        tag.putDouble("offsetX", initialOffset.x);
        tag.putDouble("offsetY", initialOffset.y);
        tag.putDouble("offsetZ", initialOffset.z);
        tag.putDouble("axisX", rotationAxis.x);
        tag.putDouble("axisY", rotationAxis.y);
        tag.putDouble("axisZ", rotationAxis.z);
        tag.putDouble("degreesPerTick", degreesPerTick);
        tag.putLong("startGameTime", startGameTime);
        tag.putLong("endGameTime", endGameTime);
        return tag;
    }
    
    public static RotationAnimation fromTag(CompoundTag tag) {
        // Missing keys default to the y axis, no turning, and an end time of Long.MAX_VALUE, so
        // the rotation never stops; these match the Builder defaults.
        return new RotationAnimation(
            new Vec3(tag.getDoubleOr("offsetX", 0), tag.getDoubleOr("offsetY", 0), tag.getDoubleOr("offsetZ", 0)),
            new Vec3(tag.getDoubleOr("axisX", 0), tag.getDoubleOr("axisY", 1), tag.getDoubleOr("axisZ", 0)),
            tag.getDoubleOr("degreesPerTick", 0),
            tag.getLongOr("startGameTime", 0), tag.getLongOr("endGameTime", Long.MAX_VALUE)
        );
    }
    
    public static class Builder {
        private Vec3 initialOffset = Vec3.ZERO;
        private Vec3 rotationAxis = new Vec3(0, 1, 0);
        private double degreesPerTick;
        private long startGameTime;
        /**
         * Long.MAX_VALUE means the clamp in getDelta never stops the rotation.
         */
        private long endGameTime = Long.MAX_VALUE;
        
        public Builder setInitialOffset(Vec3 initialOffset) {
            this.initialOffset = initialOffset;
            return this;
        }
        
        public Builder setRotationAxis(Vec3 rotationAxis) {
            this.rotationAxis = rotationAxis;
            return this;
        }
        
        public Builder setDegreesPerTick(double degreesPerTick) {
            this.degreesPerTick = degreesPerTick;
            return this;
        }
        
        public Builder setStartGameTime(long startGameTime) {
            this.startGameTime = startGameTime;
            return this;
        }
        
        public Builder setEndGameTime(long endGameTime) {
            this.endGameTime = endGameTime;
            return this;
        }
        
        public RotationAnimation build() {
            return new RotationAnimation(initialOffset, rotationAxis, degreesPerTick, startGameTime, endGameTime);
        }
    }
}
