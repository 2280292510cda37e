// Stand-in for the host game's particle options (host game): only the members this mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
