// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.backend.api.GpuDeviceBackend;
import com.mojang.renderpearl.frontend.FrontendCommandEncoder;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class GpuDevice {
    public record Limits(int minUniformOffsetAlignment) {
    }

    public record DeviceInfo(String backendName, Limits limits) {
    }

    private final @Nullable GpuDeviceBackend backend;
    private final DeviceInfo deviceInfo;

    public GpuDevice(@Nullable GpuDeviceBackend backend, DeviceInfo deviceInfo) {
        this.backend = backend;
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() { return deviceInfo; }

    // The contents are copied, as an upload would.
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocateDirect(data.remaining()).order(data.order());
        copy.put(data.duplicate()).flip();
        return new GpuBuffer(copy);
    }

    public CommandEncoder createCommandEncoder() { return new FrontendCommandEncoder(null); }
}
