// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RiftEntity extends Entity {
    public static final EntityType<RiftEntity> TYPE = new EntityType<>(RiftEntity::new, 1.0F, 2.0F);
    public boolean xAxis;

    public RiftEntity(EntityType<? extends RiftEntity> type, Level level) { super(type, level); }
}
