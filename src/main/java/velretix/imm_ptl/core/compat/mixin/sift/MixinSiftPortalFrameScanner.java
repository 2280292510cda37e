/*
 * Adjusts frame-scanning results as each scan returns. scan drops a found frame whose interior
 * already holds a gate portal, so callers see no frame there. scanForClosing, when it found
 * nothing, retries a non-closing scan on the X and then the Z axis. It returns the first frame
 * whose interior holds a gate portal, so such a frame can still be found for closing.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import java.util.Optional;

import mielon.thesift.portal.PortalFrameScanner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

@Mixin(value = PortalFrameScanner.class, remap = false)
public class MixinSiftPortalFrameScanner {
    
    /**
     * Shadow of the target's static scanAxis. The body never runs, because calls bind to the
     * target's method.
     */
    @Shadow
    private static Optional<PortalFrameScanner.Frame> scanAxis(Level level, BlockPos clicked, Direction.Axis axis, boolean closing) {
        throw new AssertionError();
    }
    
    @Inject(method = "scan", at = @At("RETURN"), cancellable = true)
    private static void ip_onScan(Level level, BlockPos clicked, CallbackInfoReturnable<Optional<PortalFrameScanner.Frame>> cir) {
        var frame = cir.getReturnValue();
        if (frame.isPresent() && IPSiftCompat.hasGatePortalIn(level, frame.get().interior())) {
            cir.setReturnValue(Optional.empty());
        }
    }
    
    @Inject(method = "scanForClosing", at = @At("RETURN"), cancellable = true)
    private static void ip_onScanForClosing(Level level, BlockPos clicked, CallbackInfoReturnable<Optional<PortalFrameScanner.Frame>> cir) {
        if (cir.getReturnValue().isPresent()) {
            return;
        }
        
        // X is tried before Z, so if both axes yield frames holding gate portals, the X frame is
        // returned.
        for (var axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            // The last argument false asks for a non-closing scan; the gate portal check then
            // decides whether the frame counts.
            var frame = scanAxis(level, clicked, axis, false);
            if (frame.isPresent() && IPSiftCompat.hasGatePortalIn(level, frame.get().interior())) {
                cir.setReturnValue(frame);
                return;
            }
        }
    }
}
