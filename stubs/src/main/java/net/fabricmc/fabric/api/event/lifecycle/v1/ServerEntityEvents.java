// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(ls -> (e, level) -> ls.forEach(l -> l.onLoad(e, level)));
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(ls -> (e, level) -> ls.forEach(l -> l.onUnload(e, level)));

    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    public interface Unload {
        void onUnload(Entity entity, ServerLevel level);
    }
}
