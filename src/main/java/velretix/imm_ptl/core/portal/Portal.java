/*
 * The portal entity. Its position is the center of a width x height rectangle spanned by axisW
 * and axisH, facing its normal (axisW x axisH). A point p maps to the destination by
 * dest + rotation(skew(local(p))) * scaling, where local gives p's coordinates along axisW, axisH
 * and normal from the origin, and skew applies height stretch, shear and depth skew. On the
 * server, each tick teleports entities whose eye crossed the rectangle from the front side.
 */
package velretix.imm_ptl.core.portal;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.McHelper;
import velretix.imm_ptl.core.portal.animation.PortalAnimation;
import velretix.imm_ptl.core.portal.animation.PortalAnimationDriver;
import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.q_misc_util.event.Event;
import velretix.q_misc_util.event.IPEventBus;
import velretix.q_misc_util.my_util.DQuaternion;

/**
 * Fields are written to NBT in addAdditionalSaveData and read back in readAdditionalSaveData with
 * defaults equal to their initial values. A load therefore restores an unset field to the same
 * value a new portal has.
 */
public class Portal extends Entity {
    public static final EntityType<Portal> ENTITY_TYPE = new EntityType<>(Portal::new, 0.1F, 0.1F);
    // 180 degrees around y: turns this side's frame into the other side's as seen from behind
    private static final DQuaternion FLIP = new DQuaternion(0, 1, 0, 0);
    
