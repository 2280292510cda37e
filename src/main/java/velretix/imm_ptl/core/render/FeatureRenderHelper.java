/*
 * Holds reusable feature render dispatchers: one per nested portal layer, plus one auxiliary. Each
 * has its own staged vertex buffer and submit node storage. Slots are created on first request.
 * Every slot's buffer is ended on each frame flip. cleanUp closes them all, after which they are
 * created again on demand. renderAllFeaturesNow draws a dispatcher's prepared frame straight into
 * the main render target.
 */
package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;

import velretix.imm_ptl.core.ducks.IEFeatureRenderDispatcher;

public class FeatureRenderHelper {
    /**
     * One dispatcher with the storage it reads submissions from and the staged vertex buffer it
     * writes to.
     */
    public record Slot(
        FeatureRenderDispatcher dispatcher,
        SubmitNodeStorage storage,
        StagedVertexBuffer stagedVertexBuffer
    ) {
    }

    private static final List<Slot> NESTED_SLOTS = new ArrayList<>();
    private static Slot auxiliarySlot;

    public static void onFlipFrame() {
        for (Slot slot : NESTED_SLOTS) {
            // Every slot created so far is ended, including layers not drawn this frame.
            slot.stagedVertexBuffer().endFrame();
        }
        if (auxiliarySlot != null) {
            auxiliarySlot.stagedVertexBuffer().endFrame();
        }
        FrontClipping.onEndFrame();
    }

    public static void init() {
    }

    public static FeatureRenderDispatcher createDispatcher(GameRenderState gameRenderState) {
        Minecraft client = Minecraft.getInstance();
        return new FeatureRenderDispatcher(
            client.gameRenderer.renderBuffers(),
            client.getModelManager(),
            client.getAtlasManager(),
            client.font, gameRenderState
        );
    }

    private static Slot createSlot(String label) {
        FeatureRenderDispatcher dispatcher = FeatureRenderHelper.createDispatcher(
            Minecraft.getInstance().gameRenderer.gameRenderState()
        );
        // The staged buffer is attached through the duck interface before the dispatcher is
        // returned, so it never runs without its own buffer.
        StagedVertexBuffer stagedVertexBuffer = new StagedVertexBuffer(() -> "Immersive Portals " + label, 0x40000);
        ((IEFeatureRenderDispatcher) dispatcher).ip_setStagedVertexBuffer(stagedVertexBuffer);
        return new Slot(dispatcher, new SubmitNodeStorage(), stagedVertexBuffer);
    }

    // Slots are created lazily, one per portal layer, and reused.
    public static Slot getNestedSlot(int portalLayer) {
        // Fills every missing layer up to the requested one. For example, a request for layer 2 on
        // an empty list creates layers 0, 1 and 2, and the index in each label matches its
        // position.
        while (NESTED_SLOTS.size() <= portalLayer) {
            NESTED_SLOTS.add(createSlot("portal layer " + NESTED_SLOTS.size()));
        }
        return NESTED_SLOTS.get(portalLayer);
    }

    public static FeatureRenderDispatcher getAuxiliaryDispatcher() {
        // Created on the first call and then kept until cleanUp.
        if (auxiliarySlot == null) {
            auxiliarySlot = createSlot("auxiliary");
        }
        return auxiliarySlot.dispatcher();
    }

    public static void cleanUp() {
        NESTED_SLOTS.forEach(FeatureRenderHelper::closeSlot);
        // Clearing after closing means a later getNestedSlot builds fresh slots and never returns
        // closed ones.
        NESTED_SLOTS.clear();
        if (auxiliarySlot != null) {
            closeSlot(auxiliarySlot);
            auxiliarySlot = null;
        }
    }

    private static void closeSlot(Slot slot) {
        slot.dispatcher().close();
        slot.stagedVertexBuffer().close();
    }

    // renders into the main render target
    public static void renderAllFeaturesNow(
        FeatureRenderDispatcher dispatcher,
        SubmitNodeStorage storage
    ) {
        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        try (FeatureRenderDispatcher.PreparedFrame frame = dispatcher.prepareFrame(storage)) {
            // An empty frame returns before any render pass is opened, so nothing is encoded. The
            // frame is still closed by the try block.
            if (frame.isEmpty()) {
                return;
            }
            // No clear values are passed, so features are drawn over the target's existing colour
            // and depth.
            try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Immersive Portals features",
                target.getColorTextureView(), Optional.empty(),
                target.getDepthTextureView(), OptionalDouble.empty()
            )) {
                RenderSystem.bindDefaultUniforms(renderPass);
                FeatureRenderDispatcher.renderAllFeatures(renderPass, frame);
            }
        }
    }
}
