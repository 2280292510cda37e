// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

public class GlTexture extends GpuTexture {
    private final int glId;

    public GlTexture(String label, GpuFormat format, int mipLevels, int glId) {
        super(label, format, mipLevels);
        this.glId = glId;
    }

    public int glId() { return glId; }
}
