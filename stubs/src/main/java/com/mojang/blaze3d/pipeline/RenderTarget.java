// Stand-in for the host game's render system (host game): only the members this mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public class RenderTarget {
    public final int width, height;
    private final GpuTextureView colorTextureView;
    private final @Nullable GpuTextureView depthTextureView;

    public RenderTarget(String label, int width, int height, boolean useDepth) {
        this.width = width;
        this.height = height;
        // The textures here carry no size, unlike the game's, which are created at the target's
        // width and height.
        colorTextureView = new GpuTextureView(new GpuTexture(label + " / Color", GpuFormat.RGBA8_UNORM, 1));
        depthTextureView = useDepth ? new GpuTextureView(new GpuTexture(label + " / Depth", GpuFormat.D32_FLOAT_S8_UINT, 1)) : null;
    }

    public GpuTextureView getColorTextureView() { return colorTextureView; }
    public @Nullable GpuTextureView getDepthTextureView() { return depthTextureView; }
}
