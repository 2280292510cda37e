/*
 * Entity helpers: eye positions, moving an entity to another level, spawning.
 */
package velretix.imm_ptl.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import velretix.imm_ptl.core.portal.Portal;

public class McHelper {
    public static Vec3 getEyePos(Entity e) { return e.getEyePosition(); }
    
    public static Vec3 getLastTickEyePos(Entity e) { return new Vec3(e.xo, e.yo + e.getEyeHeight(), e.zo); }
    
    // Sets the position and the last tick position from eye positions.
    public static void setEyePos(Entity e, Vec3 eye, Vec3 lastTickEye) {
        e.setPos(eye.subtract(0, e.getEyeHeight(), 0));
        e.xo = e.xOld = lastTickEye.x;
        e.yo = e.yOld = lastTickEye.y - e.getEyeHeight();
        e.zo = e.zOld = lastTickEye.z;
    }
    
    public static void updateBoundingBox(Entity e) { e.refreshDimensions(); }
    
    public static void spawnServerEntity(Entity e) { e.level().addFreshEntity(e); }
    
    // Moves the entity into the level (unloading it from its old one) when it is another level.
    public static void moveToLevel(Entity e, Level dest) {
        if (e.level() != dest) {
            e.level().removeEntity(e);
            dest.addFreshEntity(e);
        }
    }
    
    // In the one-process host the client half of a teleported player follows at once.
    public static void onServerEntityTeleported(Portal portal, Entity e) {
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            ClientWorldLoader.onServerEntityTeleported(portal, e);
        }
    }
}
