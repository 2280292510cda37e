package velretix.imm_ptl.core.render;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Before a fatal error screen is shown, hides the game window and shows the
 * released early loading window instead, if one has been released.
 */
public class EarlyWindowHandoff {

    // The released early window handle. 0 means none has been released.
    public static long releasedEarlyWindow = 0;

    public static void beforeFatalErrorScreen() {
        // With no released early window there is nothing to show, so the game window is also left
        // visible.
        if (releasedEarlyWindow == 0) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // The client or its window can be absent this early; hiding is then skipped, but the early
        // window is still shown.
        if (client != null && client.getWindow() != null) {
            GLFW.glfwHideWindow(client.getWindow().handle());
        }
        // replace the size callback with a no-op
        GLFW.glfwSetWindowSizeCallback(releasedEarlyWindow, (w, cw, ch) -> {});
        GLFW.glfwShowWindow(releasedEarlyWindow);
    }

}
