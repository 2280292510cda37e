// Stand-in for Gravity Changer (other mod): only the members this mod calls.
package com.moigferdsrte.gravitychanger.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public class GravityDirectionUtil {
    private static final Map<Entity, Direction> DIRECTIONS = new WeakHashMap<>();

    public static Direction getGravityDirection(Entity entity) { return getOwnGravityDirection(entity); }

    public static Direction getOwnGravityDirection(Entity entity) { return DIRECTIONS.getOrDefault(entity, Direction.DOWN); }

    public static void setGravityDirection(Entity entity, Direction direction) { DIRECTIONS.put(entity, direction); }
}
