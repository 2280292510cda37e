// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
    public boolean isClosed() { return texture.isClosed(); }
}
