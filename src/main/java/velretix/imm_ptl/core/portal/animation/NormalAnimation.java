/*
 * A keyframe animation. Each phase moves, over its duration and with its timing function, from
 * the previous phase's delta (identity for the first) to its own delta; all deltas are measured
 * from the side's reference state. The phases play loopCount times from startingGameTime and then
 * hold the last delta. isBuilding marks the animation a wand recording is still adding to.
 */
package velretix.imm_ptl.core.portal.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;
import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.my_util.DQuaternion;
import velretix.q_misc_util.my_util.Vec2d;

public class NormalAnimation implements PortalAnimationDriver {
    /**
     * A zero-length phase is always skipped in getDelta, so its delta becomes the starting point
     * of the next phase at once; createSizeAnimation uses this to start from a given size instead
     * of identity.
     */
    public record Phase(long durationTicks, DeltaUnilateralPortalState delta, TimingFunction timingFunction) {}
    
    /**
     * Every construction path (Builder.phases, fromTag) passes an unmodifiable copy, so the list
     * cannot change after building.
     */
    public final List<Phase> phases;
    /**
     * Number of times the whole phase list plays; infiniteLoop uses Integer.MAX_VALUE, and zero or
     * a negative count shows the last delta from the start on.
     */
    public final int loopCount;
    public final long startingGameTime;
    public final boolean isBuilding;
    
    private NormalAnimation(List<Phase> phases, int loopCount, long startingGameTime, boolean isBuilding) {
        this.phases = phases;
        this.loopCount = loopCount;
        this.startingGameTime = startingGameTime;
        this.isBuilding = isBuilding;
    }
    
    @Override
    public DeltaUnilateralPortalState getDelta(double time) {
        // Before the start, or with no phases, the side stays at its reference state.
        if (phases.isEmpty() || time < startingGameTime) {
            return DeltaUnilateralPortalState.identity;
        }
        // Length of one loop, recomputed on every call.
        long total = phases.stream().mapToLong(Phase::durationTicks).sum();
        double t = time - startingGameTime;
        // Finished once the elapsed loops reach loopCount: with phases totalling 20 ticks and
        // loopCount 2, t = 40 gives 2 and the last delta is held; all-zero durations also land
        // here.
        if (total <= 0 || t / total >= loopCount) {
            return phases.get(phases.size() - 1).delta();
        }
        // Position inside the current loop, keeping the fraction between ticks: t = 47.5 with
        // total 20 gives 7.5.
        t %= total;
        DeltaUnilateralPortalState from = DeltaUnilateralPortalState.identity;
        for (Phase phase : phases) {
            // Walks the phases, subtracting each finished one: with durations 5 and 10 and t = 7,
            // the first is passed (t becomes 2, from its delta) and the second runs at progress 2
            // / 10 = 0.2 before easing.
            if (t < phase.durationTicks()) {
                double progress = phase.timingFunction().mapProgress(t / phase.durationTicks());
                return DeltaUnilateralPortalState.interpolate(from, phase.delta(), progress);
            }
            t -= phase.durationTicks();
            from = phase.delta();
        }
        return from;
    }
    
    // Moves by offset and back, then by -offset and back, like a sine wave, forever.
    public static NormalAnimation createOscillationAnimation(Vec3 offset, int cycleTicks, long startTime) {
        DeltaUnilateralPortalState up = new DeltaUnilateralPortalState.Builder().offset(offset).build();
        DeltaUnilateralPortalState down = new DeltaUnilateralPortalState.Builder().offset(offset.scale(-1)).build();
        DeltaUnilateralPortalState[] targets = {up, DeltaUnilateralPortalState.identity, down, DeltaUnilateralPortalState.identity};
        List<Phase> phases = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // quarter cycles rounded so that they add up to cycleTicks
            long ticks = (long) cycleTicks * (i + 1) / 4 - (long) cycleTicks * i / 4;
            // Phases moving outward use sine, which slows into the peak; phases moving back use
            // sineFlipped, which leaves the peak slowly and is fastest at the rest position.
            phases.add(new Phase(ticks, targets[i], i % 2 == 0 ? TimingFunction.sine : TimingFunction.sineFlipped));
        }
        // Loops until Integer.MAX_VALUE cycles have passed, which getDelta never reaches in
        // practice.
        return new Builder().phases(phases).startingGameTime(startTime).infiniteLoop().build();
    }
    
    // Scales width and height from `from` to `to` (relative to the reference size) once, about
    // the portal's center.
    public static NormalAnimation createSizeAnimation(
        Portal portal, Vec2d from, Vec2d to, long startTime, int durationTicks, TimingFunction timingFunction
    ) {
        // The zero-tick first phase puts the side at `from` at startTime; the second phase then
        // goes from `from` to `to`, and with loopCount 1 the `to` size is held afterwards.
        return new Builder().phases(List.of(
            new Phase(0, new DeltaUnilateralPortalState(Vec3.ZERO, DQuaternion.identity, from), TimingFunction.linear),
            new Phase(durationTicks, new DeltaUnilateralPortalState(Vec3.ZERO, DQuaternion.identity, to), timingFunction)
        )).startingGameTime(startTime).loopCount(1).build();
    }
    
    @Override
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        // PortalAnimationDriver.fromTag reads any type other than "rotation" back as this class.
        tag.putString("type", "normal");
        ListTag list = new ListTag();
        for (Phase phase : phases) {
            CompoundTag p = new CompoundTag();
            p.putLong("duration", phase.durationTicks());
            p.put("delta", phase.delta().toTag());
            // Stored by enum constant name and read back with valueOf, so renaming a constant
            // makes older tags fail to read.
            p.putString("timing", phase.timingFunction().name());
            list.add(p);
        }
        tag.put("phases", list);
        tag.putInt("loopCount", loopCount);
        tag.putLong("startingGameTime", startingGameTime);
        tag.putBoolean("isBuilding", isBuilding);
        return tag;
    }
    
    public static NormalAnimation fromTag(CompoundTag tag) {
        // Missing keys fall back to duration 0, timing linear, one loop, start 0 and not building.
        ListTag list = tag.getListOrEmpty("phases");
        List<Phase> phases = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.getCompoundOrEmpty(i);
            phases.add(new Phase(
                p.getLongOr("duration", 0),
                DeltaUnilateralPortalState.fromTag(p.getCompoundOrEmpty("delta")),
                TimingFunction.valueOf(p.getStringOr("timing", "linear"))
            ));
        }
        return new NormalAnimation(
            List.copyOf(phases), tag.getIntOr("loopCount", 1),
            tag.getLongOr("startingGameTime", 0), tag.getBooleanOr("isBuilding", false)
        );
    }
    
    public static class Builder {
        /**
         * The defaults give an animation that plays once from game time 0 with no phases, so it
         * returns identity.
         */
        private List<Phase> phases = List.of();
        private int loopCount = 1;
        private long startingGameTime;
        private boolean isBuilding;
        
        public Builder phases(List<Phase> phases) {
            // Copied so that later changes to the caller's list do not reach built animations.
            this.phases = List.copyOf(phases);
            return this;
        }
        
        public Builder loopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }
        
        public Builder infiniteLoop() {
            return loopCount(Integer.MAX_VALUE);
        }
        
        public Builder startingGameTime(long startingGameTime) {
            this.startingGameTime = startingGameTime;
            return this;
        }
        
        public Builder isBuilding(boolean isBuilding) {
            this.isBuilding = isBuilding;
            return this;
        }
        
        public NormalAnimation build() {
            return new NormalAnimation(phases, loopCount, startingGameTime, isBuilding);
        }
    }
}
