// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core;

import me.cortex.voxy.client.core.gl.GlFramebuffer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

public abstract class AbstractRenderPipeline {
    protected final GlFramebuffer framebuffer;

    protected AbstractRenderPipeline(GlFramebuffer framebuffer) { this.framebuffer = framebuffer; }

    public void runPipeline(int depthTexture) {
        framebuffer.bind(GL30C.GL_DEPTH_ATTACHMENT, depthTexture);
    }

    // Needs a GL context.
    public static void transformBlitDepth() {
        GL11C.glDisable(GL11C.GL_STENCIL_TEST);
    }
}
