// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.List;

public class LevelExtractor {
    // Each marked box as minX, minY, minZ, maxX, maxY, maxZ (inclusive).
    public final List<int[]> dirtyBoxes = new ArrayList<>();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirtyBoxes.add(new int[]{minX, minY, minZ, maxX, maxY, maxZ});
    }
}
