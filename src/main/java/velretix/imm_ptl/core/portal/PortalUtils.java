/*
 * Ray picking of portals: the nearest portal whose rectangle (widened by the leniency) the segment
 * passes through.
 */
package velretix.imm_ptl.core.portal;

import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import velretix.q_misc_util.my_util.RayTraceResult;

public class PortalUtils {
    public static Optional<Pair<Portal, RayTraceResult>> lenientRayTracePortals(
        Level level, Vec3 from, Vec3 to, boolean includeGlobalPortals, Predicate<Portal> predicate, double leniency
    ) {
        Vec3 dir = to.subtract(from);
        Pair<Portal, RayTraceResult> best = null;
        // Candidates are portals whose boxes meet the segment's box grown by the leniency and that
        // pass the predicate.
        for (Portal p : level.getEntitiesOfClass(Portal.class, new AABB(from, to).inflate(leniency), predicate)) {
            double denom = dir.dot(p.getNormal());
            // Segments parallel to the portal plane are skipped.
            if (Math.abs(denom) < 1e-9) continue;
            // t is the fraction of the segment at which it meets the plane. There is no sign test,
            // so both faces can be hit.
            double t = p.getOriginPos().subtract(from).dot(p.getNormal()) / denom;
            if (t < 0 || t > 1) continue;
            Vec3 hit = from.add(dir.scale(t)), d = hit.subtract(p.getOriginPos());
            // Leniency widens each half-extent: width 2 with leniency 0.5 accepts a local width
            // coordinate up to 1.5 from the center.
            if (Math.abs(d.dot(p.getAxisW())) > p.getWidth() / 2 + leniency || Math.abs(d.dot(p.getAxisH())) > p.getHeight() / 2 + leniency) continue;
            // The smallest t wins, and ties keep the portal found first.
            if (best == null || t < best.getSecond().t()) best = Pair.of(p, new RayTraceResult(t, hit, p.getNormal()));
        }
        return Optional.ofNullable(best);
    }
}
