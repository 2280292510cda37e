// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
    void submit(Object node);
}
