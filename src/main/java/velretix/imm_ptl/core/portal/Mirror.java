/*
 * A portal that shows and sends back into its own level, reflected across its plane.
 */
package velretix.imm_ptl.core.portal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Mirror extends Portal {
    public static final EntityType<Mirror> ENTITY_TYPE = new EntityType<>(Mirror::new, 0.1F, 0.1F);
    
    public Mirror(EntityType<?> type, Level level) {
        super(type, level);
    }
}
