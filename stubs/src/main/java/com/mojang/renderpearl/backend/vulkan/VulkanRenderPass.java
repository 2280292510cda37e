// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.vulkan;

import com.mojang.renderpearl.backend.api.RenderPassBackend;

import org.lwjgl.vulkan.VkCommandBuffer;

public class VulkanRenderPass implements RenderPassBackend {
    private final VkCommandBuffer commandBuffer;

    public VulkanRenderPass(VkCommandBuffer commandBuffer) { this.commandBuffer = commandBuffer; }
}
