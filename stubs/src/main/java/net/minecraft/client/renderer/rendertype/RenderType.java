// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
