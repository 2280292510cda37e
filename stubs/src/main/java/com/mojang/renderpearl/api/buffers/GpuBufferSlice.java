// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
