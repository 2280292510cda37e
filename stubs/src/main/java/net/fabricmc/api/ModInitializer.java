// Stand-in for the mod loader (Fabric): only the members this mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
