// Stand-in for the mod loader (Fabric): only the members this mod calls.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;

import java.nio.file.Path;
import java.util.Arrays;

/** Mods present: the comma list in -Dstandin.mods plus this mod; folders under -Dstandin.dir (default ./run). */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Set by the host: SERVER when started with --server. */
    public EnvType environmentType = EnvType.CLIENT;

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) {
        return id.equals("immersive_portals") || Arrays.asList(System.getProperty("standin.mods", "").split(",")).contains(id);
    }

    public Path getGameDir() { return Path.of(System.getProperty("standin.dir", "run")); }

    public Path getConfigDir() { return getGameDir().resolve("config"); }

    public EnvType getEnvironmentType() { return environmentType; }
}
