/*
 * A plane through a point with a normal, for ray picking.
 */
package velretix.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public record Plane(Vec3 pos, Vec3 normal) {
	// Where the ray from origin along direction meets the plane; null if it runs parallel to the
	// plane or meets it behind the origin.
	@Nullable
	public Vec3 rayTrace(Vec3 origin, Vec3 direction) {
		double denom = direction.dot(normal);
		if (Math.abs(denom) < 1e-9) {
			return null;
		}
		double t = pos.subtract(origin).dot(normal) / denom;
		return t < 0 ? null : origin.add(direction.scale(t));
	}
}
