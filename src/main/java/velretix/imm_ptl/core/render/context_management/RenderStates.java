/*
 * Per-frame render state: when the frame started, its partial tick, a frame counter and the
 * projection matrices of the main pass and of the portal view.
 */
package velretix.imm_ptl.core.render.context_management;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class RenderStates {
    public static long renderStartNanoTime = System.nanoTime();
    public static long renderFrameCounter = 0;
    // the host renders at tick boundaries, so the current positions are drawn
    public static float partialTick = 1;
    
    @Nullable
    public static Matrix4f basicProjectionMatrix = null;
    @Nullable
    public static Matrix4f portalViewProjectionMatrix = null;
    
    public static float getPartialTick() {
        return partialTick;
    }
    
    // Falls back to the main pass projection before a portal view projection is set.
    public static @Nullable Matrix4f getPortalViewProjectionMatrix() {
        return portalViewProjectionMatrix != null ? portalViewProjectionMatrix : basicProjectionMatrix;
    }
    
    // Called once per frame, before anything reads the frame's time.
    public static void onFrameStart() {
        renderStartNanoTime = System.nanoTime();
        renderFrameCounter++;
    }
}
