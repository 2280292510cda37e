// Stand-in for Cloth Config (other mod): only the members this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class ConfigEntryBuilder {
    /**
     * One builder type serves every kind of field here, while Cloth Config returns a separate
     * builder class for each kind.
     */
    public static class FieldBuilder<T> {
        private final Component name;
        private final T value;
        private final Predicate<T> accepts;
        private @Nullable T defaultValue;
        private List<Component> tooltip = List.of();
        private @Nullable Consumer<T> saveConsumer;

        FieldBuilder(Component name, T value, Predicate<T> accepts) {
            this.name = name;
            this.value = value;
            this.accepts = accepts;
        }

        public FieldBuilder<T> setDefaultValue(T defaultValue) { this.defaultValue = defaultValue; return this; }
        public FieldBuilder<T> setTooltip(Component... tooltip) { this.tooltip = List.of(tooltip); return this; }
        public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) { this.saveConsumer = saveConsumer; return this; }

        public AbstractConfigListEntry<T> build() {
            return new AbstractConfigListEntry<>(name, value, defaultValue, tooltip, saveConsumer, accepts);
        }
    }

    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, value, v -> v != null);
    }

    public FieldBuilder<Integer> startIntSlider(Component name, int value, int min, int max) {
        return new FieldBuilder<>(name, value, v -> v != null && v >= min && v <= max);
    }

    public FieldBuilder<Integer> startIntField(Component name, int value) {
        return new FieldBuilder<>(name, value, v -> v != null);
    }

    public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(Component name, Class<T> clazz, T value) {
        return new FieldBuilder<>(name, value, clazz::isInstance);
    }
}
