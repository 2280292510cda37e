/*
 * Lets portals of this mod stand in for Sift gates. Growing a gate in a frame spawns portals tagged
 * the_sift:gate (both faces, both sides) leading to the same spot of the other dimension (TheSift
 * from anywhere else, the overworld from TheSift) instead of Sift's portal blocks; closing the frame
 * removes them. Sift's own portal and rift teleports are skipped for entities at such a portal,
 * which then teleports them itself, and for portal entities.
 */
package velretix.imm_ptl.core.compat.sift;

import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.stream.Stream;

import mielon.thesift.entity.RiftEntity;
import mielon.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.McHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalManipulation;

public class IPSiftCompat {
    public static final String GATE_TAG = "the_sift:gate";
    
    public static boolean isCompatPortal(@Nullable Portal portal) {
        return portal != null && GATE_TAG.equals(portal.portalTag);
    }
    
    // The box counts as near a valid compat portal closer to its centre than half its largest
    // extent plus half a block.
    public static boolean canUseCompatPortalNear(Entity entity, AABB box) {
        double reach = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize())) / 2 + 0.5;
        return compatPortalsNear(entity.level(), box.getCenter(), reach).anyMatch(Portal::isPortalValid);
    }
    
    public static boolean hasGatePortalIn(Level level, List<BlockPos> interior) {
        return !getGatePortals(level, interior).isEmpty();
    }
    
    /**
     * Spawns the gate's portals; returns true (Sift's own growth is cancelled) when they were made.
     */
    public static boolean onPortalGrowthStart(ServerLevel level, List<BlockPos> interior, Direction.Axis axis) {
        ResourceKey<Level> destDim = level.dimension().equals(TheSiftDimension.LEVEL_KEY)
            ? Level.OVERWORLD : TheSiftDimension.LEVEL_KEY;
        if (interior.isEmpty() || level.getServer().getLevel(destDim) == null) {
            return false;
        }
        IntSummaryStatistics xs = interior.stream().mapToInt(BlockPos::getX).summaryStatistics();
        IntSummaryStatistics ys = interior.stream().mapToInt(BlockPos::getY).summaryStatistics();
        IntSummaryStatistics zs = interior.stream().mapToInt(BlockPos::getZ).summaryStatistics();
        // The portal fills the interior, spanning it along the axis and vertically, through the
        // interior blocks' centres.
        Vec3 center = new Vec3(
            (xs.getMin() + xs.getMax() + 1) / 2.0, (ys.getMin() + ys.getMax() + 1) / 2.0, (zs.getMin() + zs.getMax() + 1) / 2.0
        );
        boolean alongX = axis == Direction.Axis.X;
        Portal portal = Portal.ENTITY_TYPE.create(level, EntitySpawnReason.LOAD);
        portal.setOriginPos(center);
        portal.setOrientationAndSize(
            alongX ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1), new Vec3(0, 1, 0),
            alongX ? xs.getMax() - xs.getMin() + 1 : zs.getMax() - zs.getMin() + 1, ys.getMax() - ys.getMin() + 1
        );
        portal.setDestinationDimension(destDim);
        portal.setDestination(center);
        Portal flipped = PortalManipulation.createFlippedPortal(portal, Portal.ENTITY_TYPE);
        for (Portal p : List.of(
            portal, flipped,
            PortalManipulation.createReversePortal(portal, Portal.ENTITY_TYPE),
            PortalManipulation.createReversePortal(flipped, Portal.ENTITY_TYPE)
        )) {
            p.portalTag = GATE_TAG;
            McHelper.spawnServerEntity(p);
        }
        return true;
    }
    
    /**
     * Removes the gate's portals on both sides; returns true (Sift's own closing is cancelled) when
     * the frame held any.
     */
    public static boolean onPortalClosingStart(ServerLevel level, List<BlockPos> interior, Direction.Axis axis) {
        List<Portal> portals = getGatePortals(level, interior);
        for (Portal portal : portals) {
            ServerLevel destLevel = level.getServer().getLevel(portal.getDestDim());
            if (destLevel != null) {
                compatPortalsNear(destLevel, portal.getDestPos(), 1).toList().forEach(Entity::discard);
            }
            portal.discard();
        }
        return !portals.isEmpty();
    }
    
    public static boolean shouldSkipRiftTeleport(Entity entity, RiftEntity origin) {
        return shouldSkipSiftPortalTeleport(entity);
    }
    
    public static boolean shouldSkipSiftPortalTeleport(Entity entity) {
        return entity instanceof Portal || canUseCompatPortalNear(entity, entity.getBoundingBox());
    }
    
    // compat portals lying on one of the interior blocks' centres
    private static List<Portal> getGatePortals(Level level, List<BlockPos> interior) {
        return interior.stream()
            .flatMap(pos -> compatPortalsNear(level, Vec3.atCenterOf(pos), 1))
            .distinct().toList();
    }
    
    private static Stream<Portal> compatPortalsNear(Level level, Vec3 pos, double reach) {
        return IPMcHelper.getNearbyPortals(level, pos, 16.0)
            .filter(p -> isCompatPortal(p) && p.getDistanceToNearestPointInPortal(pos) < reach);
    }
}
