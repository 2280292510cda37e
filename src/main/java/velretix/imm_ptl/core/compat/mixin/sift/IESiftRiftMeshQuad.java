/*
 * Mixin accessor for the nested RiftMesh$Quad class, targeted by its name string, exposing its
 * points array, mode and alpha for reading.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "mielon.thesift.client.entity.RiftMesh$Quad", remap = false)
public interface IESiftRiftMeshQuad {
    @Accessor("points")
    float[][] ip_getPoints();
    
    @Accessor("mode")
    int ip_getMode();
    
    @Accessor("alpha")
    int ip_getAlpha();
}
