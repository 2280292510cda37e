// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core;

import java.util.List;

import me.cortex.voxy.client.core.rendering.Viewport;

import org.jetbrains.annotations.Nullable;

public class VoxyRenderSystem {
    public static class SectionStream {
        private int count;

        public int getCount() { return count; }
    }

    private static int vanillaRenderDistance = 12;
    public @Nullable SectionStream visbleSectionStream;
    private int opaqueRenders;

    public static int getVanillaRenderDistance() { return vanillaRenderDistance; }

    /**
     * Only counts calls here; Voxy's own method draws its LOD terrain.
     */
    public void renderOpaque(Viewport<?> viewport, int sourceDepthTexture, int sourceColourTexture) {
        opaqueRenders++;
    }

    public void addDebugInfo(List<String> debug) {
        debug.add("opaque renders: " + opaqueRenders);
    }
}
