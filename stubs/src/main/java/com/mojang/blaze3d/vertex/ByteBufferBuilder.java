// Stand-in for the host game's render system (host game): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) { buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder()); }

    // Hands out a cleared buffer of at least the size, growing when needed.
    ByteBuffer reserve(int size) {
        if (buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(Math.max(size, buffer.capacity() * 2)).order(ByteOrder.nativeOrder());
        }
        return buffer.clear();
    }
}
