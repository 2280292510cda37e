// Stand-in for Sodium (other mod): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render.viewport;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3i;

public class Viewport {
    private final Vec3 cameraPos;

    public Viewport(Vec3 cameraPos) { this.cameraPos = cameraPos; }

    public Vec3 getCameraPos() { return cameraPos; }

    public Vector3i getChunkCoord() {
        return new Vector3i((int) Math.floor(cameraPos.x) >> 4, (int) Math.floor(cameraPos.y) >> 4, (int) Math.floor(cameraPos.z) >> 4);
    }
}
