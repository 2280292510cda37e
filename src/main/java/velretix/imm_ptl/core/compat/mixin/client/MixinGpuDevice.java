/*
 * Exposes the backend object behind a GPU device.
 */
package velretix.imm_ptl.core.compat.mixin.client;

import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.backend.api.GpuDeviceBackend;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import velretix.imm_ptl.core.ducks.IEGpuDevice;

/**
 * Casting any GpuDevice to IEGpuDevice gives access to its backend through this accessor.
 */
@Mixin(value = GpuDevice.class, remap = false)
public class MixinGpuDevice implements IEGpuDevice {
    @Shadow
    @Final
    private GpuDeviceBackend backend;
    
    @Override
    public GpuDeviceBackend ip_getBackend() {
        // Returns the device's own backend field; no copy is made here.
        return backend;
    }
}
