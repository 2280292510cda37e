// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.portal;

import java.util.List;

import mielon.thesift.block.SiftPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

// Growth is immediate here: the interior is filled or emptied at once.
public class PortalGrowth {
    public static void start(ServerLevel level, List<BlockPos> interior, Direction.Axis axis) {
        interior.forEach(pos -> level.setBlockAndUpdate(pos, SiftPortalBlock.PORTAL.defaultBlockState()));
        System.out.println("[sift] portal opened: " + interior.size() + " blocks along " + axis);
    }

    public static void startDormant(ServerLevel level, List<BlockPos> interior, Direction.Axis axis) {
        System.out.println("[sift] dormant rift: " + interior.size() + " blocks along " + axis);
    }

    public static void startClosing(ServerLevel level, List<BlockPos> interior, Direction.Axis axis) {
        interior.forEach(pos -> level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        System.out.println("[sift] portal closed: " + interior.size() + " blocks along " + axis);
    }
}
