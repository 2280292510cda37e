// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

/** The client: one instance, filled in by the host (StandInHost). */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(new Camera());
    public final Font font = new Font();
    /** The integrated server; set by the host. */
    public MinecraftServer singleplayerServer;
    public final LevelExtractor levelExtractor = new LevelExtractor();
    private final ModelManager modelManager = new ModelManager();
    private final AtlasManager atlasManager = new AtlasManager();

    public static Minecraft getInstance() { return INSTANCE; }

    public ModelManager getModelManager() { return modelManager; }
    public AtlasManager getAtlasManager() { return atlasManager; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** No window is opened by the stand-in host. */
    public Window getWindow() { return null; }

    public void setScreen(Screen screen) { this.screen = screen; }
}
