// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
}
