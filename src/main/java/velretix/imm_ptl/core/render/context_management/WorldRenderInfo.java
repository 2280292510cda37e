/*
 * Tracks whether a world is being rendered: the world renderer raises renderingDepth while it
 * renders one (the main world or a world seen through a portal) and lowers it after.
 */
package velretix.imm_ptl.core.render.context_management;

public class WorldRenderInfo {
    public static int renderingDepth = 0;
    
    public static boolean isRendering() {
        return renderingDepth > 0;
    }
}
