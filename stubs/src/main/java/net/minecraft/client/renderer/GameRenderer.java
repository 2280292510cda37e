// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final Camera mainCamera;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final GameRenderState gameRenderState = new GameRenderState();
    /**
     * This stub's main target is fixed at 854 by 480, whereas the game sizes its main target to
     * the window and resizes it with the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget("Main", 854, 480, true);

    public GameRenderer(Camera mainCamera) { this.mainCamera = mainCamera; }

    public Camera mainCamera() { return mainCamera; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public GameRenderState gameRenderState() { return gameRenderState; }
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
}
