// Stand-in for Cloth Config (other mod): only the members this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

// One entry of a config screen: holds the edited value; save() hands it to the save consumer.
public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private T value;
    private final @Nullable T defaultValue;
    private final List<Component> tooltip;
    private final @Nullable Consumer<T> saveConsumer;
    private final Predicate<T> accepts;

    /**
     * Concrete here, with one shared constructor, unlike Cloth Config, where this class is
     * abstract and each kind of field has its own subclass.
     */
    AbstractConfigListEntry(Component fieldName, T value, @Nullable T defaultValue, List<Component> tooltip, @Nullable Consumer<T> saveConsumer, Predicate<T> accepts) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
        this.accepts = accepts;
    }

    public Component getFieldName() { return fieldName; }
    public T getValue() { return value; }
    public @Nullable T getDefaultValue() { return defaultValue; }
    public List<Component> getTooltip() { return tooltip; }

    public void setValue(T newValue) {
        if (!accepts.test(newValue)) {
            throw new IllegalArgumentException("Value out of range for " + fieldName.getString() + ": " + newValue);
        }
        value = newValue;
    }

    public void resetToDefault() { setValue(defaultValue); }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
