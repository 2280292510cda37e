/*
 * Lets a feature render dispatcher be given its own staged vertex buffer.
 */
package velretix.imm_ptl.core.compat.mixin.client;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.ducks.IEFeatureRenderDispatcher;

/**
 * Mixing in IEFeatureRenderDispatcher lets callers cast a dispatcher to that interface and give it
 * a different staged vertex buffer.
 */
@Mixin(value = FeatureRenderDispatcher.class, remap = false)
public class MixinFeatureRenderDispatcher implements IEFeatureRenderDispatcher {
    @Shadow
    private StagedVertexBuffer stagedVertexBuffer;
    
    @Override
    public void ip_setStagedVertexBuffer(StagedVertexBuffer stagedVertexBuffer) {
        // Only the reference is replaced; nothing here closes or releases the buffer that was
        // there before.
        this.stagedVertexBuffer = stagedVertexBuffer;
    }
}
