// Stand-in for the host game's sound category (host game): only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, PLAYERS, NEUTRAL
}
