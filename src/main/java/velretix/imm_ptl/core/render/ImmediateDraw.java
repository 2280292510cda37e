/*
 * Builds meshes into one lazily allocated byte buffer and draws each one in its own render pass.
 */
package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

/**
 * An immediate drawing helper.
 * Each draw uploads the mesh into a temporary vertex buffer, uses a sequential
 * index buffer and opens its own render pass.
 */
public class ImmediateDraw {
    private static final int BUFFER_SIZE = 786432;
    @Nullable
    private static ByteBufferBuilder byteBufferBuilder = null;

    public static BufferBuilder begin(
        PrimitiveTopology primitiveTopology,
        VertexFormat format
    ) {
        RenderSystem.assertOnRenderThread();
        if (byteBufferBuilder == null) {
            byteBufferBuilder = new ByteBufferBuilder(BUFFER_SIZE);
        }
        return new BufferBuilder(byteBufferBuilder, primitiveTopology, format);
    }

    public static void draw(
        MeshData mesh,
        RenderPipeline pipeline,
        String label,
        GpuTextureView colorTexture,
        @Nullable GpuTextureView depthTexture,
        Consumer<RenderPass> setup
    ) {
        // Convenience overload that passes no clear values, so the existing colour and depth
        // contents are kept.
        draw(
            mesh, pipeline, label, colorTexture, Optional.empty(),
            depthTexture, OptionalDouble.empty(), setup
        );
    }

    public static void draw(
        MeshData mesh,
        RenderPipeline pipeline,
        String label,
        GpuTextureView colorTexture,
        Optional<Vector4fc> clearColor,
        @Nullable GpuTextureView depthTexture,
        OptionalDouble clearDepth,
        Consumer<RenderPass> setup
    ) {
        // try-with-resources closes the mesh on every path, including the early return for a mesh
        // with no indices.
        try (mesh) {
            MeshData.DrawState drawState = mesh.drawState();
            if (drawState.indexCount() == 0) {
                return;
            }
            // usage 32: vertex buffer
            try (GpuBuffer vertexBuffer = RenderSystem.getDevice().createBuffer(
                () -> "Immersive Portals " + label, 32, mesh.vertexBuffer()
            )) {
                // The sequential index buffer is obtained for the mesh's topology and sized to its
                // index count. It is not closed here, unlike the per-draw vertex buffer.
                RenderSystem.AutoStorageIndexBuffer autoIndices = RenderSystem.getSequentialBuffer(drawState.primitiveTopology());
                GpuBuffer indexBuffer = autoIndices.getBuffer(drawState.indexCount());
                try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "Immersive Portals " + label,
                    colorTexture, clearColor,
                    depthTexture, clearDepth
                )) {
                    renderPass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
                    RenderSystem.bindDefaultUniforms(renderPass);
                    // The setup callback runs after the pipeline and default uniforms are bound,
                    // so it can bind further uniforms or state, and before the vertex and index
                    // buffers are set.
                    setup.accept(renderPass);
                    renderPass.setVertexBuffer(0, vertexBuffer.slice());
                    renderPass.setIndexBuffer(indexBuffer, autoIndices.type());
                    // One instance is drawn, with zero first index, base vertex and first
                    // instance, using every index in the mesh.
                    renderPass.drawIndexed(
                        drawState.indexCount(), 1,
                        0, 0, 0
                    );
                }
            }
        }
    }
}
