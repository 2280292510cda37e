/*
 * The animations of a portal (held in Portal.animation). Each side has a list of drivers whose
 * deltas are applied in order to that side's reference state, which is taken from the portal when
 * the first tick finds it missing. While paused the portal is left alone and its animation time
 * stands still: the effective time is the game time minus all the paused time.
 */
package velretix.imm_ptl.core.portal.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.jetbrains.annotations.Nullable;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalState;

public class PortalAnimation {
    public final List<PortalAnimationDriver> thisSideAnimations = new ArrayList<>();
    public final List<PortalAnimationDriver> otherSideAnimations = new ArrayList<>();
    @Nullable public UnilateralPortalState thisSideReferenceState;
    @Nullable public UnilateralPortalState otherSideReferenceState;
    // game time when paused, or -1 when running
    private long pauseGameTime = -1;
    // total paused game ticks so far
    private long pausedTicks;
    // the portal's state when it was paused
    @Nullable private PortalState pausingState;
    
    public boolean isPaused() {
        return pauseGameTime >= 0;
    }
    
    public boolean hasAnimationDriver() {
        return !thisSideAnimations.isEmpty() || !otherSideAnimations.isEmpty();
    }
    
    public long getEffectiveTime(long gameTime) {
        return (isPaused() ? pauseGameTime : gameTime) - pausedTicks;
    }
    
    public void setPaused(Portal portal, boolean paused) {
        long gameTime = portal.level().getGameTime();
        if (paused && !isPaused()) {
            pauseGameTime = gameTime;
            pausingState = portal.getPortalState();
        }
        else if (!paused && isPaused()) {
            pausedTicks += gameTime - pauseGameTime;
            pauseGameTime = -1;
            pausingState = null;
        }
    }
    
    // Puts the portal back to the state it had when it was paused (nothing if not paused).
    public void setBackToPausingState(Portal portal) {
        if (pausingState != null) {
            portal.setPortalState(pausingState);
        }
    }
    
    // Sets the portal's state for the game time; Portal.tick calls this each tick.
    public void update(Portal portal, long gameTime) {
        if (isPaused() || !hasAnimationDriver()) {
            return;
        }
        PortalState state = portal.getPortalState();
        if (thisSideReferenceState == null) {
            thisSideReferenceState = UnilateralPortalState.extractThisSide(state);
        }
        if (otherSideReferenceState == null) {
            otherSideReferenceState = UnilateralPortalState.extractOtherSide(state);
        }
        long time = getEffectiveTime(gameTime);
        portal.setPortalState(UnilateralPortalState.combine(
            applyAll(thisSideReferenceState, thisSideAnimations, time),
            applyAll(otherSideReferenceState, otherSideAnimations, time)
        ));
    }
    
    private static UnilateralPortalState applyAll(UnilateralPortalState state, List<PortalAnimationDriver> drivers, double time) {
        for (PortalAnimationDriver driver : drivers) {
            state = state.apply(driver.getDelta(time));
        }
        return state;
    }
    
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.put("thisSide", driversToTag(thisSideAnimations));
        tag.put("otherSide", driversToTag(otherSideAnimations));
        if (thisSideReferenceState != null) {
            tag.put("thisSideReference", thisSideReferenceState.toTag());
        }
        if (otherSideReferenceState != null) {
            tag.put("otherSideReference", otherSideReferenceState.toTag());
        }
        tag.putLong("pauseGameTime", pauseGameTime);
        tag.putLong("pausedTicks", pausedTicks);
        return tag;
    }
    
    public static PortalAnimation fromTag(CompoundTag tag) {
        PortalAnimation result = new PortalAnimation();
        driversFromTag(tag.getListOrEmpty("thisSide"), result.thisSideAnimations);
        driversFromTag(tag.getListOrEmpty("otherSide"), result.otherSideAnimations);
        result.thisSideReferenceState = tag.getCompound("thisSideReference").map(UnilateralPortalState::fromTag).orElse(null);
        result.otherSideReferenceState = tag.getCompound("otherSideReference").map(UnilateralPortalState::fromTag).orElse(null);
        result.pauseGameTime = tag.getLongOr("pauseGameTime", -1);
        result.pausedTicks = tag.getLongOr("pausedTicks", 0);
        return result;
    }
    
    private static ListTag driversToTag(List<PortalAnimationDriver> drivers) {
        ListTag list = new ListTag();
        drivers.forEach(d -> list.add(d.toTag()));
        return list;
    }
    
    private static void driversFromTag(ListTag list, List<PortalAnimationDriver> drivers) {
        for (int i = 0; i < list.size(); i++) {
            drivers.add(PortalAnimationDriver.fromTag(list.getCompoundOrEmpty(i)));
        }
    }
}
