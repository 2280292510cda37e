// Stand-in for the host game's collision context (host game): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
