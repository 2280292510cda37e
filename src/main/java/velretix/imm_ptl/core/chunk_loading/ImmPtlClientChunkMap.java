/*
 * The client chunk cache of a level seen through portals (made by O_OClient for each client level).
 */
package velretix.imm_ptl.core.chunk_loading;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;

public class ImmPtlClientChunkMap extends ClientChunkCache {
    public ImmPtlClientChunkMap(ClientLevel level, int loadDistance) {
        super(level, loadDistance);
    }
}
