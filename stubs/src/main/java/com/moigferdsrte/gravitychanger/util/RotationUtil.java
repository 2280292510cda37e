// Stand-in for Gravity Changer (other mod): only the members this mod calls.
package com.moigferdsrte.gravitychanger.util;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

// The rotation takes the player's down (0, -1, 0) onto the gravity direction.
public class RotationUtil {
    private static Quaterniond rotation(Direction gravity) {
        double r = Math.PI / 2;
        return switch (gravity) {
            case DOWN -> new Quaterniond();
            case UP -> new Quaterniond().rotateZ(Math.PI);
            case NORTH -> new Quaterniond().rotateX(r);
            case SOUTH -> new Quaterniond().rotateX(-r);
            case WEST -> new Quaterniond().rotateZ(-r);
            case EAST -> new Quaterniond().rotateZ(r);
        };
    }

    public static Quaternionf getWorldRotationQuaternion(Direction gravity) {
        Quaterniond q = rotation(gravity);
        return new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
    }

    public static Vec3 vecPlayerToWorld(Vec3 vec, Direction gravity) {
        Vector3d v = rotation(gravity).transform(new Vector3d(vec.x, vec.y, vec.z));
        return new Vec3(v.x, v.y, v.z);
    }

    public static Vec3 vecWorldToPlayer(Vec3 vec, Direction gravity) {
        Vector3d v = rotation(gravity).transformInverse(new Vector3d(vec.x, vec.y, vec.z));
        return new Vec3(v.x, v.y, v.z);
    }
}
