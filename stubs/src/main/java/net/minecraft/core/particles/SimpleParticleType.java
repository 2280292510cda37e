// Stand-in for the host game's simple particle type (host game): only the members this mod calls.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
