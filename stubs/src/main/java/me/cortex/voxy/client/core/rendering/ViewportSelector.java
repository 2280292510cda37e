// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core.rendering;

import java.util.HashMap;
import java.util.Map;

import velretix.imm_ptl.core.compat.IPVoxyCompat;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

public class ViewportSelector {
    private final Viewport defaultViewport = new Viewport();
    private final Map<Object, Viewport> viewports = new HashMap<>();

    public Viewport getViewport() {
        // the mod's mixin
        return IPVoxyCompat.portalLayerViewports && PortalRendering.isRendering()
            ? getOrCreate(IPVoxyCompat.getViewportKey(PortalRendering.getPortalLayer())) : defaultViewport;
    }

    protected Viewport getOrCreate(Object key) { return viewports.computeIfAbsent(key, k -> new Viewport()); }
}
