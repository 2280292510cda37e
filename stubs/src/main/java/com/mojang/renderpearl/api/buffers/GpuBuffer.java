// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(ByteBuffer data) { this.data = data; }

    public ByteBuffer data() { return data; }
    public long size() { return data.capacity(); }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size()); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
