// Stand-in for the host game's painting variant (host game): only the members this mod calls.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.resources.Identifier;

// width and height in blocks
public record PaintingVariant(int width, int height, Identifier assetId) {
}
