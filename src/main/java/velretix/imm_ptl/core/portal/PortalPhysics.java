/*
 * Changes living entities' gravity, fall damage, safe-fall distance, movement speed, jump strength
 * and scale through portals, by putting attribute modifiers on them. onPortalTick records each
 * portal that has a transition zone, with a timestamp, under its origin and destination
 * dimensions. onEntityTick and onEntityTeleported then use findZone to find the best zone around
 * the entity's eye. Teleporting multiplies the portal's factors into persistent "sticky"
 * modifiers. The zone pass then overwrites transient modifiers on every tick. The STICKY and ZONE
 * modifiers use separate ids, so both can sit on one attribute; each scales the value by (1 +
 * amount).
 */
package velretix.imm_ptl.core.portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.McHelper;

/**
 * Scalar physics factors (gravity/fall-damage/safe-fall/speed/jump/scale) applied
 * to living entities based on portals.
 *
 * - On teleport, multiplicative STICKY modifiers compose the portal factors onto
 *   the entity's accumulated factors. Each accumulated factor is clamped to the
 *   0.01 - 100 range.
 * - Inside a transition zone around the portal plane (evaluated from either side),
 *   a TRANSIENT zone factor interpolates the portal's factors, so entities
 *   transition smoothly.
 */
public class PortalPhysics {
    public static final Identifier STICKY_GRAVITY = Identifier.fromNamespaceAndPath("iportal", "gravity_factor");
    public static final Identifier STICKY_FALL_DAMAGE = Identifier.fromNamespaceAndPath("iportal", "fall_damage_factor");
    public static final Identifier STICKY_SAFE_FALL = Identifier.fromNamespaceAndPath("iportal", "safe_fall_factor");
    public static final Identifier STICKY_SPEED = Identifier.fromNamespaceAndPath("iportal", "movement_speed_factor");
    public static final Identifier STICKY_JUMP = Identifier.fromNamespaceAndPath("iportal", "jump_strength_factor");
    public static final Identifier STICKY_SCALE = Identifier.fromNamespaceAndPath("iportal", "scale_factor");
    public static final Identifier ZONE_GRAVITY = Identifier.fromNamespaceAndPath("iportal", "zone_gravity");
    public static final Identifier ZONE_FALL_DAMAGE = Identifier.fromNamespaceAndPath("iportal", "zone_fall_damage");
    public static final Identifier ZONE_SAFE_FALL = Identifier.fromNamespaceAndPath("iportal", "zone_safe_fall");
    public static final Identifier ZONE_SPEED = Identifier.fromNamespaceAndPath("iportal", "zone_movement_speed");
    public static final Identifier ZONE_JUMP = Identifier.fromNamespaceAndPath("iportal", "zone_jump_strength");
    public static final Identifier ZONE_SCALE = Identifier.fromNamespaceAndPath("iportal", "zone_scale");

    // Portals that have not ticked within this time are dropped from the zone maps.
    private static final long STALE_MILLIS = 2000L;
    /**
     * Client and server levels keep separate maps (see zonesFor), so entries from one side never
     * reach the other. Each inner map is keyed by portal identity, and its value is the portal's
     * last tick time in milliseconds.
     */
    private static final Map<ResourceKey<Level>, Map<Portal, Long>> serverZones = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<Portal, Long>> clientZones = new HashMap<>();

    /**
     * progress runs from 0 to 1 across the whole zone, and the portal plane sits at 0.5.
     */
    private record ZoneHit(Portal portal, double progress) {}

    public static void init() {
    }

    private static Map<ResourceKey<Level>, Map<Portal, Long>> zonesFor(Level level) {
        return level.isClientSide() ? clientZones : serverZones;
    }

    // ===== client-side: tunnel extension portals =====
    private static final Map<ResourceKey<Level>, Map<Portal, Long>> clientTunnels = new HashMap<>();

