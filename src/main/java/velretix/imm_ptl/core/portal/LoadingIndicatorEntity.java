/*
 * A marker entity shown where a portal's destination is still loading.
 */
package velretix.imm_ptl.core.portal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LoadingIndicatorEntity extends Entity {
    public static final EntityType<LoadingIndicatorEntity> ENTITY_TYPE = new EntityType<>(LoadingIndicatorEntity::new, 1F, 1F);
    
    public LoadingIndicatorEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
