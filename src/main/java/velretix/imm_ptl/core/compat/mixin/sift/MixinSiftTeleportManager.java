/*
 * Skips Sift's per-entity touch processing on the server when IPSiftCompat says the entity should
 * not take a Sift portal teleport.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import mielon.thesift.world.SiftTeleportManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;
import velretix.imm_ptl.core.portal.Portal;

@Mixin(value = SiftTeleportManager.class, remap = false)
public class MixinSiftTeleportManager {
    @Inject(method = "processTouchState", at = @At("HEAD"), cancellable = true)
    private static void ip_onProcessTouchState(MinecraftServer server, Entity entity, boolean touchingPortal, CallbackInfo ci) {
        // The compat check runs only when the entity is touching a portal or is itself a Portal
        // entity. Otherwise the original processing goes on untouched.
        if ((touchingPortal || entity instanceof Portal) && IPSiftCompat.shouldSkipSiftPortalTeleport(entity)) {
            ci.cancel();
        }
    }
}
