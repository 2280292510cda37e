/*
 * A two-sided stencil test: the reference value and the read and write masks shared by both faces,
 * and each face's own operations and compare function.
 */
package velretix.imm_ptl.core.render.stencil;

public record StencilTest(
    int referenceValue,
    int readMask,
    int writeMask,
    StencilPerFaceTest front,
    StencilPerFaceTest back
) {
}
