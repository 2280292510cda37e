// Stand-in for the host game's dimension type (host game): only the members this mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
