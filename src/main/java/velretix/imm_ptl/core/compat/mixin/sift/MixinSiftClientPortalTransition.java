/*
 * Wraps the isTouchingPortal call inside the client's portal contact check. Contact counts only
 * when the original call reports touching and no compat portal is usable near the player's
 * bounding box.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import mielon.thesift.client.loading.SiftClientPortalTransition;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

// Sift's client portal contact check is ignored where a compat portal can be used nearby.
@Mixin(value = SiftClientPortalTransition.class, remap = false)
public class MixinSiftClientPortalTransition {
    @WrapOperation(
        method = "checkPortalContact",
        at = @At(value = "INVOKE", target = "Lmielon/thesift/world/SiftTeleportManager;isTouchingPortal(Lnet/minecraft/world/entity/Entity;)Z")
    )
    private static boolean ip_wrapIsTouchingPortal(Entity player, Operation<Boolean> original) {
        // The original call runs first. && short-circuits, so the compat lookup is skipped
        // whenever the player isn't touching a portal.
        return original.call(player) && !IPSiftCompat.canUseCompatPortalNear(player, player.getBoundingBox());
    }
}
