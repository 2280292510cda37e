// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core.rendering;

import java.util.HashMap;
import java.util.Map;

public class ViewportSelector {
    private final Viewport defaultViewport = new Viewport();
    private final Map<Object, Viewport> viewports = new HashMap<>();

    public Viewport getViewport() {
        return defaultViewport;
    }

    protected Viewport getOrCreate(Object key) { return viewports.computeIfAbsent(key, k -> new Viewport()); }
}
