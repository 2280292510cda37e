/*
 * Accessor interface that returns the backend pass behind a frontend render pass.
 */
package velretix.imm_ptl.core.mixin.client.render.stencil;

import com.mojang.renderpearl.backend.api.RenderPassBackend;

public interface IEFrontendRenderPass {
    RenderPassBackend ip_getBackend();
}
