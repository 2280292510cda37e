/*
 * Routes stencil clears and viewport changes to the backend behind a texture or render pass. GL
 * textures go to GlStencilSupport. For Vulkan textures, the clear is recorded into the Vulkan
 * command buffer of a newly created command encoder. Viewports go to a suspendable pass, to a
 * Vulkan pass's command buffer, or to GL.
 */
package velretix.imm_ptl.core.render.stencil;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.backend.api.RenderPassBackend;
import com.mojang.renderpearl.backend.opengl.GlStateManager;
import com.mojang.renderpearl.backend.opengl.GlTexture;
import com.mojang.renderpearl.backend.vulkan.VulkanCommandEncoder;
import com.mojang.renderpearl.backend.vulkan.VulkanGpuTexture;
import com.mojang.renderpearl.frontend.FrontendCommandEncoder;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkCommandBuffer;

import velretix.imm_ptl.core.mixin.client.render.stencil.IEFrontendRenderPass;
import velretix.imm_ptl.core.mixin.client.render.stencil.IEVulkanCommandEncoder;
import velretix.imm_ptl.core.mixin.client.render.stencil.IEVulkanRenderPass;
import velretix.imm_ptl.core.render.SuspendableRenderPass;

/**
 * Backend-neutral entry point of the stencil support, dispatching to the OpenGL or Vulkan
 * implementation.
 */
public class StencilSupport {
    /**
     * Clear the stencil of the GPU texture to the designated value.
     *
     * @param texture A texture created with a stencil format, throws otherwise
     */
    public static void clearStencil(GpuTexture texture, int value) {
        // The format is checked before any dispatch. A texture without a stencil aspect, such as a
        // depth-only one, gets an IllegalArgumentException.
        if (!texture.getFormat().hasStencilAspect()) {
            throw new IllegalArgumentException("The texture has no stencil: " + texture.getLabel());
        }
        // A texture that is neither a GL nor a Vulkan texture passes the check but is left
        // unchanged.
        if (texture instanceof GlTexture glTexture) {
            GlStencilSupport.clearStencil(glTexture.glId(), value);
        } else if (texture instanceof VulkanGpuTexture vulkanTexture) {
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            // The clear is recorded only when the encoder is a frontend wrapping a Vulkan backend;
            // with any other encoder nothing is recorded.
            if (encoder instanceof FrontendCommandEncoder frontendEncoder
                && frontendEncoder.backend() instanceof VulkanCommandEncoder vulkanEncoder) {
                VkCommandBuffer commandBuffer =
                    ((IEVulkanCommandEncoder) vulkanEncoder).ip_commandBuffer();
                // Every mip level of the image is cleared, and the image is expected to be in the
                // general layout.
                VulkanStencilSupport.clearStencil(
                    commandBuffer, vulkanTexture.vkImage(), texture.getMipLevels(), value
                );
                // A memory barrier is recorded in the same command buffer right after the clear,
                // ahead of any commands added later.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    VulkanCommandEncoder.memoryBarrier(commandBuffer, stack);
                }
            }
        }
    }

    /**
     * Set the viewport of the render pass.
     */
    public static void setViewport(RenderPass renderPass, int x, int y, int width, int height) {
        // The suspendable case is checked first, so it wins even for a pass that is also a
        // frontend pass.
        if (renderPass instanceof SuspendableRenderPass suspendableRenderPass) {
            suspendableRenderPass.setViewport(x, y, width, height);
        } else if (renderPass instanceof IEFrontendRenderPass frontendRenderPass) {
            RenderPassBackend backend = frontendRenderPass.ip_getBackend();
            // On the Vulkan backend, the viewport becomes a command in the pass's command buffer.
            // Any other backend sets the GL viewport immediately. A pass of neither kind is left
            // unchanged.
            if (backend instanceof IEVulkanRenderPass vulkanRenderPass) {
                VulkanStencilSupport.setViewport(
                    vulkanRenderPass.ip_commandBuffer(), x, y, width, height
                );
            } else {
                GlStateManager._viewport(x, y, width, height);
            }
        }
    }
}
