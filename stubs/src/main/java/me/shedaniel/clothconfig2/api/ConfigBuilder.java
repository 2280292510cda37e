// Stand-in for Cloth Config (other mod): only the members this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class ConfigBuilder {
    // The built screen: its categories can be listed, and saveAll() saves every entry then runs the saving runnable.
    public static class ConfigScreen extends Screen {
        private final @Nullable Screen parent;
        private final List<ConfigCategory> categories;
        private final Runnable savingRunnable;

        ConfigScreen(Component title, @Nullable Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
            super(title);
            this.parent = parent;
            this.categories = categories;
            this.savingRunnable = savingRunnable;
        }

        public @Nullable Screen getParent() { return parent; }
        public List<ConfigCategory> getCategories() { return categories; }

        public void saveAll() {
            categories.forEach(c -> c.getEntries().forEach(AbstractConfigListEntry::save));
            savingRunnable.run();
        }
    }

    private @Nullable Screen parent;
    /**
     * Defaults to an empty title here, while Cloth Config defaults to its own translated config
     * title.
     */
    private Component title = Component.literal("");
    private Runnable savingRunnable = () -> {};
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(@Nullable Screen parent) { this.parent = parent; return this; }
    public ConfigBuilder setTitle(Component title) { this.title = title; return this; }
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) { this.savingRunnable = savingRunnable; return this; }
    public ConfigEntryBuilder entryBuilder() { return entryBuilder; }

    // Categories are the same when their titles give the same text.
    public ConfigCategory getOrCreateCategory(Component title) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().getString().equals(title.getString())) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategory(title);
        categories.add(category);
        return category;
    }

    /**
     * Builds even with no categories here, while Cloth Config throws when none was added.
     */
    public Screen build() { return new ConfigScreen(title, parent, List.copyOf(categories), savingRunnable); }
}
