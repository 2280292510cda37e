// Stand-in for the host game's block (host game): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final BlockState defaultState;

    // solid: blocks motion; lightDampening: 0..15 light lost passing through
    public Block(boolean solid, int lightDampening) {
        this.defaultState = new BlockState(this, solid, lightDampening);
    }

    public BlockState defaultBlockState() { return defaultState; }

    // the outline the client's pick hits; an empty one lets the pick pass through
    public VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) { return Shapes.block(); }
}
