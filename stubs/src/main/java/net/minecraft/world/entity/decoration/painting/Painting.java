// Stand-in for the host game's painting (host game): only the members this mod calls.
// Hangs on the face of the wall block behind pos: centered on pos across the wall, 1/16 thick.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Painting extends Entity {
    private final Direction facing;
    private final Holder<PaintingVariant> variant;

    public Painting(Level level, BlockPos pos, Direction facing, Holder<PaintingVariant> variant) {
        super(EntityType.PAINTING, level);
        this.facing = facing;
        this.variant = variant;
        Vec3 c = Vec3.atCenterOf(pos).add(facing.getStepX() * -0.46875, 0, facing.getStepZ() * -0.46875);
        setPos(c.x, c.y, c.z);
    }

    public Holder<PaintingVariant> getVariant() { return variant; }
    @Override public Direction getDirection() { return facing; }

    @Override
    protected AABB makeBoundingBox() {
        if (facing == null) return super.makeBoundingBox();
        double w = variant.value().width() / 2.0, h = variant.value().height() / 2.0, t = 0.03125;
        double dx = facing.getAxis() == Direction.Axis.X ? t : w, dz = facing.getAxis() == Direction.Axis.Z ? t : w;
        return new AABB(getX() - dx, getY() - h, getZ() - dz, getX() + dx, getY() + h, getZ() + dz);
    }
}
