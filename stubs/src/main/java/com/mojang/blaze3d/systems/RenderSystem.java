// Stand-in for the host game's render system (host game): only the members this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RenderSystem {
    private static @Nullable GpuDevice device;
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();

    /**
     * Checks nothing here, while the game throws when this is called off the render thread.
     */
    public static void assertOnRenderThread() {
    }

    public static void setDevice(@Nullable GpuDevice newDevice) { device = newDevice; }

    public static @Nullable GpuDevice tryGetDevice() { return device; }

    // The stand-in device is made on first use.
    public static GpuDevice getDevice() {
        // The game throws IllegalStateException at this point instead of creating a device.
        if (device == null) {
            device = new GpuDevice(null, new GpuDevice.DeviceInfo("Stand-in", new GpuDevice.Limits(256)));
        }
        return device;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    /**
     * Binds nothing, unlike the game, which binds its default uniform buffers to the pass.
     */
    public static void bindDefaultUniforms(RenderPass renderPass) {
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return new AutoStorageIndexBuffer(topology);
    }

    // Index buffer of consecutive vertices; quads are split into two triangles each.
    public record AutoStorageIndexBuffer(PrimitiveTopology topology) {
        public GpuBuffer getBuffer(int indexCount) {
            ByteBuffer data = ByteBuffer.allocateDirect(indexCount * 4).order(ByteOrder.nativeOrder());
            for (int i = 0; i < indexCount; i++) {
                data.putInt(topology == PrimitiveTopology.QUADS ? i / 6 * 4 + new int[]{0, 1, 2, 2, 3, 0}[i % 6] : i);
            }
            return new GpuBuffer(data.flip());
        }

        public IndexType type() { return IndexType.INT; }
    }
}
