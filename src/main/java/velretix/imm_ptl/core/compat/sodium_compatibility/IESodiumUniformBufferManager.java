/*
 * Hook that exchanges Sodium's chunk uniform state with the one held in a SodiumRenderingContext.
 */
package velretix.imm_ptl.core.compat.sodium_compatibility;

public interface IESodiumUniformBufferManager {
    void ip_swapUniformState(SodiumRenderingContext context);
}
