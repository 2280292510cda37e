/*
 * Adapts a gravity-changing mod to GravityChangerInterface.Invoker and reports that mod as
 * present. Gravity directions are read and written through GravityDirectionUtil. Vectors and
 * directions are rotated between player-local and world space with RotationUtil. When the client
 * player's gravity is set, a reflective step forces the mod's rotation animation to its end state
 * and stores the new direction as observed. If that reflection ever fails, the step is disabled
 * from then on and a warning is logged.
 */
package velretix.imm_ptl.core.compat.gravity;

import com.moigferdsrte.gravitychanger.client.GravityRotationAnimation;
import com.moigferdsrte.gravitychanger.util.GravityDirectionUtil;
import com.moigferdsrte.gravitychanger.util.RotationUtil;

import java.lang.reflect.Field;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.compat.GravityChangerInterface;
import velretix.q_misc_util.Helper;
import velretix.q_misc_util.my_util.DQuaternion;

public class GravityChangerPortInvoker extends GravityChangerInterface.Invoker {
    /**
     * Names of fields looked up on Entity by reflection in skipGravityAnimation.
     */
    private static final String ANIMATION_FIELD = "gravitychanger$gravityRotationAnimation";
    
    private static final String OBSERVED_DIRECTION_FIELD = "gravitychanger$observedGravityDirection";
    
    /**
     * Both fields are resolved together on first use and cached; each stays null until then.
     */
    private static @Nullable Field animationField;
    
    private static @Nullable Field observedDirectionField;
    
    /**
     * Set when any reflective step throws. It is never reset, so every later call returns
     * immediately.
     */
    private static boolean animationFieldsFailed = false;
    
    @Override
    public boolean isGravityChangerPresent() {
        return true;
    }
    
    @Override
    public Vec3 getEyeOffset(Entity entity) {
        // The eye offset is computed from the entity's own eye and foot positions rather than
        // queried from the mod.
        return entity.getEyePosition().subtract(entity.position());
    }
    
    @Override
    public Direction getGravityDirection(Entity entity) {
        return GravityDirectionUtil.getGravityDirection(entity);
    }
    
    @Override
    public Direction getBaseGravityDirection(Entity entity) {
        return GravityDirectionUtil.getOwnGravityDirection(entity);
    }
    
    @Override
    public void setBaseGravityDirectionServer(Entity entity, Direction direction) {
        // Only living entities take a base gravity direction here; any other entity is left
        // unchanged.
        if (entity instanceof LivingEntity livingEntity) {
            GravityDirectionUtil.setGravityDirection(livingEntity, direction);
        }
    }
    
    @Override
    public void setClientPlayerGravityDirection(Player player, Direction direction) {
        GravityDirectionUtil.setGravityDirection(player, direction);
        
        // Runs after the gravity change so the camera jumps straight to the new direction instead
        // of animating a turn toward it.
        skipGravityAnimation(player, direction);
    }
    
    @Override
    public @Nullable DQuaternion getExtraCameraRotation(Direction gravityDirection) {
        // Normal downward gravity needs no extra camera rotation, which is signalled by null.
        if (gravityDirection == Direction.DOWN) {
            return null;
        }
        return DQuaternion.fromMcQuaternion(RotationUtil.getWorldRotationQuaternion(gravityDirection));
    }
    
    @Override
    public Vec3 transformPlayerToWorld(Direction gravity, Vec3 vec3d) {
        return RotationUtil.vecPlayerToWorld(vec3d, gravity);
    }
    
    @Override
    public Vec3 transformWorldToPlayer(Direction gravity, Vec3 vec3d) {
        return RotationUtil.vecWorldToPlayer(vec3d, gravity);
    }
    
    @Override
    public Direction transformDirPlayerToWorld(Direction gravity, Direction direction) {
        // The direction's unit vector is rotated, then snapped back to an axis.
        // getApproximateNearest absorbs floating-point error, so a result such as (0, 0.9999999,
        // 0) still maps to UP.
        return Direction.getApproximateNearest(
            RotationUtil.vecPlayerToWorld(direction.getUnitVec3(), gravity)
        );
    }
    
    @Override
    public Direction transformDirWorldToPlayer(Direction gravity, Direction direction) {
        return Direction.getApproximateNearest(
            RotationUtil.vecWorldToPlayer(direction.getUnitVec3(), gravity)
        );
    }
    
    private static void skipGravityAnimation(Entity entity, Direction newGravityDirection) {
        if (animationFieldsFailed) {
            return;
        }
        
        try {
            // Only animationField is checked, but both fields are assigned in this block. If the
            // second lookup throws, the failure flag stops any later use.
            if (animationField == null) {
                animationField = Entity.class.getDeclaredField(ANIMATION_FIELD);
                animationField.setAccessible(true);
                
                observedDirectionField = Entity.class.getDeclaredField(OBSERVED_DIRECTION_FIELD);
                observedDirectionField.setAccessible(true);
            }
            
            // The pattern match also skips the forceSet when the field holds null or a value of
            // another type.
            if (animationField.get(entity) instanceof GravityRotationAnimation animation) {
                animation.forceSet(newGravityDirection, System.nanoTime());
            }
            
            observedDirectionField.set(entity, newGravityDirection);
        } catch (ReflectiveOperationException | RuntimeException e) {
            animationFieldsFailed = true;
            
            Helper.LOGGER.warn(
                "[ImmPtl] Cannot skip Gravity Changer's rotation animation, the camera may turn after going through a portal",
                e
            );
        }
    }
}
