/*
 * The portal wand item. Its work is done on the client (PortalWandItemClient picks the mode and
 * sends changes to the server by remote calls); using it on the client side hands the click to
 * the current mode. init registers the portal wand and the painting wand.
 */
package velretix.imm_ptl.peripheral.wand;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class PortalWandItem extends Item {
    public static PortalWandItem instance;

    public PortalWandItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public static void init() {
        instance = Registry.register(BuiltInRegistries.ITEM,
            Identifier.fromNamespaceAndPath("immersive_portals", "portal_wand"),
            new PortalWandItem(new Item.Properties()));
        PaintingWandItem.instance = Registry.register(BuiltInRegistries.ITEM,
            Identifier.fromNamespaceAndPath("immersive_portals", "painting_wand"),
            new PaintingWandItem(new Item.Properties()));
        PaintingWandItem.init();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            PortalWandItemClient.onRightClick();
        }
        return InteractionResult.SUCCESS;
    }
}
