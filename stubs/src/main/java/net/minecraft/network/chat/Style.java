// Stand-in for the host game's text style (host game): only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withClickEvent(ClickEvent e) { return new Style(color, underlined, e); }
    public Style withUnderlined(boolean u) { return new Style(color, u, clickEvent); }
    public Style withColor(ChatFormatting c) { return new Style(c, underlined, clickEvent); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public Style applyFormat(ChatFormatting f) {
        return f == ChatFormatting.UNDERLINE ? withUnderlined(true) : f.isColor() ? withColor(f) : this;
    }
}
