// Stand-in for the host game's NBT tag (host game): only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
