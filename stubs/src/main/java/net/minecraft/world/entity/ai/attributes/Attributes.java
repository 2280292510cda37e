// Stand-in for the host game's attribute list (host game): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Holds six attributes as direct holders rather than entries of the game's attribute registry.
 */
public class Attributes {
    public static final Holder<Attribute> GRAVITY = Holder.direct(new Attribute("gravity", 0.08, -1, 1));
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = Holder.direct(new Attribute("fall_damage_multiplier", 1, 0, 100));
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = Holder.direct(new Attribute("safe_fall_distance", 3, -1024, 1024));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.7, 0, 1024));
    public static final Holder<Attribute> JUMP_STRENGTH = Holder.direct(new Attribute("jump_strength", 0.42, 0, 32));
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("scale", 1, 0.0625, 16));
}
