/*
 * Mixin accessor exposing RiftMesh's surface field, typed as a list of Object.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import java.util.List;

import mielon.thesift.client.entity.RiftMesh;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RiftMesh.class, remap = false)
public interface IESiftRiftMesh {
    @Accessor("surface")
    List<Object> ip_getSurface();
}
