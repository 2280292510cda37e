// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.frontend;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.GpuQueryPool;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.backend.api.RenderPassBackend;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.PointerBuffer;

// Keeps the state set on it and counts draws; nothing is drawn.
public class FrontendRenderPass implements RenderPass {
    private final @Nullable RenderPassBackend backend;
    public final String label;
    public final GpuTextureView colorTexture;
    public final @Nullable GpuTextureView depthTexture;
    public @Nullable CompiledRenderPipeline pipeline;
    public final Map<String, Object> uniforms = new HashMap<>();
    public final Map<Integer, GpuBufferSlice> vertexBuffers = new HashMap<>();
    public @Nullable GpuBuffer indexBuffer;
    public @Nullable IndexType indexType;
    public int @Nullable [] scissor;
    public @Nullable ByteBuffer pushConstants;
    public int debugGroupDepth;
    public int drawCount;
    public boolean closed;

    public FrontendRenderPass(@Nullable RenderPassBackend backend, String label, GpuTextureView colorTexture, @Nullable GpuTextureView depthTexture) {
        this.backend = backend;
        this.label = label;
        this.colorTexture = colorTexture;
        this.depthTexture = depthTexture;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("The render pass is closed: " + label);
    }

    @Override public void pushDebugGroup(Supplier<String> label) { checkOpen(); debugGroupDepth++; }
    @Override public void popDebugGroup() { checkOpen(); debugGroupDepth--; }
    @Override public void writeTimestamp(GpuQueryPool pool, int index) { checkOpen(); }
    @Override public void setPipeline(CompiledRenderPipeline pipeline) { checkOpen(); this.pipeline = pipeline; }
    @Override public void setUniform(String name, @Nullable GpuTextureView textureView, @Nullable GpuSampler sampler) { checkOpen(); uniforms.put(name, textureView); }
    @Override public void setUniform(String name, GpuBuffer value) { checkOpen(); uniforms.put(name, value); }
    @Override public void setUniform(String name, GpuBufferSlice value) { checkOpen(); uniforms.put(name, value); }
    @Override public void pushConstants(ByteBuffer value) { checkOpen(); pushConstants = value; }
    @Override public void enableScissor(int x, int y, int width, int height) { checkOpen(); scissor = new int[]{x, y, width, height}; }
    @Override public void disableScissor() { checkOpen(); scissor = null; }
    @Override public void setVertexBuffer(int slot, @Nullable GpuBufferSlice vertexBuffer) { checkOpen(); vertexBuffers.put(slot, vertexBuffer); }
    @Override public void setIndexBuffer(GpuBuffer indexBuffer, IndexType indexType) { checkOpen(); this.indexBuffer = indexBuffer; this.indexType = indexType; }
    @Override public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int vertexOffset, int firstInstance) { checkOpen(); drawCount++; }
    @Override public void multiDrawIndexed(IntBuffer drawParameters, int instanceCount, int firstInstance, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public void multiDrawIndexed(PointerBuffer firstIndexOffsets, IntBuffer indexCounts, IntBuffer vertexOffsets, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public void drawIndexedIndirect(GpuBufferSlice commands, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public <T> void drawMultipleIndexed(Collection<Draw<T>> draws, @Nullable GpuBuffer defaultIndexBuffer, @Nullable IndexType defaultIndexType, Collection<String> dynamicUniforms, T uniformArgument) { checkOpen(); drawCount += draws.size(); }
    @Override public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) { checkOpen(); drawCount++; }
    @Override public void multiDraw(IntBuffer drawParameters, int instanceCount, int firstInstance, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public void multiDraw(IntBuffer firstVertices, IntBuffer vertexCounts, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public void drawIndirect(GpuBufferSlice commands, int drawCount) { checkOpen(); this.drawCount += drawCount; }
    @Override public void close() { closed = true; }
}
