// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.frontend;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.backend.api.CommandEncoderBackend;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

public class FrontendCommandEncoder implements CommandEncoder {
    private final @Nullable CommandEncoderBackend backend;

    public FrontendCommandEncoder(@Nullable CommandEncoderBackend backend) { this.backend = backend; }

    public @Nullable CommandEncoderBackend backend() { return backend; }

    @Override
    public RenderPass createRenderPass(
        Supplier<String> label, GpuTextureView colorTexture, Optional<Vector4fc> clearColor,
        @Nullable GpuTextureView depthTexture, OptionalDouble clearDepth
    ) {
        return new FrontendRenderPass(null, label.get(), colorTexture, depthTexture);
    }
}
