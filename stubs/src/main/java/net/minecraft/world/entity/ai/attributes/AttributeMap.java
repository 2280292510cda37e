// Stand-in for the host game's attribute map (host game): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    // the entity's attributes; getInstance gives null for one it does not have
    public AttributeMap(Iterable<Holder<Attribute>> attributes) {
        for (Holder<Attribute> a : attributes) instances.put(a, new AttributeInstance(a));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }
    public double getValue(Holder<Attribute> attribute) { return instances.get(attribute).getValue(); }

    // takes the other map's base values and modifiers, as the client takes the server's attribute updates
    public void assignAllValues(AttributeMap other) {
        other.instances.forEach((attribute, from) -> instances.get(attribute).replaceFrom(from));
    }
}
