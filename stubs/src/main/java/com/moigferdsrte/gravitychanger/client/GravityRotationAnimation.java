// Stand-in for Gravity Changer (other mod): only the members this mod calls.
package com.moigferdsrte.gravitychanger.client;

import net.minecraft.core.Direction;

public class GravityRotationAnimation {
    private Direction direction = Direction.DOWN;
    private long endTimeNs;

    // Ends any turn at once, facing the given gravity.
    public void forceSet(Direction direction, long timeNs) {
        this.direction = direction;
        this.endTimeNs = timeNs;
    }

    public Direction direction() { return direction; }
    public boolean isInAnimation(long timeNs) { return timeNs < endTimeNs; }
}
