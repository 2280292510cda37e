/*
 * A ray hit: the ray parameter t (distance in units of the ray's direction), the hit point and
 * the normal of the surface hit.
 */
package velretix.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

public record RayTraceResult(double t, Vec3 hitPos, Vec3 surfaceNormal) {
}
