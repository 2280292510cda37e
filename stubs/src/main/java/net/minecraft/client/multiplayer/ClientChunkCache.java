// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client.multiplayer;

/** The client's chunk store; chunks are not modelled (the level's state is shared with the server). */
public class ClientChunkCache {
    protected final ClientLevel level;
    protected final int loadDistance;

    public ClientChunkCache(ClientLevel level, int loadDistance) {
        this.level = level;
        this.loadDistance = loadDistance;
    }
}
