package velretix.imm_ptl.core.platform_specific;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velretix.HostSession;
import velretix.imm_ptl.core.IPGlobal;

class IPConfigTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesDefaultsAndAChangedValueIsReadBack() throws Exception {
        HostSession.run();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("immersive_portals.json");
        String written = Files.readString(file);
        assertTrue(written.contains("\"enableServerPerformanceAdjustment\": true"), written);
        assertTrue(written.contains("\"keepPortalViewsLoaded\": false"), written);
        assertTrue(written.contains("\"portalWandCursorAlignment\": 0"), written);

        // the next start reads the edited file
        Path next = dir.resolve("config/immersive_portals.json");
        Files.createDirectories(next.getParent());
        Files.writeString(next, written.replace("\"portalWandCursorAlignment\": 0", "\"portalWandCursorAlignment\": 4"));
        IPConfigHolder holder = new IPConfigHolder(next);
        holder.load();
        assertEquals(4, holder.getConfig().portalWandCursorAlignment);
        assertTrue(holder.getConfig().enableServerPerformanceAdjustment);
    }

    @Test
    void loadFillsMissingFieldsAndLeavesABrokenFileAlone() throws Exception {
        Path file = dir.resolve("a/b/immersive_portals.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"keepPortalViewsLoaded\": true}");
        IPConfigHolder holder = new IPConfigHolder(file);
        holder.load();
        assertTrue(holder.getConfig().keepPortalViewsLoaded);
        assertTrue(Files.readString(file).contains("\"portalWandCursorAlignment\": 0"));

        // an empty file gives the defaults and is written out
        Files.writeString(file, "");
        holder.load();
        assertFalse(holder.getConfig().keepPortalViewsLoaded);
        assertTrue(Files.readString(file).contains("\"keepPortalViewsLoaded\": false"));

        Files.writeString(file, "{not json");
        holder.load();
        assertEquals(0, holder.getConfig().portalWandCursorAlignment);
        assertEquals("{not json", Files.readString(file));
    }

    @Test
    void modMenuScreenListsTheFieldsAndSavingWritesTheFile() throws Exception {
        HostSession.run();
        IPConfigHolder started = IPGlobal.configHolder;
        Path file = dir.resolve("config/immersive_portals.json");
        IPGlobal.configHolder = new IPConfigHolder(file);
        try {
            IPGlobal.configHolder.load();
            ConfigBuilder.ConfigScreen screen = (ConfigBuilder.ConfigScreen)
                new IPModMenuConfigEntry().getModConfigScreenFactory().create(null);
            List<AbstractConfigListEntry<?>> entries = screen.getCategories().get(0).getEntries();
            Map<String, AbstractConfigListEntry<?>> byName = entries.stream().collect(Collectors.toMap(
                e -> e.getFieldName().getString(), e -> e));
            assertEquals(3, entries.size(), byName.keySet().toString());
            @SuppressWarnings("unchecked")
            AbstractConfigListEntry<Boolean> keep = (AbstractConfigListEntry<Boolean>)
                byName.get("Keep portal views loaded");
            @SuppressWarnings("unchecked")
            AbstractConfigListEntry<Integer> alignment = (AbstractConfigListEntry<Integer>)
                byName.get("Portal wand cursor snapping (0 = off)");
            assertEquals(false, keep.getDefaultValue());
            keep.setValue(true);
            alignment.setValue(8);
            screen.saveAll();
            String saved = Files.readString(file);
            assertTrue(saved.contains("\"keepPortalViewsLoaded\": true"), saved);
            assertTrue(saved.contains("\"portalWandCursorAlignment\": 8"), saved);
            assertTrue(IPGlobal.keepPortalViewsLoaded);
        } finally {
            IPGlobal.configHolder = started;
            started.getConfig().onConfigChanged();
        }
    }

    @Test
    void withoutClothConfigTheModMenuEntryGivesNoScreen() {
        String mods = System.getProperty("standin.mods", "");
        System.setProperty("standin.mods", "");
        try {
            assertNull(new IPModMenuConfigEntry().getModConfigScreenFactory().create(null));
        } finally {
            System.setProperty("standin.mods", mods);
        }
    }
}
