// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<Object> nodes = new ArrayList<>();

    @Override public void submit(Object node) { nodes.add(node); }

    public void clear() { nodes.clear(); }
}
