/*
 * Gives the camera read and write access to its current and previous eye height.
 */
package velretix.imm_ptl.core.compat.mixin.client;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.ducks.IECamera;

@Mixin(value = Camera.class, remap = false)
public class MixinCamera implements IECamera {
    @Shadow
    private float eyeHeight;
    
    @Shadow
    private float eyeHeightOld;
    
    @Override
    public float ip_getCameraY() {
        return eyeHeight;
    }
    
    @Override
    public float ip_getLastCameraY() {
        return eyeHeightOld;
    }
    
    @Override
    public void ip_setCameraY(float cameraY, float lastCameraY) {
        // Both heights are set together because the camera interpolates between them; setting only
        // the current one would start the interpolation from the old height.
        eyeHeight = cameraY;
        eyeHeightOld = lastCameraY;
    }
}
