/*
 * The client levels of all dimensions (mirrors of the server levels in the one-process host),
 * switching the current client level, and moving the local player after a portal teleport.
 */
package velretix.imm_ptl.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalPhysicsClient;

/**
 * Keeps one client level and one level extractor per dimension, and switches which client level is
 * current when the local player goes through a portal into another dimension.
 */
public class ClientWorldLoader {
    /**
     * Client levels cached by dimension. getOptionalWorld fills it on first request, and
     * onServerEntityTeleported stores the level being left, so a later lookup returns that same
     * instance.
     */
    private static final Map<ResourceKey<Level>, ClientLevel> levels = new HashMap<>();
    /**
     * One extractor per dimension, made on first request and never removed.
     */
    private static final Map<ResourceKey<Level>, LevelExtractor> extractors = new HashMap<>();
    
    @Nullable
    public static ClientLevel getOptionalWorld(ResourceKey<Level> dim) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && client.level.dimension().equals(dim)) return client.level;
        ServerLevel server = client.getSingleplayerServer() == null ? null : client.getSingleplayerServer().getLevel(dim);
        return server == null ? null : levels.computeIfAbsent(dim, k -> new ClientLevel(server, 8));
    }
    
    public static LevelExtractor getLevelExtractor(ResourceKey<Level> dim) {
        return extractors.computeIfAbsent(dim, k -> new LevelExtractor());
    }
    
    public static <T> T withSwitchedWorld(ClientLevel level, Supplier<T> func) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel old = client.level;
        client.level = level;
        // The finally block puts the previous level back even if func throws, so nested calls
        // unwind in reverse order.
        try {
            return func.get();
        } finally {
            client.level = old;
        }
    }
    
    /**
     * Runs only for the server entity whose UUID matches the local player; every other entity is
     * ignored.
     */
    static void onServerEntityTeleported(Portal portal, Entity e) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(e.getUUID())) return;
        // On a dimension change, the old level is cached before switching so it can be found again
        // on the way back.
        if (client.level == null || !client.level.dimension().equals(e.level().dimension())) {
            if (client.level != null) levels.put(client.level.dimension(), client.level);
            client.level = getOptionalWorld(e.level().dimension());
            client.player.setLevel(client.level);
        }
        // the eye goes where the server put it, and the scale change below keeps it there
        client.player.snapTo(e.getX(), e.getEyeY() - client.player.getEyeHeight(), e.getZ(), e.getYRot(), e.getXRot());
        // Copying the velocity lets the player's motion carry on through the portal.
        client.player.setDeltaMovement(e.getDeltaMovement());
        // Called last, so portal physics sees the final position, velocity and level.
        PortalPhysicsClient.onClientPlayerTeleported(portal);
    }
}
