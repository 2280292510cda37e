// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** A key binding; the host presses it (setDown / click) for its use/attack/sneak lines. */
public class KeyMapping {
    private final String keyName;
    private boolean down;
    private int clickCount;

    public KeyMapping(String keyName) {
        this.keyName = keyName;
    }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() { return Component.literal(keyName); }
}
