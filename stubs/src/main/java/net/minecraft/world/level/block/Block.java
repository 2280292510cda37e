// Stand-in for the host game's block (host game): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    // solid: blocks motion; lightDampening: 0..15 light lost passing through
    public Block(boolean solid, int lightDampening) {
        this.defaultState = new BlockState(this, solid, lightDampening);
    }

    public BlockState defaultBlockState() { return defaultState; }
}
