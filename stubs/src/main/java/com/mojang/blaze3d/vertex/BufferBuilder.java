// Stand-in for the host game's render system (host game): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

// Keeps each vertex as position, colour (packed in a float's bits) and normal.
public class BufferBuilder implements VertexConsumer {
    private static final int FLOATS = 7;
    private final ByteBufferBuilder byteBufferBuilder;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private final FloatArrayList data = new FloatArrayList();

    public BufferBuilder(ByteBufferBuilder byteBufferBuilder, PrimitiveTopology topology, VertexFormat format) {
        this.byteBufferBuilder = byteBufferBuilder;
        this.topology = topology;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // The format is never read. Each vertex gets the same seven floats, defaulting to opaque
        // white and normal (0, 1, 0), while the game writes just the elements its VertexFormat
        // lists.
        data.addElements(data.size(), new float[]{x, y, z, Float.intBitsToFloat(-1), 0, 1, 0});
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        data.set(data.size() - 4, Float.intBitsToFloat(alpha << 24 | red << 16 | green << 8 | blue));
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        int i = data.size() - 3;
        data.set(i, x);
        data.set(i + 1, y);
        data.set(i + 2, z);
        return this;
    }

    public @Nullable MeshData build() {
        int vertexCount = data.size() / FLOATS;
        if (vertexCount == 0) {
            return null;
        }
        ByteBuffer buffer = byteBufferBuilder.reserve(data.size() * 4);
        for (int i = 0; i < data.size(); i++) {
            buffer.putFloat(data.getFloat(i));
        }
        int indexCount = topology == PrimitiveTopology.QUADS ? vertexCount / 4 * 6 : vertexCount;
        return new MeshData(buffer.flip(), new MeshData.DrawState(vertexCount, indexCount, topology));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
