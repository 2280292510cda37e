/*
 * Cancels queuing a rift teleport at its start when IPSiftCompat reports that the entity should
 * skip it for the given origin rift. The closed and riftScreen flags are not consulted.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import mielon.thesift.entity.RiftEntity;
import mielon.thesift.world.RiftManager;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

@Mixin(value = RiftManager.class, remap = false)
public class MixinSiftRiftManager {
    @Inject(method = "queue", at = @At("HEAD"), cancellable = true)
    private static void ip_onQueue(Entity entity, RiftEntity origin, boolean closed, boolean riftScreen, CallbackInfo ci) {
        // Cancelling at HEAD means none of queue's body runs for this entity.
        if (IPSiftCompat.shouldSkipRiftTeleport(entity, origin)) {
            ci.cancel();
        }
    }
}
