/*
 * Gives Sodium's uniform buffer manager a method that exchanges its uniform slice and its
 * updated-this-frame flag with those held in a SodiumRenderingContext.
 */
package velretix.imm_ptl.core.compat.mixin.sodium;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.compat.sodium_compatibility.IESodiumUniformBufferManager;
import velretix.imm_ptl.core.compat.sodium_compatibility.SodiumRenderingContext;

@Mixin(value = UniformBufferManager.class, remap = false)
public class MixinSodiumUniformBufferManager implements IESodiumUniformBufferManager {

    @Shadow
    private GpuBufferSlice uniformData;

    @Shadow
    private boolean hasUpdatedThisFrame;

    @Override
    public void ip_swapUniformState(SodiumRenderingContext context) {
        GpuBufferSlice dataTmp = this.uniformData;
        this.uniformData = context.uniformData;
        context.uniformData = dataTmp;

        // The flag is swapped together with the slice so that each state keeps its own update
        // status, and a second call with the same context restores both.
        boolean updatedTmp = this.hasUpdatedThisFrame;
        this.hasUpdatedThisFrame = context.uniformsUpdatedThisFrame;
        context.uniformsUpdatedThisFrame = updatedTmp;
    }
}
