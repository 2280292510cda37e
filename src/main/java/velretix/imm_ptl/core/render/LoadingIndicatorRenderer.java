/*
 * Renderer for loading indicator entities that draws no model of its own. It creates a bare
 * base-class render state and hands every submit call straight to the base EntityRenderer, so
 * whatever this entity shows comes only from the shared base behaviour.
 */
package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.jetbrains.annotations.NotNull;

import velretix.imm_ptl.core.portal.LoadingIndicatorEntity;

public class LoadingIndicatorRenderer
    extends EntityRenderer<LoadingIndicatorEntity, EntityRenderState> {
    
    public LoadingIndicatorRenderer(
        EntityRendererProvider.Context context
    ) {
        super(context);
    }
    
    @Override
    public @NotNull EntityRenderState createRenderState() {
        // Plain state with no extra fields, because submit reads nothing beyond what the base
        // class fills in.
        return new EntityRenderState();
    }
    
    @Override
    public void submit(
        final @NotNull EntityRenderState renderState,
        final @NotNull PoseStack poseStack,
        final @NotNull SubmitNodeCollector submitNodeCollector,
        final @NotNull CameraRenderState camera
    ) {
        super.submit(renderState, poseStack, submitNodeCollector, camera);
    }
}
