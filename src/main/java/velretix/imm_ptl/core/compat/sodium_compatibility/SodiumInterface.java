/*
 * State shared with Sodium's world renderer: the frustum culler built for the camera of the
 * latest terrain setup.
 */
package velretix.imm_ptl.core.compat.sodium_compatibility;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.render.FrustumCuller;

public class SodiumInterface {
    // null until Sodium's first terrain setup
    @Nullable
    public static FrustumCuller frustumCuller = null;
}
