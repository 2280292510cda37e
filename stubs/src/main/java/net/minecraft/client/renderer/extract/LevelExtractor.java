// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.extract;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import java.util.ArrayList;
import java.util.List;

public class LevelExtractor {
    // Each marked box as minX, minY, minZ, maxX, maxY, maxZ (inclusive).
    public final List<int[]> dirtyBoxes = new ArrayList<>();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirtyBoxes.add(new int[]{minX, minY, minZ, maxX, maxY, maxZ});
    }

    // The light the client draws a block with: sky light << 20 | block light << 4.
    public static int getLightCoords(Level level, BlockPos pos) {
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }
}
