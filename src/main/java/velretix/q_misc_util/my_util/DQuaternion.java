/*
 * An immutable double-precision unit quaternion used for portal orientations and rotations.
 * (x, y, z) is the vector part and w the scalar part; a.hamiltonProduct(b) rotates by b first,
 * then by a.
 */
package velretix.q_misc_util.my_util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public record DQuaternion(double x, double y, double z, double w) {
	public static final DQuaternion identity = new DQuaternion(0, 0, 0, 1);
	
	// The axis need not be normalized.
	public static DQuaternion rotationByRadians(Vec3 axis, double radians) {
		Vec3 a = axis.normalize();
		double s = Math.sin(radians / 2);
		return new DQuaternion(a.x * s, a.y * s, a.z * s, Math.cos(radians / 2));
	}
	
	public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
		return rotationByRadians(axis, Math.toRadians(degrees));
	}
	
	public static DQuaternion fromMcQuaternion(Quaternionf q) {
		return new DQuaternion(q.x(), q.y(), q.z(), q.w());
	}
	
	public Quaternionf toMcQuaternion() {
		return new Quaternionf((float) x, (float) y, (float) z, (float) w);
	}
	
	public DQuaternion hamiltonProduct(DQuaternion o) {
		return new DQuaternion(
			w * o.x + x * o.w + y * o.z - z * o.y,
			w * o.y - x * o.z + y * o.w + z * o.x,
			w * o.z + x * o.y - y * o.x + z * o.w,
			w * o.w - x * o.x - y * o.y - z * o.z
		);
	}
	
	// The inverse of a unit quaternion.
	public DQuaternion getConjugated() {
		return new DQuaternion(-x, -y, -z, w);
	}
	
	public DQuaternion getNormalized() {
		double len = Math.sqrt(x * x + y * y + z * z + w * w);
		return len < 1e-12 ? identity : new DQuaternion(x / len, y / len, z / len, w / len);
	}
	
	public Vec3 rotate(Vec3 v) {
		DQuaternion r = hamiltonProduct(new DQuaternion(v.x, v.y, v.z, 0)).hamiltonProduct(getConjugated());
		return new Vec3(r.x, r.y, r.z);
	}
	
	// q and -q are the same rotation.
	public boolean isClose(DQuaternion o, double epsilon) {
		return 1 - Math.abs(x * o.x + y * o.y + z * o.z + w * o.w) < epsilon;
	}
	
	// Spherical interpolation along the shorter arc; t = 0 gives a, t = 1 gives b.
	public static DQuaternion interpolate(DQuaternion a, DQuaternion b, double t) {
		double dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
		if (dot < 0) {
			b = new DQuaternion(-b.x, -b.y, -b.z, -b.w);
			dot = -dot;
		}
		double wa = 1 - t, wb = t;
		if (dot < 0.9995) {
			double theta = Math.acos(dot), sin = Math.sin(theta);
			wa = Math.sin((1 - t) * theta) / sin;
			wb = Math.sin(t * theta) / sin;
		}
		return new DQuaternion(
			a.x * wa + b.x * wb, a.y * wa + b.y * wb, a.z * wa + b.z * wb, a.w * wa + b.w * wb
		).getNormalized();
	}
	
	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.putDouble("x", x);
		tag.putDouble("y", y);
		tag.putDouble("z", z);
		tag.putDouble("w", w);
		return tag;
	}
	
	public static DQuaternion fromTag(CompoundTag tag) {
		return new DQuaternion(
			tag.getDoubleOr("x", 0), tag.getDoubleOr("y", 0), tag.getDoubleOr("z", 0), tag.getDoubleOr("w", 1)
		).getNormalized();
	}
}
