// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

public interface CommandEncoder {
    RenderPass createRenderPass(
        Supplier<String> label, GpuTextureView colorTexture, Optional<Vector4fc> clearColor,
        @Nullable GpuTextureView depthTexture, OptionalDouble clearDepth
    );
}
