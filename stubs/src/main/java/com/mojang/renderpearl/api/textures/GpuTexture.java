// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int mipLevels;
    private boolean closed;

    public GpuTexture(String label, GpuFormat format, int mipLevels) {
        this.label = label;
        this.format = format;
        this.mipLevels = mipLevels;
    }

    public String getLabel() { return label; }
    public GpuFormat getFormat() { return format; }
    public int getMipLevels() { return mipLevels; }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
