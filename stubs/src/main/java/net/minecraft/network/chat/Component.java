// Stand-in for the host game's text component (host game): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    // plain text, translation keys resolved through the mod's lang file
    String getString();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
