// Stand-in for the host game's resources (host game): only the members this mod calls.
package net.minecraft.client.resources.model;

public class AtlasManager {
}
