// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.vulkan;

import com.mojang.renderpearl.backend.api.GpuDeviceBackend;

import org.lwjgl.vulkan.VkDevice;

public class VulkanDevice implements GpuDeviceBackend {
    private final VkDevice vkDevice;

    public VulkanDevice(VkDevice vkDevice) { this.vkDevice = vkDevice; }

    public VkDevice vkDevice() { return vkDevice; }
}
