// Stand-in for the host game's living entity (host game): only the members this mod calls.
// Has all the attributes of Attributes; the scale attribute sizes the bounding box.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import java.util.List;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap(List.of(Attributes.GRAVITY, Attributes.FALL_DAMAGE_MULTIPLIER,
        Attributes.SAFE_FALL_DISTANCE, Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.SCALE));

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }

    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }
}
