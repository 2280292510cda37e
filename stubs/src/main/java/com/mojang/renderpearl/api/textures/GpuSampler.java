// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.textures;

public class GpuSampler implements AutoCloseable {
    private boolean closed;

    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
