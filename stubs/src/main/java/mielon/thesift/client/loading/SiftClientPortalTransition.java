// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.client.loading;

import mielon.thesift.world.SiftTeleportManager;

import net.minecraft.world.entity.Entity;

public class SiftClientPortalTransition {
    public static boolean checkPortalContact(Entity player) {
        return SiftTeleportManager.isTouchingPortal(player);
    }
}
