// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core.rendering;

import net.caffeinemc.mods.sodium.client.util.FogParameters;

public class Viewport<A extends Viewport<A>> {
    public double cameraX, cameraY, cameraZ;
    public int width, height;
    public FogParameters fogParameters = FogParameters.NONE;
}
