// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** A frame's buffers, one per render type; endBatch draws them (the stand-in keeps each type's vertex count). */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder byteBufferBuilder = new ByteBufferBuilder(786432);
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private final Map<RenderType, Integer> lastBatch = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return builders.computeIfAbsent(renderType, t -> new BufferBuilder(byteBufferBuilder, PrimitiveTopology.LINES, new VertexFormat(28)));
        }

        public void endBatch() {
            lastBatch.clear();
            builders.forEach((type, builder) -> {
                try (MeshData mesh = builder.build()) {
                    if (mesh != null) lastBatch.put(type, mesh.drawState().vertexCount());
                }
            });
            builders.clear();
        }

        /** What the last endBatch drew: vertex count by render type. */
        public Map<RenderType, Integer> lastBatch() { return lastBatch; }
    }
}
