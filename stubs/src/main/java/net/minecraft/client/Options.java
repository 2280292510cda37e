// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("Right Button");
    public final KeyMapping keyAttack = new KeyMapping("Left Button");
    public final KeyMapping keyShift = new KeyMapping("Left Shift");
    public final KeyMapping keyChat = new KeyMapping("T");
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() { return renderDistance; }
}
