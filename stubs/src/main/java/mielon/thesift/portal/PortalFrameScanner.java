// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.portal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import mielon.thesift.block.SiftPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// A frame: solid blocks enclosing, in one vertical plane, at most 21x21 open cells (air, or portal blocks when closing).
public class PortalFrameScanner {
    public record Frame(List<BlockPos> interior, Direction.Axis axis) {
    }

    public static Optional<Frame> scan(Level level, BlockPos clicked) {
        return scanAxis(level, clicked, Direction.Axis.X, false).or(() -> scanAxis(level, clicked, Direction.Axis.Z, false));
    }

    public static Optional<Frame> scanForClosing(Level level, BlockPos clicked) {
        return scanAxis(level, clicked, Direction.Axis.X, true).or(() -> scanAxis(level, clicked, Direction.Axis.Z, true));
    }

    private static Optional<Frame> scanAxis(Level level, BlockPos clicked, Direction.Axis axis, boolean closing) {
        BlockPos start = isOpen(level.getBlockState(clicked), closing) ? clicked : clicked.above();
        if (!isOpen(level.getBlockState(start), closing)) {
            return Optional.empty();
        }
        int dx = axis == Direction.Axis.X ? 1 : 0, dz = 1 - dx;
        Set<BlockPos> seen = new HashSet<>(List.of(start));
        List<BlockPos> interior = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            interior.add(pos);
            if (interior.size() > 21 * 21) {
                return Optional.empty();
            }
            for (BlockPos next : new BlockPos[]{pos.above(), pos.below(), pos.offset(dx, 0, dz), pos.offset(-dx, 0, -dz)}) {
                BlockState state = level.getBlockState(next);
                if (isOpen(state, closing)) {
                    if (seen.add(next)) queue.add(next);
                } else if (!state.isSolid()) {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(new Frame(interior, axis));
    }

    private static boolean isOpen(BlockState state, boolean closing) {
        return closing ? state.getBlock() instanceof SiftPortalBlock : state.isAir();
    }
}
