/*
 * Accessor interface that returns a GPU device's backend object.
 */
package velretix.imm_ptl.core.ducks;

import com.mojang.renderpearl.backend.api.GpuDeviceBackend;

public interface IEGpuDevice {
    GpuDeviceBackend ip_getBackend();
}
