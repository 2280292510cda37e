// Stand-in for the host game's tooltip flag (host game): only the members this mod calls.
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL, ADVANCED
}
