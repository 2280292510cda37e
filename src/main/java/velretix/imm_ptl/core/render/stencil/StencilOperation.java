/*
 * Backend-neutral stencil operations, each mapped to GL and Vulkan constants.
 */
package velretix.imm_ptl.core.render.stencil;

public enum StencilOperation {
    KEEP, ZERO, REPLACE, INCR, DECR, INVERT, INCR_WRAP, DECR_WRAP
}
