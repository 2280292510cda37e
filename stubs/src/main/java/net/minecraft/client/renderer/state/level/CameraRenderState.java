// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = Vec3.ZERO;
    public Matrix4f projectionMatrix = new Matrix4f();
}
