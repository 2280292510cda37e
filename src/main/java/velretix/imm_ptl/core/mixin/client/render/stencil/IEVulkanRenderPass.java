/*
 * Accessor interface that returns the Vulkan command buffer a render pass records into.
 */
package velretix.imm_ptl.core.mixin.client.render.stencil;

import org.lwjgl.vulkan.VkCommandBuffer;

public interface IEVulkanRenderPass {
    VkCommandBuffer ip_commandBuffer();
}
