// Stand-in for the host game's light layer (host game): only the members this mod calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
