// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

public class StagedVertexBuffer implements AutoCloseable {
    private final Supplier<String> label;
    private final int size;
    private int framesEnded;
    private boolean closed;

    public StagedVertexBuffer(Supplier<String> label, int size) {
        this.label = label;
        this.size = size;
    }

    public String label() { return label.get(); }
    public int size() { return size; }
    public int framesEnded() { return framesEnded; }
    public boolean isClosed() { return closed; }

    public void endFrame() {
        if (closed) throw new IllegalStateException("Closed: " + label.get());
        framesEnded++;
    }

    @Override public void close() { closed = true; }
}
