// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's view of a server level: shares its state (entities, blocks, light, time) in place of network sync. */
public class ClientLevel extends Level {
    private final ServerLevel mirrorOf;
    private final ClientChunkCache chunkSource;

    public ClientLevel(ServerLevel mirrorOf, int loadDistance) {
        super(mirrorOf.dimension(), true, mirrorOf.getState());
        this.mirrorOf = mirrorOf;
        this.chunkSource = new ClientChunkCache(this, loadDistance);
    }

    public ServerLevel getMirroredLevel() { return mirrorOf; }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    /** The shared state is ticked by the server level. */
    @Override
    public void tick() {}
}