    /**
     * The setters keep these axes at unit length, but nothing makes them perpendicular. With the
     * defaults, the normal is (1,0,0) x (0,1,0) = (0,0,1), so a new portal faces +z.
     */
    private Vec3 axisW = new Vec3(1, 0, 0), axisH = new Vec3(0, 1, 0);
    /**
     * Full extents in blocks along axisW and axisH. The rectangle reaches half of each to either
     * side of the position.
     */
    private double width = 1, height = 1;
    /**
     * Stays null until set. While it is null, isPortalValid fails, so tick never looks for
     * entities to teleport, and saving leaves out the "dimensionTo" key.
     */
    @Nullable private ResourceKey<Level> destDim;
    private Vec3 destination = Vec3.ZERO;
    /**
     * Null stands for no rotation. Read it through getRotationD, which returns identity in that
     * case. It is saved only when non-null.
     */
    @Nullable private DQuaternion rotation;
    /**
     * The destination side's size over this side's. transformLocalVec always applies it, but a
     * teleported entity's velocity is scaled by it only when teleportChangesScale is set.
     */
    private double scaling = 1;
    private boolean teleportChangesScale;
    /**
     * Local skew used by transformPoint. The values 1, 0, 0, 0, 1 leave points unchanged.
     */
    private double heightStretch = 1, shear = 0, depthShearW = 0, depthShearH = 0, depthScale = 1;
    private double gravityFactor = 1, speedFactor = 1, jumpFactor = 1, transitionDepth = 0;
    /**
     * Mode 0 with a depth is the extend case (isTunnelExtension). Mode 1 shifts the camera in
     * getVisualCameraOffset. Other values get neither.
     */
    private int tunnelMode;
    private double visualTunnelDepth;
    private String visualTunnelBlock = "minecraft:obsidian";
    /**
     * -1 means no pocket tunnel; hasPocketTunnel tests for a slot of 0 or more.
     */
    private int pocketSlot = -1;
    @Nullable private UUID pocketOtherEndId;
    /**
     * reloadNextTick is raised by reloadAndSyncClusterToClientNextTick and cleared by the next
     * tick.
     */
    private boolean visible = true, interactable = true, reloadNextTick;
    @Nullable public String portalTag;
    /**
     * Public and replaced wholesale, both by rectifyClusterPortals(true) and on load, so don't
     * keep a reference to the old object.
     */
    public PortalAnimation animation = new PortalAnimation();
    /**
     * Package-private. Other classes reach it through PortalExtension.get, and tick calls its
     * update on the server.
     */
    final PortalExtension extension = new PortalExtension();
    
    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }
    
    // Posted on the server after an entity went through a portal.
    public static class ServerEntityTeleportedEvent extends Event {
        public final Portal portal;
        public final Entity entity;
        
        public ServerEntityTeleportedEvent(Portal portal, Entity entity) {
            this.portal = portal;
            this.entity = entity;
        }
    }
    
    // ----- placement -----
    public Vec3 getOriginPos() { return position(); }
    public void setOriginPos(Vec3 pos) { setPos(pos); }
    public ResourceKey<Level> getOriginDim() { return level().dimension(); }
    public ResourceKey<Level> getDestDim() { return destDim; }
    public void setDestDim(ResourceKey<Level> dim) { destDim = dim; }
    public void setDestinationDimension(ResourceKey<Level> dim) { destDim = dim; }
    public Vec3 getDestPos() { return destination; }
    public void setDestination(Vec3 pos) { destination = pos; }
    public Vec3 getAxisW() { return axisW; }
    public Vec3 getAxisH() { return axisH; }
    /**
     * Computed on every call from the current axes. Its length is the sine of the angle between
     * them, so it is unit length only when they are perpendicular.
     */
    public Vec3 getNormal() { return axisW.cross(axisH); }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
    
    /**
     * The axes are normalized but not made perpendicular. The bounding box is rebuilt right away
     * so entity lookups see the new extent.
     */
    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW.normalize();
        this.axisH = axisH.normalize();
        this.width = width;
        this.height = height;
        setBoundingBox(makeBoundingBox());
    }
    
    public DQuaternion getOrientationRotation() {
        return PortalManipulation.getPortalOrientationQuaternion(axisW, axisH);
    }
    
    public void setOrientationRotation(DQuaternion q) {
        // Takes the new axes as q applied to unit x and unit y, keeping the current width and
        // height.
        setOrientationAndSize(q.rotate(new Vec3(1, 0, 0)), q.rotate(new Vec3(0, 1, 0)), width, height);
    }
    
    public DQuaternion getOtherSideOrientation() {
        // Applied to a vector, the product runs right to left. FLIP first turns it 180 degrees
        // about y, which reverses the width axis and the normal. The orientation then puts it into
        // this side's frame, and rotation carries it to the destination.
        return getRotationD().hamiltonProduct(getOrientationRotation()).hamiltonProduct(FLIP).getNormalized();
    }
    
    public void setOtherSideOrientation(DQuaternion q) {
        // This inverts getOtherSideOrientation (rotation = q * FLIP^-1 * orientation^-1), so the
        // result depends on the current axes. Set the orientation before calling this.
        rotation = q.hamiltonProduct(FLIP.getConjugated())
            .hamiltonProduct(getOrientationRotation().getConjugated()).getNormalized();
    }
    
    @Nullable public DQuaternion getRotation() { return rotation; }
    /**
     * Never returns null, so callers can rotate with it directly.
     */
    public DQuaternion getRotationD() { return rotation == null ? DQuaternion.identity : rotation; }
    public void setRotation(@Nullable DQuaternion rotation) { this.rotation = rotation; }
    public double getScaling() { return scaling; }
    public void setScaling(double scaling) { this.scaling = scaling; }
    /**
     * This is an exact comparison: a scaling of 1.0000001 counts as scaled.
     */
    public boolean hasScaling() { return scaling != 1.0; }
    public boolean isTeleportChangesScale() { return teleportChangesScale; }
    public void setTeleportChangesScale(boolean v) { teleportChangesScale = v; }
    public boolean isVisible() { return visible; }
    public void setIsVisible(boolean v) { visible = v; }
    public boolean isInteractable() { return interactable; }
    public void setInteractable(boolean v) { interactable = v; }
    
    /**
     * A snapshot: orientation is derived from the axes and the other side from rotation. Changing
     * the record does not write back.
     */
    public PortalState getPortalState() {
        return new PortalState(getOriginDim(), getOriginPos(), destDim, destination, scaling, width, height,
            getOrientationRotation(), getOtherSideOrientation());
    }
    
    // The origin dimension is the portal's level and is not changed here.
    public void setPortalState(PortalState s) {
        setOriginPos(s.fromPos());
        destDim = s.toWorld();
        destination = s.toPos();
        scaling = s.scaling();
        // Width and height are set before the orientation so the box rebuilt by
        // setOrientationRotation uses the new size.
        width = s.width();
        height = s.height();
        setOrientationRotation(s.orientation());
        // Must come after setOrientationRotation, because the rotation solved here uses the
        // orientation that has just been set.
        setOtherSideOrientation(s.otherSideOrientation());
    }
    
    /**
     * Both sides are extracted from a fresh getPortalState snapshot on every call.
     */
    public UnilateralPortalState getThisSideState() { return UnilateralPortalState.extractThisSide(getPortalState()); }
    public UnilateralPortalState getOtherSideState() { return UnilateralPortalState.extractOtherSide(getPortalState()); }
    
    // ----- skew, physics, tunnel -----
    public double getHeightStretch() { return heightStretch; }
    public void setHeightStretch(double v) { heightStretch = v; }
    public double getShear() { return shear; }
    public void setShear(double v) { shear = v; }
    public double getDepthShearW() { return depthShearW; }
    public double getDepthShearH() { return depthShearH; }
    public double getDepthScale() { return depthScale; }
    /**
     * In transformPoint, depth z adds shearW * z to the width coordinate and shearH * z to the
     * height coordinate, and is itself multiplied by scale.
     */
    public void setDepthSkew(double shearW, double shearH, double scale) {
        depthShearW = shearW;
        depthShearH = shearH;
        depthScale = scale;
    }
    public double getGravityFactor() { return gravityFactor; }
    public double getMovementSpeedFactor() { return speedFactor; }
    public double getJumpStrengthFactor() { return jumpFactor; }
    public void setPhysicsFactors(double gravity, double speed, double jump) {
        gravityFactor = gravity;
        speedFactor = speed;
        jumpFactor = jump;
    }
    /**
     * These are exact comparisons, so a factor that differs from 1 by rounding still counts.
     */
    public boolean hasPhysicsFactors() { return gravityFactor != 1 || speedFactor != 1 || jumpFactor != 1; }
    public double getTransitionDepth() { return transitionDepth; }
    public void setTransitionDepth(double v) { transitionDepth = v; }
    /**
     * A depth of zero or below means there is no transition zone.
     */
    public boolean hasTransitionZone() { return transitionDepth > 0; }
    public int getTunnelMode() { return tunnelMode; }
    public void setTunnelMode(int mode) { tunnelMode = mode; }
    public double getVisualTunnelDepth() { return visualTunnelDepth; }
    public void setVisualTunnelDepth(double v) { visualTunnelDepth = v; }
    public void setTunnelFieldsRaw(int mode, double depth) { tunnelMode = mode; visualTunnelDepth = depth; }
    public String getVisualTunnelBlock() { return visualTunnelBlock; }
    public void setVisualTunnelBlock(String block) { visualTunnelBlock = block; }
    // Extend mode (0) with a depth draws the tunnel as an extension of the portal.
    public boolean isTunnelExtension() { return tunnelMode == 0 && visualTunnelDepth > 0; }
    public boolean hasPocketTunnel() { return pocketSlot >= 0; }
    public void setPocketState(int slot, UUID otherEnd) { pocketSlot = slot; pocketOtherEndId = otherEnd; }
    @Nullable public UUID getPocketOtherEndId() { return pocketOtherEndId; }
    /**
     * This also resets the tunnel to mode 0 with depth 0, so isTunnelExtension is false
     * afterwards.
     */
    public void clearPocketState() { pocketSlot = -1; pocketOtherEndId = null; tunnelMode = 0; visualTunnelDepth = 0; }
    // The visual tunnel moves the seen destination back along the normal by the tunnel depth.
    public Vec3 getVisualCameraOffset(Vec3 cameraPos) {
        // In mode 1, the offset is the normal scaled by minus the depth: a normal of (0,0,1) and a
        // depth of 3 give (0,0,-3). Every other mode gives zero.
        return tunnelMode == 1 ? getNormal().scale(-visualTunnelDepth) : Vec3.ZERO;
    }
    
    // ----- transforms -----
    public Vec3 transformLocalVecNonScale(Vec3 v) { return getRotationD().rotate(v); }
    public Vec3 transformLocalVec(Vec3 v) { return transformLocalVecNonScale(v).scale(scaling); }
    
    /**
     * For example, take origin (0,0,0), the default axes, shear 0.5, destination (10,0,0),
     * identity rotation and scaling 2. The point (1,2,3) gives x=1, y=2, z=3, so sx=2, sy=2, sz=3,
     * which scales to (4,4,6) and lands at (14,4,6).
     */
    public Vec3 transformPoint(Vec3 p) {
        Vec3 d = p.subtract(getOriginPos());
        double x = d.dot(axisW), y = d.dot(axisH), z = d.dot(getNormal());
        // Only width gains shear from height. Height is stretched and picks up depth shear, and
        // depth is only scaled.
        double sx = x + shear * y + depthShearW * z, sy = heightStretch * y + depthShearH * z, sz = depthScale * z;
        return destination.add(transformLocalVec(axisW.scale(sx).add(axisH.scale(sy)).add(getNormal().scale(sz))));
    }
    
    public Vec3 inverseTransformPoint(Vec3 q) {
        // This undoes transformPoint in reverse order: remove the destination, rotate back by the
        // conjugate (the inverse of a unit quaternion), then divide by scaling. Scaling,
        // depthScale and heightStretch must be nonzero.
        Vec3 v = getRotationD().getConjugated().rotate(q.subtract(destination)).scale(1 / scaling);
        // z is solved first because it depends on nothing else. Then y, which needs z, and then x,
        // which needs y and z.
        double z = v.dot(getNormal()) / depthScale;
        double y = (v.dot(axisH) - depthShearH * z) / heightStretch;
        double x = v.dot(axisW) - shear * y - depthShearW * z;
        return getOriginPos().add(axisW.scale(x)).add(axisH.scale(y)).add(getNormal().scale(z));
    }
    
    /**
     * The point's in-plane coordinates are clamped to the rectangle, and the distance to that
     * clamped point includes the offset along the normal. For width 2, local (3,0,4) clamps to
     * (1,0,0), giving a distance of sqrt(20), about 4.47.
     */
    public double getDistanceToNearestPointInPortal(Vec3 p) {
        Vec3 d = p.subtract(getOriginPos());
        double x = Math.max(-width / 2, Math.min(width / 2, d.dot(axisW)));
        double y = Math.max(-height / 2, Math.min(height / 2, d.dot(axisH)));
        return p.distanceTo(getOriginPos().add(axisW.scale(x)).add(axisH.scale(y)));
    }
    
    /**
     * For unit axes at angle a, the squared length of the normal is sin^2(a). Requiring more than
     * 0.5 accepts only angles between 45 and 135 degrees, and isFinite rejects NaN axes.
     */
    public boolean isPortalValid() {
        return level() != null && destDim != null && destination != null && width > 0 && height > 0
            && Double.isFinite(getNormal().lengthSqr()) && getNormal().lengthSqr() > 0.5;
    }
    
    @Override
    protected AABB makeBoundingBox() {
        // This guards calls made before this class's field initializers have run, while the Entity
        // constructor is still executing.
        if (axisW == null) {
            return super.makeBoundingBox();
        }
        Vec3 w = axisW.scale(width / 2), h = axisH.scale(height / 2), o = getOriginPos();
        // The box joins the boxes of both diagonals, which covers all four corners. The 0.01
        // inflation gives a flat portal some thickness: a portal facing z is 0.02 deep.
        return new AABB(o.add(w).add(h), o.subtract(w).subtract(h)).minmax(new AABB(o.add(w).subtract(h), o.subtract(w).add(h))).inflate(0.01);
    }
    
    // ----- animation and cluster -----
    public Portal getAnimationHolder() {
        // Checks this portal first, then flippedPortal, reversePortal and parallelPortal in that
        // order. The first one with a driver wins, and the result is null if none has one.
        if (animation.hasAnimationDriver()) {
            return this;
        }
        // A one-element array, because the lambda cannot assign a local variable.
        Portal[] holder = {null};
        PortalExtension.forClusterPortals(this, p -> {
            if (holder[0] == null && p.animation.hasAnimationDriver()) holder[0] = p;
        });
        return holder[0];
    }
    
    public long getAnimationEffectiveTime() { return animation.getEffectiveTime(level().getGameTime()); }
    
    public void addThisSideAnimationDriver(PortalAnimationDriver driver) {
        animation.thisSideAnimations.add(driver);
        // Only raises the flag. The cluster rectify and the box reload happen in the next tick.
        reloadAndSyncClusterToClientNextTick();
    }
    
    public void reloadAndSyncClusterToClientNextTick() { reloadNextTick = true; }
    
    // Puts the flipped, reverse and parallel portals where this portal's state says; with
    // clearAnimations they also lose their own animations (this portal drives them).
    public void rectifyClusterPortals(boolean clearAnimations) {
        PortalExtension e = extension;
        // Links that are null or removed are skipped, so a partial cluster still updates.
        for (Portal p : new Portal[]{e.flippedPortal, e.reversePortal, e.parallelPortal}) {
            if (p == null || p.isRemoved()) continue;
            // A fresh PortalAnimation drops that portal's drivers, so this portal alone moves it.
            if (clearAnimations) p.animation = new PortalAnimation();
            PortalState s = p == e.flippedPortal ? PortalManipulation.flippedState(getPortalState())
                : p == e.reversePortal ? PortalManipulation.reverseState(getPortalState())
                : PortalManipulation.flippedState(PortalManipulation.reverseState(getPortalState()));
            p.setPortalState(s);
            p.reloadPortal();
        }
    }
    
    // The one-process host shares entities with the client, so only the box is refreshed.
    public void reloadPortal() { setBoundingBox(makeBoundingBox()); }
    
    // ----- tick and teleport -----
    @Override
    public void tick() {
        super.tick();
        // Order matters here: the animation moves this portal first, then the cluster copies its
        // new state, and only then are boxes rebuilt. A reload request gets the same rectify and
        // rebuild afterwards.
        if (animation.hasAnimationDriver()) {
            animation.update(this, level().getGameTime());
            if (extension.bindCluster) rectifyClusterPortals(false);
            reloadPortal();
        }
        if (reloadNextTick) {
            reloadNextTick = false;
            if (extension.bindCluster) rectifyClusterPortals(false);
            reloadPortal();
        }
        PortalPhysics.onPortalTick(this);
        // Link resolution and teleporting run only on the server and only for a valid portal.
        if (!level().isClientSide() && isPortalValid()) {
            extension.update(this);
            // Candidates come from the box grown by 4 blocks, other portals excluded. isCrossing
            // then decides exactly which ones go through.
            AABB box = getBoundingBox().inflate(4);
            for (Entity e : level().getEntities(this, box, e -> !(e instanceof Portal))) {
                if (isCrossing(e)) teleportEntity(e);
            }
        }
    }
    
    // Whether the eye moved from the front side through the rectangle since the last tick.
    private boolean isCrossing(Entity e) {
        Vec3 oldEye = McHelper.getLastTickEyePos(e), newEye = McHelper.getEyePos(e);
        Vec3 n = getNormal();
        double z0 = oldEye.subtract(getOriginPos()).dot(n), z1 = newEye.subtract(getOriginPos()).dot(n);
        // The front is the side the normal points to. An eye that starts exactly on the plane
        // counts, but one that ends on it does not, and movement from behind never triggers.
        if (!(z0 >= 0 && z1 < 0)) return false;
        // z0 >= 0 > z1 makes the denominator positive, so the fraction is in [0,1). For z0=0.3 and
        // z1=-0.1 it is 0.75.
        Vec3 hit = oldEye.lerp(newEye, z0 / (z0 - z1)).subtract(getOriginPos());
        // The bounds are inclusive, so crossing exactly at an edge teleports.
        return Math.abs(hit.dot(axisW)) <= width / 2 && Math.abs(hit.dot(axisH)) <= height / 2;
    }
    
    public void teleportEntity(Entity e) {
        // On a client, or for a destination level the server does not have, the entity is left
        // where it is.
        ServerLevel dest = level().getServer() == null ? null : level().getServer().getLevel(destDim);
        if (dest == null) return;
        // Eye position, look and velocity are computed from the entity's state before it moves to
        // the destination level.
        Vec3 newEye = transformPoint(McHelper.getEyePos(e));
        Vec3 look = transformLocalVecNonScale(e.getLookAngle());
        Vec3 motion = transformLocalVecNonScale(e.getDeltaMovement()).scale(teleportChangesScale ? scaling : 1);
        McHelper.moveToLevel(e, dest);
        McHelper.setEyePos(e, newEye, newEye);
        e.setDeltaMovement(motion);
        // Yaw 0 faces +z and yaw 90 faces -x. A look of (-1,0,0) gives atan2(1,0), which is 90
        // degrees.
        e.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        // The y component is clamped to [-1,1] before asin to avoid NaN. Looking straight up (y=1)
        // gives a pitch of -90.
        e.setXRot((float) Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, look.y)))));
        // The event is posted after the move and velocity are applied, then PortalPhysics and
        // McHelper run in that order.
        IPEventBus.BUS.post(new ServerEntityTeleportedEvent(this, e));
        PortalPhysics.onEntityTeleported(e, this);
        McHelper.onServerEntityTeleported(this, e);
    }
    
    // ----- NBT -----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        putVec(tag, "axisW", axisW);
        putVec(tag, "axisH", axisH);
        tag.putDouble("width", width);
        tag.putDouble("height", height);
        if (destDim != null) tag.putString("dimensionTo", destDim.identifier().toString());
        putVec(tag, "destination", destination);
        if (rotation != null) tag.put("rotation", rotation.toTag());
        tag.putDouble("scale", scaling);
        tag.putBoolean("teleportChangesScale", teleportChangesScale);
        tag.putDouble("heightStretch", heightStretch);
        tag.putDouble("shear", shear);
        tag.putDouble("depthShearW", depthShearW);
        tag.putDouble("depthShearH", depthShearH);
        tag.putDouble("depthScale", depthScale);
        tag.putDouble("gravityFactor", gravityFactor);
        tag.putDouble("speedFactor", speedFactor);
        tag.putDouble("jumpFactor", jumpFactor);
        tag.putDouble("transitionDepth", transitionDepth);
        tag.putInt("tunnelMode", tunnelMode);
        tag.putDouble("tunnelDepth", visualTunnelDepth);
        tag.putString("tunnelBlock", visualTunnelBlock);
        tag.putInt("pocketSlot", pocketSlot);
        if (pocketOtherEndId != null) tag.putString("pocketOtherEnd", pocketOtherEndId.toString());
        if (portalTag != null) tag.putString("portalTag", portalTag);
        tag.putBoolean("isVisible", visible);
        tag.putBoolean("interactable", interactable);
        tag.put("animation", animation.toTag());
        extension.toTag(tag);
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Every key that is missing falls back to the field's initial value, except the axes,
        // which keep their current values.
        width = tag.getDoubleOr("width", 1);
        height = tag.getDoubleOr("height", 1);
        // Axes are taken as stored and are not normalized on load.
        axisW = getVec(tag, "axisW", axisW);
        axisH = getVec(tag, "axisH", axisH);
        // A missing key leaves destDim null, which makes the portal invalid until it is set.
        destDim = tag.getString("dimensionTo").map(s -> ResourceKey.create(Registries.DIMENSION, Identifier.parse(s))).orElse(null);
        destination = getVec(tag, "destination", Vec3.ZERO);
        rotation = tag.getCompound("rotation").map(DQuaternion::fromTag).orElse(null);
        scaling = tag.getDoubleOr("scale", 1);
        teleportChangesScale = tag.getBooleanOr("teleportChangesScale", false);
        heightStretch = tag.getDoubleOr("heightStretch", 1);
        shear = tag.getDoubleOr("shear", 0);
        setDepthSkew(tag.getDoubleOr("depthShearW", 0), tag.getDoubleOr("depthShearH", 0), tag.getDoubleOr("depthScale", 1));
        setPhysicsFactors(tag.getDoubleOr("gravityFactor", 1), tag.getDoubleOr("speedFactor", 1), tag.getDoubleOr("jumpFactor", 1));
        transitionDepth = tag.getDoubleOr("transitionDepth", 0);
        tunnelMode = tag.getIntOr("tunnelMode", 0);
        visualTunnelDepth = tag.getDoubleOr("tunnelDepth", 0);
        visualTunnelBlock = tag.getStringOr("tunnelBlock", "minecraft:obsidian");
        pocketSlot = tag.getIntOr("pocketSlot", -1);
        pocketOtherEndId = tag.getString("pocketOtherEnd").map(UUID::fromString).orElse(null);
        portalTag = tag.getString("portalTag").orElse(null);
        visible = tag.getBooleanOr("isVisible", true);
        interactable = tag.getBooleanOr("interactable", true);
        animation = tag.getCompound("animation").map(PortalAnimation::fromTag).orElseGet(PortalAnimation::new);
        extension.fromTag(tag);
        // The box is rebuilt so the loaded size and axes take effect.
        setBoundingBox(makeBoundingBox());
    }
    
    private static void putVec(CompoundTag tag, String key, Vec3 v) {
        // Three doubles under the key with X, Y and Z appended; for example, axisW becomes
        // "axisWX", "axisWY" and "axisWZ".
        tag.putDouble(key + "X", v.x);
        tag.putDouble(key + "Y", v.y);
        tag.putDouble(key + "Z", v.z);
    }
    
    private static Vec3 getVec(CompoundTag tag, String key, Vec3 def) {
        // Each component falls back to the default on its own, so a partly saved vector mixes
        // stored and default values.
        return new Vec3(tag.getDoubleOr(key + "X", def.x), tag.getDoubleOr(key + "Y", def.y), tag.getDoubleOr(key + "Z", def.z));
    }
}
