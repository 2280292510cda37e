/*
 * Lets IPSiftCompat intercept the start of portal growth and of portal closing on the server. Each
 * hook passes the interior blocks and the axis to the compat method. When that method returns
 * true, the hook cancels the original, so the target's own growth or closing never begins.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import java.util.List;

import mielon.thesift.portal.PortalGrowth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

@Mixin(value = PortalGrowth.class, remap = false)
public class MixinSiftPortalGrowth {
    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private static void ip_onStart(ServerLevel level, List<BlockPos> interior, Direction.Axis axis, CallbackInfo ci) {
        // Cancelling at HEAD means none of start's body runs for this call.
        if (IPSiftCompat.onPortalGrowthStart(level, interior, axis)) {
            ci.cancel();
        }
    }
    
    @Inject(method = "startClosing", at = @At("HEAD"), cancellable = true)
    private static void ip_onStartClosing(ServerLevel level, List<BlockPos> interior, Direction.Axis axis, CallbackInfo ci) {
        if (IPSiftCompat.onPortalClosingStart(level, interior, axis)) {
            ci.cancel();
        }
    }
}
