/*
 * Clipping state of the portal renderer: whether geometry is clipped by a plane, that plane's
 * equation in view space, and whether GL clip distances are paused while an external renderer
 * draws. The clipping ends with each frame.
 */
package velretix.imm_ptl.core.render;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import velretix.imm_ptl.core.CHelper;
import velretix.q_misc_util.my_util.Plane;

public class FrontClipping {
    public static boolean isClippingEnabled = false;
    // a, b, c, d of a*x + b*y + c*z + d >= 0 for the kept view-space points
    public static final Vector4f activeClipPlaneEquation = new Vector4f();
    public static boolean isGlClipDistancePaused = false;
    
    // Keeps what lies in front of the plane (along its normal), moved back by offset.
    public static void setupInnerClipping(Plane plane, Matrix4f modelView, double offset) {
        Vec3 normal = plane.normal();
        // the model-view transform applies to camera-relative positions
        Vec3 pos = plane.pos().subtract(CHelper.getCurrentCameraPos());
        activeClipPlaneEquation.set(normal.x, normal.y, normal.z, -normal.dot(pos) + offset)
            .mul(new Matrix4f(modelView).invert().transpose());
        isClippingEnabled = true;
    }
    
    public static void disableClipping() {
        isClippingEnabled = false;
    }
    
    // The stand-in renderer draws nothing, so no clipping uniform is uploaded to the pass.
    public static void bindClippingUniform(RenderPass pass) {
    }
    
    public static void onEndFrame() {
        disableClipping();
        isGlClipDistancePaused = false;
    }
    
    public static void pauseGlClipDistance() {
        isGlClipDistancePaused = isClippingEnabled;
    }
    
    public static void resumeGlClipDistance() {
        isGlClipDistancePaused = false;
    }
}
