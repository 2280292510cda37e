// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

/** The frame being drawn: its pose stack and its buffers. */
public record WorldRenderContext(PoseStack matrices, MultiBufferSource consumers) {
}
