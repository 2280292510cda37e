// Stand-in for the host game's player (host game): only the members this mod calls.
// Chat output prints the message's plain text to standard output.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps the hands in plain fields and prints messages to standard output; unlike the game,
 * isLocalPlayer is always false and hasPermissions passes any level up to 4.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public float getEyeHeight() { return 1.62F * getScale(); }
    public boolean isLocalPlayer() { return false; }
    // the host's single player is an operator (level 4)
    public boolean hasPermissions(int level) { return level <= 4; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }
    public ItemStack getMainHandItem() { return mainHand; }

    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[overlay] " : "[chat] ") + message.getString());
    }
    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) { displayClientMessage(message, overlay); }
}
