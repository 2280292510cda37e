/*
 * Builds a Cloth Config screen by reflecting over the instance fields of IPConfig. Each non-static
 * field without the Excluded annotation goes into a category named after its Category annotation,
 * or "default". It becomes a boolean toggle, an int slider or field, or an enum selector, and any
 * other type is logged and left out. Edits are written back by reflection into the object returned
 * by IPConfig.getConfig(). Defaults come from a freshly constructed IPConfig, and saving goes
 * through IPGlobal.configHolder.save().
 */
package velretix.imm_ptl.core.platform_specific;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import velretix.imm_ptl.core.IPGlobal;
import velretix.q_misc_util.Helper;

public class IPConfigGUI {
    /**
     * Every translation key starts with this prefix; for a field named foo the label key is the
     * prefix plus "option.foo", and its tooltip key adds ".@Tooltip".
     */
    private static final String KEY_PREFIX = "text.autoconfig.immersive_portals.";

    public static Screen createClothConfigScreen(Screen parent) {
        IPConfig config = IPConfig.getConfig();
        // A fresh instance gives each field's constructor default, which the screen offers as the
        // reset value.
        IPConfig defaults = new IPConfig();

        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.translatable(KEY_PREFIX + "title"))
            .setSavingRunnable(() -> IPGlobal.configHolder.save());
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // getDeclaredFields returns fields in no guaranteed order, so the order of entries and
        // categories follows whatever the JVM yields.
        for (Field field : IPConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (field.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) {
                continue;
            }
            ConfigEntry.Category categoryAnnotation = field.getAnnotation(ConfigEntry.Category.class);
            // Fields that share a category value land in the same category, because the title text
            // is the same.
            ConfigCategory category = builder.getOrCreateCategory(Component.translatable(
                KEY_PREFIX + "category." + (categoryAnnotation != null ? categoryAnnotation.value() : "default")
            ));
            try {
                addEntry(category, entryBuilder, field, config, defaults);
            } catch (IllegalAccessException e) {
                Helper.LOGGER.error("Cannot add config entry {}", field.getName(), e);
            }
        }

        return builder.build();
    }

    private static void addEntry(
        ConfigCategory category, ConfigEntryBuilder entryBuilder, Field field,
        IPConfig config, IPConfig defaults
    ) throws IllegalAccessException {
        String key = KEY_PREFIX + "option." + field.getName();
        Component name = Component.translatable(key);
        // With no Tooltip annotation an empty array is passed, so no tooltip is shown.
        Component[] tooltip = field.isAnnotationPresent(ConfigEntry.Gui.Tooltip.class) ?
            new Component[]{Component.translatable(key + ".@Tooltip")} : new Component[0];
        Class<?> type = field.getType();
        // This reflective read can throw IllegalAccessException, which goes up to the loop in
        // createClothConfigScreen.
        Object defaultValue = field.get(defaults);
        // Consumer cannot throw checked exceptions, so a failed write is rethrown unchecked when
        // the screen saves.
        Consumer<Object> setter = value -> {
            try {
                field.set(config, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        };

        if (type == boolean.class) {
            category.addEntry(entryBuilder
                .startBooleanToggle(name, field.getBoolean(config))
                .setDefaultValue((boolean) defaultValue)
                .setTooltip(tooltip)
                .setSaveConsumer(setter::accept)
                .build());
        }
        else if (type == int.class) {
            // The annotation holds long bounds, which are narrowed to int for the slider.
            ConfigEntry.BoundedDiscrete bounds = field.getAnnotation(ConfigEntry.BoundedDiscrete.class);
            if (bounds != null) {
                category.addEntry(entryBuilder
                    .startIntSlider(name, field.getInt(config), (int) bounds.min(), (int) bounds.max())
                    .setDefaultValue((int) defaultValue)
                    .setTooltip(tooltip)
                    .setSaveConsumer(setter::accept)
                    .build());
            }
            else {
                category.addEntry(entryBuilder
                    .startIntField(name, field.getInt(config))
                    .setDefaultValue((int) defaultValue)
                    .setTooltip(tooltip)
                    .setSaveConsumer(setter::accept)
                    .build());
            }
        }
        else if (type.isEnum()) {
            // The raw Enum class lets a single branch serve every enum field type.
            category.addEntry(entryBuilder
                .startEnumSelector(name, type.asSubclass(Enum.class), (Enum) field.get(config))
                .setDefaultValue((Enum) defaultValue)
                .setTooltip(tooltip)
                .setSaveConsumer(setter::accept)
                .build());
        }
        else {
            // Unsupported fields still keep and save their values; they only get no widget.
            Helper.LOGGER.warn("Config entry {} of type {} is not shown in the config screen", field.getName(), type);
        }
    }
}
