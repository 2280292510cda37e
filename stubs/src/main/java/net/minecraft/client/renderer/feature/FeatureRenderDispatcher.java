// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;

import org.jetbrains.annotations.Nullable;

public class FeatureRenderDispatcher implements AutoCloseable {
    // The nodes taken from the storage; one draw each.
    public record PreparedFrame(List<Object> nodes) implements AutoCloseable {
        public boolean isEmpty() { return nodes.isEmpty(); }
        @Override public void close() { }
    }

    private final GameRenderState gameRenderState;
    private @Nullable StagedVertexBuffer stagedVertexBuffer;
    private boolean closed;

    public FeatureRenderDispatcher(RenderBuffers renderBuffers, ModelManager modelManager, AtlasManager atlasManager, Font font, GameRenderState gameRenderState) {
        this.gameRenderState = gameRenderState;
    }

    public @Nullable StagedVertexBuffer stagedVertexBuffer() { return stagedVertexBuffer; }
    public GameRenderState gameRenderState() { return gameRenderState; }
    public boolean isClosed() { return closed; }

    public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
        PreparedFrame frame = new PreparedFrame(List.copyOf(storage.nodes));
        storage.clear();
        return frame;
    }

    /**
     * Issues one draw with fixed arguments per node and never reads the node, whereas the game's
     * dispatcher draws each submitted feature's geometry.
     */
    public static void renderAllFeatures(RenderPass renderPass, PreparedFrame frame) {
        for (Object ignored : frame.nodes()) {
            renderPass.draw(0, 1, 0, 0);
        }
    }

    @Override public void close() { closed = true; }
}
