/*
 * General client hooks: renderers for the portal and loading indicator entities, portal light
 * propagation, the feature render slots, and the client tick, which posts the post-client-tick
 * event and, as the stand-in host draws no frames of its own, also counts as a rendered frame.
 */
package velretix.imm_ptl.peripheral;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import velretix.imm_ptl.core.IPGlobal;
import velretix.imm_ptl.core.portal.LoadingIndicatorEntity;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.FeatureRenderHelper;
import velretix.imm_ptl.core.render.LoadingIndicatorRenderer;
import velretix.imm_ptl.core.render.PortalEntityRenderer;
import velretix.imm_ptl.core.render.PortalLightPropagation;
import velretix.imm_ptl.core.render.context_management.RenderStates;
import velretix.q_misc_util.event.IPEventBus;

public class IPOuterClientMisc {
    public static void initClient() {
        EntityRendererRegistry.register(Portal.ENTITY_TYPE, PortalEntityRenderer::new);
        EntityRendererRegistry.register(LoadingIndicatorEntity.ENTITY_TYPE, LoadingIndicatorRenderer::new);
        PortalLightPropagation.init();
        FeatureRenderHelper.init();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            IPEventBus.BUS.post(new IPGlobal.PostClientTickEvent());
            RenderStates.onFrameStart();
            FeatureRenderHelper.onFlipFrame();
        });
    }
}
