// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");

    public static RenderType lines() { return LINES; }
}
