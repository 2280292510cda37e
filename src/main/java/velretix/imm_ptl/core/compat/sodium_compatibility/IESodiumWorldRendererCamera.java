/*
 * Hooks that swap a portal's Sodium camera state and redo chunk preparation.
 */
package velretix.imm_ptl.core.compat.sodium_compatibility;

public interface IESodiumWorldRendererCamera {
    void ip_swapCameraState(SodiumRenderingContext portalContext);
    
    void ip_redoChunkRenderingPreparation();
}
