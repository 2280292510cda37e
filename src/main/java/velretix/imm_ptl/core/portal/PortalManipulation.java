/*
 * Making portals from portals: copies, reverse portals (at the destination, leading back) and
 * flipped portals (same place, facing the other way), and the orientation quaternion of two axes.
 */
package velretix.imm_ptl.core.portal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import velretix.q_misc_util.my_util.DQuaternion;

public class PortalManipulation {
    private static final DQuaternion FLIP = new DQuaternion(0, 1, 0, 0);
    
    // Same state and settings, new UUID, no cluster links; not spawned.
    public static <T extends Portal> T copyPortal(Portal portal, EntityType<T> type) {
        return copyTo(portal, type, portal.level());
    }
    
    /**
     * The portal is copied by a round trip through NBT, so every saved setting carries over,
     * bindCluster included.
     */
    private static <T extends Portal> T copyTo(Portal portal, EntityType<T> type, Level level) {
        T copy = type.create(level, EntitySpawnReason.LOAD);
        CompoundTag tag = portal.saveWithoutId(new CompoundTag());
        // A fresh UUID makes the copy a separate entity.
        tag.putString("UUID", UUID.randomUUID().toString());
        // The link ids are dropped so the copy does not claim the source's cluster.
        tag.remove("flippedPortalId");
        tag.remove("reversePortalId");
        tag.remove("parallelPortalId");
        copy.load(tag);
        return copy;
    }
    
    public static <T extends Portal> T createReversePortal(Portal portal, EntityType<T> type) {
        // With no server, the reverse portal is made in the source's own level.
        Level dest = portal.level().getServer() == null ? portal.level() : portal.level().getServer().getLevel(portal.getDestDim());
        T r = copyTo(portal, type, dest);
        r.setPortalState(reverseState(portal.getPortalState()));
        // This replaces the rotation that setPortalState solved from the orientations with the
        // conjugate of the source's rotation, or null if the source has none.
        r.setRotation(portal.getRotation() == null ? null : portal.getRotation().getConjugated());
        link(portal, r, true);
        return r;
    }
    
    public static <T extends Portal> T createFlippedPortal(Portal portal, EntityType<T> type) {
        T f = copyPortal(portal, type);
        f.setPortalState(flippedState(portal.getPortalState()));
        link(portal, f, false);
        return f;
    }
    
    /**
     * The link is two-way: each portal gets both the reference and the id of the other.
     */
    private static void link(Portal a, Portal b, boolean reverse) {
        PortalExtension ea = PortalExtension.get(a), eb = PortalExtension.get(b);
        if (reverse) {
            ea.reversePortal = b; ea.reversePortalId = b.getUUID();
            eb.reversePortal = a; eb.reversePortalId = a.getUUID();
        } else {
            ea.flippedPortal = b; ea.flippedPortalId = b.getUUID();
            eb.flippedPortal = a; eb.flippedPortalId = a.getUUID();
        }
    }
    
    /**
     * Worlds, positions and orientations swap places, and scaling is inverted. The size becomes
     * the other side's size: width 2 with scaling 3 gives a reverse portal of width 6 with scaling
     * 1/3.
     */
    public static PortalState reverseState(PortalState s) {
        return new PortalState(s.toWorld(), s.toPos(), s.fromWorld(), s.fromPos(), 1 / s.scaling(),
            s.width() * s.scaling(), s.height() * s.scaling(), s.otherSideOrientation(), s.orientation());
    }
    
    /**
     * Both orientations are multiplied by FLIP, which reverses the width axis and the normal and
     * keeps height. Position, destination, size and scaling stay the same.
     */
    public static PortalState flippedState(PortalState s) {
        return new PortalState(s.fromWorld(), s.fromPos(), s.toWorld(), s.toPos(), s.scaling(), s.width(), s.height(),
            s.orientation().hamiltonProduct(FLIP).getNormalized(), s.otherSideOrientation().hamiltonProduct(FLIP).getNormalized());
    }
    
    // The rotation turning x, y and z into axisW, axisH and their cross product.
    public static DQuaternion getPortalOrientationQuaternion(Vec3 axisW, Vec3 axisH) {
        // The columns of the rotation matrix are w, h and n. With the default axes, the matrix is
        // identity, t=3 and s=4, giving (0,0,0,1).
        Vec3 w = axisW.normalize(), h = axisH.normalize(), n = w.cross(h).normalize();
        double m00 = w.x, m01 = h.x, m02 = n.x, m10 = w.y, m11 = h.y, m12 = n.y, m20 = w.z, m21 = h.z, m22 = n.z;
        double t = m00 + m11 + m22, s;
        if (t > 0) {
            s = Math.sqrt(t + 1) * 2;
            return new DQuaternion((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, s / 4).getNormalized();
        } else if (m00 > m11 && m00 > m22) {
            s = Math.sqrt(1 + m00 - m11 - m22) * 2;
            return new DQuaternion(s / 4, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s).getNormalized();
        } else if (m11 > m22) {
            s = Math.sqrt(1 + m11 - m00 - m22) * 2;
            return new DQuaternion((m01 + m10) / s, s / 4, (m12 + m21) / s, (m02 - m20) / s).getNormalized();
        }
        s = Math.sqrt(1 + m22 - m00 - m11) * 2;
        return new DQuaternion((m02 + m20) / s, (m12 + m21) / s, s / 4, (m10 - m01) / s).getNormalized();
    }
}
