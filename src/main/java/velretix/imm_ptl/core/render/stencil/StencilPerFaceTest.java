package velretix.imm_ptl.core.render.stencil;

import com.mojang.renderpearl.api.pipeline.CompareOp;

/**
 * The stencil test operation of a single face.
 *
 * @param fail      Operation of a fragment that didn't pass this stencil test
 * @param depthFail Operation of a fragment that has passed this stencil test but failed the depth test
 * @param pass      Operation of a fragment that has passed both the stencil test and the depth test
 * @param compare   The stencil test function
 */
public record StencilPerFaceTest(
    StencilOperation fail,
    StencilOperation depthFail,
    StencilOperation pass,
    CompareOp compare
) {
}
