/*
 * One side of a portal: its dimension, center point, orientation (turning the x, y and z axes
 * into the side's width axis, height axis and normal), width and height. A PortalState splits
 * into this side and the other side and is combined back from them; the scaling is the other
 * side's width over this side's.
 */
package velretix.imm_ptl.core.portal.animation;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import velretix.imm_ptl.core.portal.PortalState;
import velretix.q_misc_util.my_util.DQuaternion;
import velretix.q_misc_util.my_util.Vec2d;
import velretix.q_misc_util.my_util.animation.Animated;

public record UnilateralPortalState(
    ResourceKey<Level> dimension, Vec3 point, DQuaternion orientation, double width, double height
) {
    public static final Animated.TypeInfo<UnilateralPortalState> ANIMATION_TYPE_INFO = UnilateralPortalState::interpolate;
    
    public Vec3 getAxisW() {
        return orientation.rotate(new Vec3(1, 0, 0));
    }
    
    public Vec3 getAxisH() {
        return orientation.rotate(new Vec3(0, 1, 0));
    }
    
    public Vec3 getNormal() {
        return orientation.rotate(new Vec3(0, 0, 1));
    }
    
    public static UnilateralPortalState extractThisSide(PortalState s) {
        return new UnilateralPortalState(s.fromWorld(), s.fromPos(), s.orientation(), s.width(), s.height());
    }
    
    public static UnilateralPortalState extractOtherSide(PortalState s) {
        return new UnilateralPortalState(
            s.toWorld(), s.toPos(), s.otherSideOrientation(), s.width() * s.scaling(), s.height() * s.scaling()
        );
    }
    
    public static PortalState combine(UnilateralPortalState thisSide, UnilateralPortalState otherSide) {
        return new PortalState(
            thisSide.dimension, thisSide.point, otherSide.dimension, otherSide.point,
            otherSide.width / thisSide.width, thisSide.width, thisSide.height,
            thisSide.orientation, otherSide.orientation
        );
    }
    
    public UnilateralPortalState apply(DeltaUnilateralPortalState delta) {
        return new UnilateralPortalState(
            dimension, point.add(delta.offset()), delta.rotation().hamiltonProduct(orientation).getNormalized(),
            width * delta.sizeScaling().x(), height * delta.sizeScaling().y()
        );
    }
    
    // The delta that turns `from` into this: from.apply(this.subtract(from)) equals this.
    public DeltaUnilateralPortalState subtract(UnilateralPortalState from) {
        return new DeltaUnilateralPortalState(
            point.subtract(from.point), orientation.hamiltonProduct(from.orientation.getConjugated()).getNormalized(),
            new Vec2d(width / from.width, height / from.height)
        );
    }
    
    // Across dimensions there is nothing between the two, so `to` is given at once.
    public static UnilateralPortalState interpolate(UnilateralPortalState from, UnilateralPortalState to, double t) {
        if (!from.dimension.equals(to.dimension)) {
            return to;
        }
        return new UnilateralPortalState(
            to.dimension, from.point.lerp(to.point, t), DQuaternion.interpolate(from.orientation, to.orientation, t),
            from.width + (to.width - from.width) * t, from.height + (to.height - from.height) * t
        );
    }
    
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dimension.identifier().toString());
        tag.putDouble("x", point.x);
        tag.putDouble("y", point.y);
        tag.putDouble("z", point.z);
        tag.put("orientation", orientation.toTag());
        tag.putDouble("width", width);
        tag.putDouble("height", height);
        return tag;
    }
    
    // An unreadable dimension gives a null dimension.
    public static UnilateralPortalState fromTag(CompoundTag tag) {
        Identifier dim = Identifier.tryParse(tag.getStringOr("dimension", ""));
        return new UnilateralPortalState(
            dim == null ? null : ResourceKey.create(Registries.DIMENSION, dim),
            new Vec3(tag.getDoubleOr("x", 0), tag.getDoubleOr("y", 0), tag.getDoubleOr("z", 0)),
            DQuaternion.fromTag(tag.getCompoundOrEmpty("orientation")),
            tag.getDoubleOr("width", 0), tag.getDoubleOr("height", 0)
        );
    }
}
