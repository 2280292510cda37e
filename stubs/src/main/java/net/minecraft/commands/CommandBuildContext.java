// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.commands;

/** Registry access handed to command registration; the mod's commands read nothing from it. */
public interface CommandBuildContext {
}
