// Stand-in for the host game's block state (host game): only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final boolean solid;
    private final int lightDampening;

    public BlockState(Block block, boolean solid, int lightDampening) {
        this.block = block;
        this.solid = solid;
        this.lightDampening = lightDampening;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    /**
     * isAir is true only for Blocks.AIR in this stub, unlike the game, where cave air and void air
     * also count as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean isSolid() { return solid; }
    public int getLightDampening() { return lightDampening; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}"; }
}
