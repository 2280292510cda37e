// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.client.loading;

import mielon.thesift.world.SiftTeleportManager;

import net.minecraft.world.entity.Entity;

import velretix.imm_ptl.core.compat.sift.IPSiftCompat;

public class SiftClientPortalTransition {
    public static boolean checkPortalContact(Entity player) {
        return SiftTeleportManager.isTouchingPortal(player) && !IPSiftCompat.canUseCompatPortalNear(player, player.getBoundingBox()); // the mod's mixin
    }
}
