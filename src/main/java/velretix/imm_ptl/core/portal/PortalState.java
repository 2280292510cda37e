/*
 * The placement of both sides of a portal: origin and destination, the size of this side, the
 * scaling (other side's size over this side's) and the orientations of both sides (each turning
 * the x, y and z axes into that side's width axis, height axis and normal).
 */
package velretix.imm_ptl.core.portal;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import velretix.q_misc_util.my_util.DQuaternion;

public record PortalState(
    ResourceKey<Level> fromWorld, Vec3 fromPos, ResourceKey<Level> toWorld, Vec3 toPos,
    double scaling, double width, double height, DQuaternion orientation, DQuaternion otherSideOrientation
) {
}
