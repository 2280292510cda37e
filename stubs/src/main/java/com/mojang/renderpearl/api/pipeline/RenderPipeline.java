// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.api.pipeline;

import org.jetbrains.annotations.Nullable;

public class RenderPipeline {
    private final String location;
    private final @Nullable DepthStencilState depthStencilState;

    public RenderPipeline(String location, @Nullable DepthStencilState depthStencilState) {
        this.location = location;
        this.depthStencilState = depthStencilState;
    }

    public String getLocation() { return location; }
    public @Nullable DepthStencilState getDepthStencilState() { return depthStencilState; }
}
