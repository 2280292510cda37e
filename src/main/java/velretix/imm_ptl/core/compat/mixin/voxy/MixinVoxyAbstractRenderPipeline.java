/*
 * Patches Voxy's render pipeline so its framebuffer can carry a stencil attachment and its depth
 * composite can be kept inside the portal area. Each patch wraps only the first matching call
 * (ordinal 0) in its target method.
 */
package velretix.imm_ptl.core.compat.mixin.voxy;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import me.cortex.voxy.client.core.AbstractRenderPipeline;
import me.cortex.voxy.client.core.gl.GlFramebuffer;

import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL45C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import velretix.imm_ptl.core.compat.IPVoxyCompat;
import velretix.imm_ptl.core.render.stencil.GlStencilSupport;

@Mixin(value = AbstractRenderPipeline.class, remap = false)
public class MixinVoxyAbstractRenderPipeline {

	// After the first framebuffer bind in runPipeline, also attach the texture as the stencil
	// attachment of voxy's framebuffer if it has stencil, otherwise detach the stencil attachment.
	@WrapOperation(
		method = "runPipeline",
		at = @At(
			value = "INVOKE",
			target = "Lme/cortex/voxy/client/core/gl/GlFramebuffer;bind(II)Lme/cortex/voxy/client/core/gl/GlFramebuffer;",
			ordinal = 0
		)
	)
	private GlFramebuffer ip_attachStencil(
		GlFramebuffer framebuffer, int attachment, int texture,
		Operation<GlFramebuffer> original
	) {
		// The original bind runs first, so the stencil change is applied after Voxy has set its
		// own attachment.
		GlFramebuffer result = original.call(framebuffer, attachment, texture);
		// Attaching texture 0 removes any stencil attachment left from an earlier call, so a
		// texture without stencil is not paired with a stale one.
		GL45C.glNamedFramebufferTexture(
			framebuffer.id, GL30C.GL_STENCIL_ATTACHMENT,
			GlStencilSupport.hasStencil(texture) ? texture : 0, 0
		);
		return result;
	}

	// Skip the first glDisable in transformBlitDepth when portal composite stencil is enabled
	// and the current stencil test could be applied, so the composite stays within the portal area.
	@WrapOperation(
		method = "transformBlitDepth",
		at = @At(
			value = "INVOKE",
			target = "Lorg/lwjgl/opengl/GL11C;glDisable(I)V",
			ordinal = 0
		)
	)
	private static void ip_limitCompositeToPortalArea(int cap, Operation<Void> original) {
		// The disable is skipped only when both conditions hold; because of short-circuiting,
		// applyCurrentTestReadOnly is evaluated only while portalCompositeStencil is on.
		if (!IPVoxyCompat.portalCompositeStencil || !GlStencilSupport.applyCurrentTestReadOnly()) {
			original.call(cap);
		}
	}
}
