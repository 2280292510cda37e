/*
 * Checks how IPConfigHolder writes, reads and repairs immersive_portals.json, and how the config
 * screen edits and saves it. Tests that build their own holder point it at a file in the temporary
 * directory. The screen test swaps IPGlobal.configHolder for one on a temporary file, and the mod
 * menu test changes a system property. Both undo their change in finally, so later tests see the
 * started state.
 */
package velretix.imm_ptl.core.platform_specific;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velretix.HostSession;
import velretix.imm_ptl.core.IPGlobal;

class IPConfigTest {
    /**
     * JUnit injects a new empty directory for each test.
     */
    @TempDir
    Path dir;

    @Test
    void firstStartWritesDefaultsAndAChangedValueIsReadBack() throws Exception {
        HostSession.run();
        // HostSession.run with no commands only starts the host, which writes the defaults into
        // the loader's config directory.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("immersive_portals.json");
        String written = Files.readString(file);
        assertTrue(written.contains("\"enableServerPerformanceAdjustment\": true"), written);
        assertTrue(written.contains("\"keepPortalViewsLoaded\": false"), written);
        assertTrue(written.contains("\"portalWandCursorAlignment\": 0"), written);

        // the next start reads the edited file
        Path next = dir.resolve("config/immersive_portals.json");
        Files.createDirectories(next.getParent());
        // Only the alignment value changes in the copy, so the load must pick up 4 and keep the
        // other written values.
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
        // The file holds only one field: load keeps that field and writes the missing ones back
        // with their defaults.
        Files.writeString(file, "{\"keepPortalViewsLoaded\": true}");
        IPConfigHolder holder = new IPConfigHolder(file);
        holder.load();
        assertTrue(holder.getConfig().keepPortalViewsLoaded);
        assertTrue(Files.readString(file).contains("\"portalWandCursorAlignment\": 0"));

        // an empty file gives the defaults and is written out
        Files.writeString(file, "");
        // Loading again on the same holder replaces the earlier value, so keepPortalViewsLoaded
        // goes back to false.
        holder.load();
        assertFalse(holder.getConfig().keepPortalViewsLoaded);
        assertTrue(Files.readString(file).contains("\"keepPortalViewsLoaded\": false"));

        // Unparseable JSON gives the defaults in memory, but the file is left exactly as it was.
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
            // The screen numbers fields from 1: 2 is keepPortalViewsLoaded and 3 is the wand
            // cursor snapping. x isn't a number and is refused, which leaves 8 in place for the
            // save.
            String screen = HostSession.run("config", "config set 2 true", "config set 3 8", "config set 3 x", "config save");
            assertTrue(screen.contains("[screen] Immersive Portals\n[screen] General\n[screen]   1 Adjust to server performance: true\n"
                + "[screen]   2 Keep portal views loaded: false\n[screen]   3 Portal wand cursor snapping (0 = off): 0\n"), screen);
            assertTrue(screen.contains("[screen] refused x for Portal wand cursor snapping (0 = off)"), screen);
            String saved = Files.readString(file);
            assertTrue(saved.contains("\"keepPortalViewsLoaded\": true"), saved);
            assertTrue(saved.contains("\"portalWandCursorAlignment\": 8"), saved);
            // Saving also pushes the values into IPGlobal.
            assertTrue(IPGlobal.keepPortalViewsLoaded);
        } finally {
            IPGlobal.configHolder = started;
            // Calling onConfigChanged on the started config puts IPGlobal's values back after this
            // test's save changed them.
            started.getConfig().onConfigChanged();
        }
    }

    @Test
    void withoutClothConfigTheModMenuEntryGivesNoScreen() {
        // The current value is kept so it can be restored; an unset property is restored as empty.
        String mods = System.getProperty("standin.mods", "");
        HostSession.run();
        // Listing only modmenu among the mods leaves out the screen library. The property is set
        // after the host starts, so it applies when the config command runs.
        System.setProperty("standin.mods", "modmenu");
        try {
            assertTrue(HostSession.run("config").contains("[host] the config screen factory gave no screen"));
        } finally {
            System.setProperty("standin.mods", mods);
        }
    }
}
