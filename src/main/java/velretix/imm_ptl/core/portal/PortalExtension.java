/*
 * A portal's links to the other portals of its cluster: the flipped one (same place, facing the
 * other way), the reverse one (at the destination, leading back) and the parallel one (the
 * reverse's flipped twin). Links with an id are looked up by it; links without one are found by
 * position on the server. With bindCluster the cluster follows this portal's state.
 */
package velretix.imm_ptl.core.portal;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PortalExtension {
    /**
     * When set, Portal.tick makes the linked portals follow this one's state after an animation
     * step or a reload request. It is saved in NBT.
     */
    public boolean bindCluster;
    /**
     * Live references; they are not saved, only their ids are.
     */
    @Nullable public Portal flippedPortal, reversePortal, parallelPortal;
    @Nullable public UUID flippedPortalId, reversePortalId, parallelPortalId;
    
    public static PortalExtension get(Portal portal) {
        return portal.extension;
    }
    
    // The portal itself, then its live linked portals.
    public static void forClusterPortals(Portal portal, Consumer<Portal> func) {
        func.accept(portal);
        PortalExtension e = get(portal);
        for (Portal p : new Portal[]{e.flippedPortal, e.reversePortal, e.parallelPortal}) {
            if (p != null && !p.isRemoved()) func.accept(p);
        }
    }
    
    /**
     * Called from Portal.tick on the server. The flipped link is searched in the origin level,
     * while the reverse and parallel links are resolved only when the destination level exists.
     */
    void update(Portal portal) {
        if (portal.level().getServer() == null) return;
        ServerLevel dest = portal.level().getServer().getLevel(portal.getDestDim());
        // tn is the normal carried into the destination frame. The reverse portal faces against it
        // and the parallel one faces along it.
        Vec3 n = portal.getNormal(), tn = portal.transformLocalVecNonScale(n);
        flippedPortal = resolve(portal, flippedPortal, flippedPortalId, portal.level(), portal.getOriginPos(), n.reverse(), portal.getDestPos());
        // An id is kept when resolve finds nothing, so the link is not forgotten while the linked
        // portal is unloaded.
        flippedPortalId = flippedPortal == null ? flippedPortalId : flippedPortal.getUUID();
        if (dest == null) return;
        reversePortal = resolve(portal, reversePortal, reversePortalId, dest, portal.getDestPos(), tn.reverse(), portal.getOriginPos());
        reversePortalId = reversePortal == null ? reversePortalId : reversePortal.getUUID();
        parallelPortal = resolve(portal, parallelPortal, parallelPortalId, dest, portal.getDestPos(), tn, portal.getOriginPos());
        parallelPortalId = parallelPortal == null ? parallelPortalId : parallelPortal.getUUID();
    }
    
    @Nullable
    private static Portal resolve(Portal self, @Nullable Portal current, @Nullable UUID id, Level level, Vec3 origin, Vec3 normal, Vec3 dest) {
        // A live current link is kept as it is.
        if (current != null && !current.isRemoved()) return current;
        // With an id and no current link, the result is the id lookup alone, and a miss returns
        // null without searching. A removed current link skips this step and goes on to the
        // search.
        if (id != null && current == null) {
            Entity e = level.getEntity(id);
            if (e instanceof Portal p && !p.isRemoved()) return p;
            return null;
        }
        // The search runs only when tickCount % 20 is 1, that is on ticks 1, 21, 41 and so on.
        if (self.tickCount % 20 != 1) return null;
        for (Portal p : level.getEntitiesOfClass(Portal.class, new AABB(origin, origin).inflate(0.01))) {
            // Origin, normal and destination must each match within 1e-3, and the portal itself is
            // never its own match.
            if (p != self && p.getOriginPos().distanceTo(origin) < 1e-3 && p.getNormal().distanceTo(normal) < 1e-3
                && p.getDestPos().distanceTo(dest) < 1e-3) return p;
        }
        return null;
    }
    
    void toTag(CompoundTag tag) {
        // Only bindCluster and the ids are saved. The live links are found again by update.
        tag.putBoolean("bindCluster", bindCluster);
        if (flippedPortalId != null) tag.putString("flippedPortalId", flippedPortalId.toString());
        if (reversePortalId != null) tag.putString("reversePortalId", reversePortalId.toString());
        if (parallelPortalId != null) tag.putString("parallelPortalId", parallelPortalId.toString());
    }
    
    void fromTag(CompoundTag tag) {
        bindCluster = tag.getBooleanOr("bindCluster", false);
        flippedPortalId = tag.getString("flippedPortalId").map(UUID::fromString).orElse(null);
        reversePortalId = tag.getString("reversePortalId").map(UUID::fromString).orElse(null);
        parallelPortalId = tag.getString("parallelPortalId").map(UUID::fromString).orElse(null);
    }
}
