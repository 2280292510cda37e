// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** The server half of the player; the host keeps its UUID, position and rotation equal to the LocalPlayer's. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    /** The client moves the player: the server half does not move (the host's sync does); the server's tick moves its last position on. */
    @Override
    public void tick() { tickCount++; }

    /** The player's operator level: -Dstandin.permission (default 4), as for its command source. */
    public boolean hasPermissions(int level) { return level <= Integer.getInteger("standin.permission", 4); }
}
