/*
 * Client-side helpers. One builds the portal-aware chunk cache for a client level, and the other
 * runs code with a given client level made current.
 */
package velretix.imm_ptl.core.platform_specific;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.chunk_loading.ImmPtlClientChunkMap;

public final class O_OClient {
    public static ClientChunkCache createMyClientChunkManager(ClientLevel world, int loadDistance) {
        // The load distance is handed to the cache unchanged.
        return new ImmPtlClientChunkMap(world, loadDistance);
    }

    /**
     * Runs the function with the client world switched to the given world if it is a client world,
     * otherwise runs it directly.
     */
    public static <T> T withSwitchedContext(Level world, Supplier<T> func) {
        if (world instanceof ClientLevel clientWorld) {
            return ClientWorldLoader.withSwitchedWorld(clientWorld, func);
        }
        else {
            // Server levels and any other Level run the supplier without switching.
            return func.get();
        }
    }
}
