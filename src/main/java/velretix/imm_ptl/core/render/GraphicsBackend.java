/*
 * Reports which GPU backend the render system runs on and a device limit, and holds two Vulkan
 * feature flags.
 */
package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;

public class GraphicsBackend {
    private static Boolean isVulkan = null;

    public static boolean isVulkan() {
        // The result is cached only once a device exists. Before that, the method returns false
        // without caching, so later calls check again.
        if (isVulkan == null) {
            GpuDevice device = RenderSystem.tryGetDevice();
            if (device == null) {
                return false;
            }
            isVulkan = "Vulkan".equalsIgnoreCase(device.getDeviceInfo().backendName());
        }
        return isVulkan;
    }

    public static boolean isOpenGL() {
        // Also false while no device exists, so both checks can be false at once.
        return !isVulkan() && RenderSystem.tryGetDevice() != null;
    }

    public static int getUniformOffsetAlignment() {
        return RenderSystem.getDevice().getDeviceInfo().limits().minUniformOffsetAlignment();
    }

    public static boolean vulkanClipDistanceEnabled = false;

    public static boolean vulkanDepthClampEnabled = false;
}
