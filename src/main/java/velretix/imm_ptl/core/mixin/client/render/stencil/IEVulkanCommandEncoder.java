/*
 * Accessor interface that returns the Vulkan command buffer a command encoder records into.
 */
package velretix.imm_ptl.core.mixin.client.render.stencil;

import org.lwjgl.vulkan.VkCommandBuffer;

public interface IEVulkanCommandEncoder {
    VkCommandBuffer ip_commandBuffer();
}
