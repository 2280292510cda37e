/*
 * Client helpers.
 */
package velretix.imm_ptl.core;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class CHelper {
    // The camera is at the local player's eye.
    public static Vec3 getCurrentCameraPos() {
        Minecraft client = Minecraft.getInstance();
        return client.player == null ? Vec3.ZERO : client.player.getEyePosition(1);
    }
}
