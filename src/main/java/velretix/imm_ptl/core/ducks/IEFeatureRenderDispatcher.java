/*
 * Accessor interface that gives a feature render dispatcher its own staged vertex buffer.
 */
package velretix.imm_ptl.core.ducks;

import net.minecraft.client.renderer.StagedVertexBuffer;

public interface IEFeatureRenderDispatcher {
    void ip_setStagedVertexBuffer(StagedVertexBuffer stagedVertexBuffer);
}
