// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM(false), D32_FLOAT(false), D32_FLOAT_S8_UINT(true);

    private final boolean stencil;

    GpuFormat(boolean stencil) { this.stencil = stencil; }

    public boolean hasStencilAspect() { return stencil; }
}
