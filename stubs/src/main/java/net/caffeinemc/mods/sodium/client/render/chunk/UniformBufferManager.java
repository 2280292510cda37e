// Stand-in for Sodium (other mod): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.jetbrains.annotations.Nullable;

public class UniformBufferManager {
    private @Nullable GpuBufferSlice uniformData;
    private boolean hasUpdatedThisFrame;

    public @Nullable GpuBufferSlice getUniformData() { return uniformData; }
    public boolean hasUpdatedThisFrame() { return hasUpdatedThisFrame; }

    public void update(GpuBufferSlice data) {
        uniformData = data;
        hasUpdatedThisFrame = true;
    }

    public void endFrame() { hasUpdatedThisFrame = false; }
}
