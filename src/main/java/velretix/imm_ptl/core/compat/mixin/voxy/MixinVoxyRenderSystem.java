/*
 * Brackets Voxy's opaque pass with portal state changes. On entry it pauses GL clip distances,
 * readies stencil state for an external renderer and reports the viewport for diagnostics; on
 * return it resyncs stencil state and resumes clipping.
 */
package velretix.imm_ptl.core.compat.mixin.voxy;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.Viewport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.IPVoxyDiagnostics;
import velretix.imm_ptl.core.render.FrontClipping;
import velretix.imm_ptl.core.render.stencil.GlStencilSupport;

@Mixin(value = VoxyRenderSystem.class, remap = false)
public class MixinVoxyRenderSystem {
	@Inject(method = "renderOpaque", at = @At("HEAD"))
	private void ip_onRenderOpaqueBegin(
		Viewport<?> viewport,
		int sourceDepthTexture,
		int sourceColourTexture,
		CallbackInfo ci
	) {
		FrontClipping.pauseGlClipDistance();
		GlStencilSupport.prepareForExternalRenderer();
		IPVoxyDiagnostics.onRenderOpaque(this, viewport);
	}

	@Inject(method = "renderOpaque", at = @At("RETURN"))
	private void ip_onRenderOpaqueEnd(
		Viewport<?> viewport,
		int sourceDepthTexture,
		int sourceColourTexture,
		CallbackInfo ci
	) {
		// The steps undo the entry steps in reverse order, so clipping resumes only after stencil
		// state has been resynced.
		GlStencilSupport.resyncGlState();
		FrontClipping.resumeGlClipDistance();
	}
}
