// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.vulkan;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

public class VulkanGpuTexture extends GpuTexture {
    private final long vkImage;

    public VulkanGpuTexture(String label, GpuFormat format, int mipLevels, long vkImage) {
        super(label, format, mipLevels);
        this.vkImage = vkImage;
    }

    public long vkImage() { return vkImage; }
}
