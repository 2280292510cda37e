// Stand-in for the host game's font (host game): only the members this mod calls.
package net.minecraft.client.gui;

/** Text drawing; the stand-in host draws nothing, so this is only passed along. */
public class Font {
}
