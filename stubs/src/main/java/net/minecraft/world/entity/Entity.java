// Stand-in for the host game's entity (host game): only the members this mod calls.
// Position, old position, motion, rotation, bounding box, removal and CompoundTag-based NBT.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final int id = ++nextId;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    public int tickCount;
    public boolean noPhysics;
    private boolean shiftKeyDown, invisible, onGround;
    private RemovalReason removalReason;
    // added by Gravity Changer's mixin (other mod); read and set by reflection
    private com.moigferdsrte.gravitychanger.client.GravityRotationAnimation gravitychanger$gravityRotationAnimation = new com.moigferdsrte.gravitychanger.client.GravityRotationAnimation();
    private Direction gravitychanger$observedGravityDirection = Direction.DOWN;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // no virtual call here: subclass fields are not set yet
        double w = type.getWidth() / 2.0;
        bb = new AABB(-w, 0, -w, w, type.getHeight(), w);
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /**
     * This gives the path of the type's id as a literal, or the class name for an unregistered
     * type. The game gives a custom name or the type's translatable description.
     */
    public Component getName() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.literal(id == null ? getClass().getSimpleName() : id.getPath());
    }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        setBoundingBox(makeBoundingBox());
    }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    // moves there without interpolation: the old position becomes the new one too
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { yRot = v; }
    public void setXRot(float v) { xRot = v; }
    public Vec3 getViewVector(float partialTick) {
        float pitch = (partialTick == 1 ? xRot : xRotO + (xRot - xRotO) * partialTick) * (float) (Math.PI / 180);
        float yaw = -(partialTick == 1 ? yRot : yRotO + (yRot - yRotO) * partialTick) * (float) (Math.PI / 180);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Vec3 getLookAngle() { return getViewVector(1); }
    // horizontal facing from the yaw: 0 south, 90 west, 180 north, 270 east
    public Direction getDirection() {
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Eye height is always 0.85 of the type's height here. In the game it comes from the entity's
     * dimensions, which a type can set apart; standing players use 1.62.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick);
    }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public void refreshDimensions() { setBoundingBox(makeBoundingBox()); }
    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 p) { return position().distanceToSqr(p); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    public void sendSystemMessage(Component message) {}

    // saves the old position and rotation, then moves by the motion
    public void tick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        // Motion is added with no collision, gravity or drag. The game's base entity tick moves
        // nothing itself, and moving types go through move.
        if (!deltaMovement.equals(Vec3.ZERO)) setPos(position().add(deltaMovement));
    }

    // the first non-air block with a non-empty shape along the view within the distance (voxel walk), or a miss
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // hitFluids is ignored here, unlike the game's clip, which can stop at fluids.
        Vec3 from = getEyePosition(partialTick), d = getViewVector(partialTick).scale(distance);
        int[] p = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double[] o = {from.x, from.y, from.z}, dv = {d.x, d.y, d.z}, tMax = new double[3], tDelta = new double[3];
        int[] step = new int[3];
        for (int i = 0; i < 3; i++) {
            step[i] = dv[i] > 0 ? 1 : -1;
            tDelta[i] = dv[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dv[i]);
            tMax[i] = dv[i] == 0 ? Double.POSITIVE_INFINITY : (dv[i] > 0 ? p[i] + 1 - o[i] : o[i] - p[i]) * tDelta[i];
        }
        double t = 0;
        Direction face = Direction.getApproximateNearest(-d.x, -d.y, -d.z);
        while (t <= 1) {
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            BlockState state = level.getBlockState(pos);
            // A block only has to have a non-empty shape to be hit. The hit is placed where the
            // ray enters the block's cell, not where it meets the shape as in the game.
            if (!state.isAir() && !state.getBlock().getShape(state, level, pos, null).isEmpty()) return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            tMax[a] += tDelta[a];
            p[a] += step[a];
            Direction[] faces = a == 0 ? new Direction[]{Direction.WEST, Direction.EAST} : a == 1 ? new Direction[]{Direction.DOWN, Direction.UP} : new Direction[]{Direction.NORTH, Direction.SOUTH};
            face = step[a] > 0 ? faces[0] : faces[1];
        }
        Vec3 to = from.add(d);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    public RemovalReason getRemovalReason() { return removalReason; }

    // writes the common fields, then the subclass's own
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These field names and forms belong to this stub only. The game stores Pos, Motion and
        // Rotation as lists and the UUID as an int array.
        tag.putString("UUID", uuid.toString());
        tag.putDouble("X", x); tag.putDouble("Y", y); tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot); tag.putFloat("XRot", xRot);
        tag.putBoolean("Invisible", invisible);
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        tag.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        snapTo(tag.getDoubleOr("X", x), tag.getDoubleOr("Y", y), tag.getDoubleOr("Z", z), tag.getFloatOr("YRot", yRot), tag.getFloatOr("XRot", xRot));
        setDeltaMovement(tag.getDoubleOr("MotionX", 0), tag.getDoubleOr("MotionY", 0), tag.getDoubleOr("MotionZ", 0));
        invisible = tag.getBooleanOr("Invisible", false);
        readAdditionalSaveData(tag);
    }
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
