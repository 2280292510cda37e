// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The view point: at the entity's eyes. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot, eyeHeight, eyeHeightOld;

    /** Called by the host each client tick: follows the entity's eyes. */
    public void setup(Entity entity) {
        this.entity = entity;
        eyeHeightOld = eyeHeight;
        eyeHeight = entity.getEyeHeight();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        position = new Vec3(entity.getX(), entity.getY() + eyeHeight, entity.getZ());
    }

    public Entity entity() { return entity; }

    public Vec3 position() { return position; }

    public float yRot() { return yRot; }

    public float xRot() { return xRot; }
}
