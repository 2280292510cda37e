// Stand-in for the Sift (other mod): its start, which the host runs when the Sift is among -Dstandin.mods.
package mielon.thesift;

import mielon.thesift.block.SiftPortalBlock;
import mielon.thesift.entity.RiftEntity;
import mielon.thesift.item.IgniterItem;
import mielon.thesift.world.RiftManager;
import mielon.thesift.world.SiftTeleportManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class TheSift {
    /** Registers the portal block and the igniter; at the end of each server tick every entity's portal touch is processed and each rift it touches queues a teleport. */
    public static void init() {
        Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("the_sift", "portal"), SiftPortalBlock.PORTAL);
        Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("the_sift", "igniter"), new IgniterItem());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    SiftTeleportManager.processTouchState(server, entity, SiftTeleportManager.isTouchingPortal(entity));
                    for (RiftEntity rift : level.getEntitiesOfClass(RiftEntity.class, entity.getBoundingBox(), rift -> rift != entity)) {
                        RiftManager.queue(entity, rift, false, false);
                    }
                }
            }
        });
    }
}
