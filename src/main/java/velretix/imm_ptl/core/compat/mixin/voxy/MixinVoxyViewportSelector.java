/*
 * Rewrites the result of Voxy's getViewport after the original has chosen it, swapping the default
 * viewport for a per-layer one.
 */
package velretix.imm_ptl.core.compat.mixin.voxy;

import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.compat.IPVoxyCompat;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

// During portal rendering, each portal layer gets its own voxy viewport instead of the default one.
@Mixin(value = ViewportSelector.class, remap = false)
public abstract class MixinVoxyViewportSelector {
	@Shadow
	@Final
	private Viewport defaultViewport;

	@Shadow
	protected abstract Viewport getOrCreate(Object key);

	@Inject(method = "getViewport", at = @At("RETURN"), cancellable = true)
	private void ip_onGetViewport(CallbackInfoReturnable<Viewport> cir) {
		// Only a result equal to the default viewport is replaced, so any other viewport passes
		// through unchanged; the feature flag and active portal rendering are both required.
		if (IPVoxyCompat.portalLayerViewports
			&& cir.getReturnValue() == defaultViewport
			&& PortalRendering.isRendering()) {
			// The key comes from the current portal layer, so lookups made while rendering the
			// same layer use the same key.
			cir.setReturnValue(getOrCreate(IPVoxyCompat.getViewportKey(PortalRendering.getPortalLayer())));
		}
	}
}
