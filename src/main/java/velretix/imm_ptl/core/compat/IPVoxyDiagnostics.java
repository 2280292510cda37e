/*
 * Logs rate-limited diagnostics for Voxy opaque rendering when the JVM system property
 * imm_ptl.voxyDebug is true. Each call to onRenderOpaque counts one render for its render system
 * and current portal layer. Once at least 3000 ms have passed since that pair last logged, it
 * writes one line. The line holds the call count, camera, viewport size, fog ranges, clipping and
 * stencil state, the compat switches and up to five debug strings from the render system.
 */
package velretix.imm_ptl.core.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.Viewport;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

import velretix.imm_ptl.core.render.FrontClipping;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.imm_ptl.core.render.stencil.GlStencilSupport;
import velretix.q_misc_util.Helper;

public class IPVoxyDiagnostics {
    
    /**
     * Boolean.getBoolean reads the system property once at class load, so toggling it later has no
     * effect.
     */
    public static final boolean ENABLED = Boolean.getBoolean("imm_ptl.voxyDebug");
    
    // per (renderSystem, portalLayer): [lastLogTimeMs, callsSinceLastLog]
    private static final Map<Object, Map<Integer, long[]>> STATE = new IdentityHashMap<>();
    
    public static void onRenderOpaque(Object renderSystem, Viewport<?> viewport) {
        if (!ENABLED) return;
        if (viewport == null) return;
        
        int layer = PortalRendering.getPortalLayer();
        long[] state = STATE
            .computeIfAbsent(renderSystem, k -> new HashMap<>())
            .computeIfAbsent(layer, k -> new long[]{0, 0});
        
        // The count is raised before the time check, so the logged renderCalls includes every call
        // since the last log, the triggering call among them.
        state[1]++;
        long now = System.currentTimeMillis();
        // state[0] starts at 0 and currentTimeMillis counts from the epoch, so the first call for
        // a new render system and layer pair logs at once. After that, each pair logs at most once
        // per 3 seconds.
        if (now - state[0] < 3000) {
            return;
        }
        long calls = state[1];
        state[0] = now;
        state[1] = 0;
        
        // raw debug info straight from the render system
        var raw = new ArrayList<String>();
        // Any failure while gathering debug info is caught and recorded as a string, so the log
        // line is still written.
        try {
            ((VoxyRenderSystem) renderSystem).addDebugInfo(raw);
        } catch (Throwable t) {
            raw.add("debug info failed: " + t);
        }
        
        Minecraft mc = Minecraft.getInstance();
        // vanillaBounds prints the visible section stream's count, or -1 when there is no stream.
        // Only the first five raw entries are joined, which keeps the line bounded.
        Helper.LOGGER.info(
            "[ImmPtl Voxy debug] vrs={} dim={} playerDim={} layer={} renderCalls={} cam=({}, {}, {}) size={}x{} fogEnv={}..{} fogRd={}..{} vanillaRd={} clipEnabledByIP={} glClip0={} stencilTest={} vanillaBounds={} switches(bounds/viewports/stencil)={}/{}/{} :: {}",
            Integer.toHexString(System.identityHashCode(renderSystem)),
            mc.level == null ? "-" : mc.level.dimension().identifier(),
            mc.player == null ? "-" : mc.player.level().dimension().identifier(),
            layer,
            calls,
            (int) viewport.cameraX, (int) viewport.cameraY, (int) viewport.cameraZ,
            viewport.width, viewport.height,
            viewport.fogParameters.environmentalStart(),
            viewport.fogParameters.environmentalEnd(),
            viewport.fogParameters.renderStart(),
            viewport.fogParameters.renderEnd(),
            VoxyRenderSystem.getVanillaRenderDistance(),
            FrontClipping.isClippingEnabled,
            GL11.glIsEnabled(GL11.GL_CLIP_PLANE0),
            GlStencilSupport.isStencilTestEnabled(),
            ((VoxyRenderSystem) renderSystem).visbleSectionStream == null
                ? -1 : ((VoxyRenderSystem) renderSystem).visbleSectionStream.getCount(),
            IPVoxyCompat.portalBoundsMask,
            IPVoxyCompat.portalLayerViewports,
            IPVoxyCompat.portalCompositeStencil,
            String.join(" | ", raw.subList(0, Math.min(5, raw.size())))
        );
    }
}