    /**
     * Returns a new list. It also prunes entries whose portal was removed, has not ticked within
     * STALE_MILLIS, or is no longer a tunnel extension. So a portal drops out of the result about
     * two seconds after its last client tick.
     */
    public static List<Portal> getClientTunnelPortals(ResourceKey<Level> dimension) {
        Map<Portal, Long> portals = clientTunnels.get(dimension);
        if (portals == null || portals.isEmpty()) {
            return List.of();
        }
        long now = System.currentTimeMillis();
        List<Portal> result = new ArrayList<>();
        Iterator<Map.Entry<Portal, Long>> it = portals.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Portal, Long> entry = it.next();
            Portal portal = entry.getKey();
            if (portal.isRemoved() || now - entry.getValue() > STALE_MILLIS || !portal.isTunnelExtension()) {
                it.remove();
            } else {
                result.add(portal);
            }
        }
        return result;
    }

    public static void onPortalTick(Portal portal) {
        if (portal.level().isClientSide()) {
            if (portal.isTunnelExtension()) {
                // Tunnel portals are indexed only by their origin dimension.
                clientTunnels.computeIfAbsent(portal.getOriginDim(), k -> new IdentityHashMap<>())
                    .put(portal, System.currentTimeMillis());
            }
        }

        if (!portal.hasTransitionZone()) {
            return;
        }

        Map<ResourceKey<Level>, Map<Portal, Long>> zones = zonesFor(portal.level());
        long now = System.currentTimeMillis();
        // The portal is registered under both dimensions, so findZone sees it from entities on
        // either side. When origin and destination are the same dimension, one entry covers both.
        zones.computeIfAbsent(portal.getOriginDim(), k -> new IdentityHashMap<>()).put(portal, now);
        if (portal.getDestDim() != portal.getOriginDim()) {
            zones.computeIfAbsent(portal.getDestDim(), k -> new IdentityHashMap<>()).put(portal, now);
        }
    }

    /**
     * Run every living entity tick. Updates the TRANSIENT zone factors.
     * Non-living entities are not affected by physics factors of portals.
     * Note this can be called from both sides.
     */
    public static void onEntityTick(Entity entity) {
        if (entity instanceof LivingEntity living) {
            if (living.level().isClientSide()) {
                // on the client only the local player is handled
                if (!(living instanceof Player player) || !player.isLocalPlayer()) {
                    return;
                }
            }

            // keepEye is false here. Per-tick scale changes only refresh dimensions and do not
            // keep the eye position.
            updateZoneFactors(living, false);
        }
    }

    /**
     * Run every time a living entity gets teleported (entering a portal).
     * Must be triggered with the portal the entity entered.
     */
    public static void onEntityTeleported(Entity entity, Portal portal) {
        if (entity instanceof LivingEntity living) {
            if (portal.hasPhysicsFactors()) {
                double g = portal.getGravityFactor();
                // Fall damage follows gravity, and safe fall distance gets the inverse. With g =
                // 2, gravity and fall damage double, and safe fall distance halves.
                multiplySticky(living, Attributes.GRAVITY, STICKY_GRAVITY, g);
                multiplySticky(living, Attributes.FALL_DAMAGE_MULTIPLIER, STICKY_FALL_DAMAGE, g);
                multiplySticky(living, Attributes.SAFE_FALL_DISTANCE, STICKY_SAFE_FALL, 1.0 / g);
                multiplySticky(living, Attributes.MOVEMENT_SPEED, STICKY_SPEED, portal.getMovementSpeedFactor());
                multiplySticky(living, Attributes.JUMP_STRENGTH, STICKY_JUMP, portal.getJumpStrengthFactor());
            }
            // teleportChangesScale portals multiply the scale, around the eye the teleport set
            if (portal.isTeleportChangesScale()) {
                Vec3 eye = McHelper.getEyePos(living), lastEye = McHelper.getLastTickEyePos(living);
                multiplySticky(living, Attributes.SCALE, STICKY_SCALE, portal.getScaling());
                living.refreshDimensions();
                McHelper.setEyePos(living, eye, lastEye);
                McHelper.updateBoundingBox(living);
            }

            // Recomputed right after the sticky change, so the zone factor fits the entity's new
            // side of the portal. keepEye keeps any scale change from moving the eye away from
            // where the teleport put it.
            updateZoneFactors(living, true);
        }
    }

    @Nullable
    private static ZoneHit findZone(LivingEntity entity) {
        // The lookup is per call, so entities in a dimension with no registered zones return null
        // at once. Stale or removed portals are pruned from the map as it is iterated.
        Map<Portal, Long> portals = zonesFor(entity.level()).get(entity.level().dimension());
        if (portals == null || portals.isEmpty()) {
            return null;
        }
        ResourceKey<Level> dim = entity.level().dimension();
        long now = System.currentTimeMillis();
        Vec3 eye = entity.getEyePosition();
        // The eye is tested against the portal rectangle widened by half the entity's width, and
        // lengthened by the full entity height, so a body whose eye is outside the frame still
        // counts.
        double widthMargin = entity.getBbWidth() / 2.0f;
        double heightMargin = entity.getBbHeight();
        ZoneHit best = null;
        // The score starts below zero, so the first hit is kept even at the zone's outer edge,
        // where its score is 0.
        double bestScore = -1;
        Iterator<Map.Entry<Portal, Long>> it = portals.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Portal, Long> entry = it.next();
            Portal portal = entry.getKey();
            if (portal.isRemoved() || now - entry.getValue() > STALE_MILLIS || !portal.hasTransitionZone()) {
                it.remove();
                continue;
            }
            double depth = portal.getTransitionDepth();
            double half = depth / 2.0;
            // Score centrality so an entity inside two overlapping zones (stacked
            // portals) picks the one it is most centered in rather than whichever
            // the map iteration happens to visit first.
            // Case A: eye in front of the origin side of the portal plane
            if (portal.getOriginDim() == dim) {
                Vec3 local = eye.subtract(portal.getOriginPos());
                double z = local.dot(portal.getNormal());
                // The -0.1 bound lets an eye just past the plane still count on this side, with z
                // clamped to 0, giving progress 0.5. For example, with depth 2, an eye at z = 0.5
                // gives progress 0.5 - 0.5/2 = 0.25 and score 0.25.
                if (z > -0.1 && z <= half && isWithinPortalArea(portal, local, widthMargin, heightMargin)) {
                    // progress goes from 0 at the zone's outer edge to 0.5 at the plane
                    double progress = 0.5 - Math.max(z, 0) / depth;
                    // Score is the distance in progress from the nearer outer edge: 0 at an edge
                    // and 0.5 at the plane.
                    double score = 0.5 - Math.abs(progress - 0.5);
                    if (score > bestScore) {
                        bestScore = score;
                        best = new ZoneHit(portal, progress);
                    }
                }
            }
            // Case B: eye behind the destination plane, mapped back to the origin side
            if (portal.getDestDim() == dim) {
                // The eye is mapped back through the portal transform, so both cases measure z in
                // the origin frame. Here z is negative behind the plane.
                Vec3 local = portal.inverseTransformPoint(eye).subtract(portal.getOriginPos());
                double z = local.dot(portal.getNormal());
                if (z < 0.1 && z >= -half && isWithinPortalArea(portal, local, widthMargin, heightMargin)) {
                    // progress goes from 0.5 at the plane to 1 at the zone's outer edge
                    double progress = 0.5 + Math.max(-z, 0) / depth;
                    double score = 0.5 - Math.abs(progress - 0.5);
                    if (score > bestScore) {
                        bestScore = score;
                        best = new ZoneHit(portal, progress);
                    }
                }
            }
        }
        return best;
    }

    private static boolean isWithinPortalArea(
        Portal portal, Vec3 local, double widthMargin, double heightMargin
    ) {
        // These are the eye's coordinates along the portal's width and height axes, measured from
        // its centre, compared with the half extents plus the margins.
        double x = local.dot(portal.getAxisW());
        double y = local.dot(portal.getAxisH());
        return Math.abs(x) <= portal.getWidth() / 2.0 + widthMargin
            && Math.abs(y) <= portal.getHeight() / 2.0 + heightMargin;
    }

    /**
     * Computes the zone factors for the entity, or neutral 1.0 when no zone is found, and writes
     * them as transient modifiers. Neutral values remove the modifiers, so leaving a zone clears
     * its effect on the next call.
     */
    public static void updateZoneFactors(LivingEntity entity, boolean keepEye) {
        ZoneHit hit = findZone(entity);
        double g = 1.0;
        double s = 1.0;
        double j = 1.0;
        // stays neutral when there is no zone
        double zoneScale = 1.0;
        if (hit != null) {
            Portal portal = hit.portal();
            // The exponent rises from 0 to 0.5 towards the plane on the origin side,
            // and from -0.5 back to 0 on the destination side.
            double delta = hit.progress() <= 0.5 ? hit.progress() : hit.progress() - 1.0;
            g = Math.pow(portal.getGravityFactor(), delta);
            s = Math.pow(portal.getMovementSpeedFactor(), delta);
            j = Math.pow(portal.getJumpStrengthFactor(), delta);
            // teleportChangesScale portals change the scale on teleport — no zone effect
            if (portal.hasScaling() && !portal.isTeleportChangesScale()) {
                // The inverse scaling is used, and with the same exponent, so the size shifts
                // gradually through the zone.
                zoneScale = Math.pow(1.0 / portal.getScaling(), delta);
            }
        }
        setZoneFactor(entity, Attributes.GRAVITY, ZONE_GRAVITY, g);
        setZoneFactor(entity, Attributes.FALL_DAMAGE_MULTIPLIER, ZONE_FALL_DAMAGE, g);
        setZoneFactor(entity, Attributes.SAFE_FALL_DISTANCE, ZONE_SAFE_FALL, 1.0 / g);
        setZoneFactor(entity, Attributes.MOVEMENT_SPEED, ZONE_SPEED, s);
        setZoneFactor(entity, Attributes.JUMP_STRENGTH, ZONE_JUMP, j);

        // When keepEye is set, the eye position is restored after the dimensions are refreshed.
        if (keepEye) {
            // The eye positions are captured before the scale modifier changes, so they can be
            // restored after refreshDimensions resizes the entity.
            Vec3 posBeforeRefresh = McHelper.getEyePos(entity);
            Vec3 lastTickPosBeforeRefresh = McHelper.getLastTickEyePos(entity);
            boolean scaleChanged = setZoneFactor(entity, Attributes.SCALE, ZONE_SCALE, zoneScale);
            if (scaleChanged) {
                entity.refreshDimensions();
                McHelper.setEyePos(entity, posBeforeRefresh, lastTickPosBeforeRefresh);
                McHelper.updateBoundingBox(entity);
            }
        } else {
            boolean scaleChanged = setZoneFactor(entity, Attributes.SCALE, ZONE_SCALE, zoneScale);
            if (scaleChanged) {
                entity.refreshDimensions();
            }
        }
    }

    /**
     * Maintains a non-compounding attribute factor as a transient modifier
     * that encodes {@code factor - 1} as an ADD_MULTIPLIED_TOTAL modifier.
     * Returns whether the modifier changed.
     */
    private static boolean setZoneFactor(LivingEntity entity, Holder<Attribute> attribute, Identifier id, double factor) {
        // Returns false when the entity lacks this attribute, so no dimension refresh is
        // triggered.
        AttributeInstance instance = entity.getAttributes().getInstance(attribute);
        if (instance == null) {
            return false;
        }
        AttributeModifier current = instance.getModifier(id);
        double currentFactor = current == null ? 1.0 : current.amount() + 1.0;
        // The tolerance skips re-adding a modifier that is effectively unchanged, so callers only
        // refresh dimensions on a real change. For example, a stored amount of 0.414 reads back as
        // the factor 1.414.
        if (Math.abs(currentFactor - factor) < 1e-5) {
            return false;
        }
        instance.removeModifier(id);
        // neutral factors leave the modifier removed
        if (Math.abs(factor - 1.0) > 1e-6) {
            instance.addTransientModifier(
                new AttributeModifier(id, factor - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        return true;
    }

    /**
     * Composes {@code factor} multiplicatively onto the attribute's accumulated
     * factor by editing a permanent modifier.
     * The accumulated factor is clamped to [0.01, 100] and the modifier is
     * removed if back to neutral.
     */
    private static void multiplySticky(LivingEntity entity, Holder<Attribute> attribute, Identifier id, double factor) {
        // An exact factor of 1.0 changes nothing, so the attribute is not touched.
        if (factor == 1.0) {
            return;
        }
        AttributeInstance instance = entity.getAttributes().getInstance(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier current = instance.getModifier(id);
        double currentFactor = current == null ? 1.0 : current.amount() + 1.0;
        double newFactor = currentFactor * factor;
        // For example, an accumulated 50 times a factor of 4 gives 200, which clamps to 100. An
        // accumulated 2 times 0.5 gives 1, so the modifier is removed.
        newFactor = Math.max(0.01, Math.min(100.0, newFactor));
        if (Math.abs(newFactor - 1.0) < 1e-4) {
            // Snapping near-neutral products to 1.0 keeps rounding drift from repeated round trips
            // from leaving a tiny permanent modifier behind.
            newFactor = 1.0;
        }
        instance.removeModifier(id);
        if (newFactor != 1.0) {
            instance.addOrReplacePermanentModifier(
                new AttributeModifier(id, newFactor - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
