// Stand-in for the host game's render system (host game): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    public record DrawState(int vertexCount, int indexCount, PrimitiveTopology primitiveTopology) {
    }

    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;
    private boolean closed;

    public MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() { return vertexBuffer; }
    public DrawState drawState() { return drawState; }
    public boolean isClosed() { return closed; }
    /**
     * Only sets the flag. The game's close also releases the mesh's vertex and index buffers.
     */
    @Override public void close() { closed = true; }
}
