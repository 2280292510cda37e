// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

/** Fired while the client draws the world, once per frame. */
public final class WorldRenderEvents {
    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = new Event<>(ls -> context -> ls.forEach(l -> l.beforeDebugRender(context)));

    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
