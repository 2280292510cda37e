// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Owns the server levels, the players and the command dispatcher; tickServer() runs one game tick. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        addLevel(Level.OVERWORLD);
        addLevel(Level.NETHER);
        addLevel(Level.END);
    }

    public ServerLevel addLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld(), null, 4); }

    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        // as the game's connection tick: each player's last position moves on to where it now stands
        for (ServerPlayer p : playerList.getPlayers()) { p.xo = p.xOld = p.getX(); p.yo = p.yOld = p.getY(); p.zo = p.zOld = p.getZ(); }
        // Only END_SERVER_TICK fires here, while with Fabric API the game also fires
        // START_SERVER_TICK as each tick begins.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Unlike the game with Fabric API, SERVER_STOPPING never fires here and nothing is saved.
     */
    public void stopServer() {
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
