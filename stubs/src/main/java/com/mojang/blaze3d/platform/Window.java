// Stand-in for the host game's window (host game): only the members this mod calls.
package com.mojang.blaze3d.platform;

/** A GLFW window; the stand-in host opens none, so Minecraft.getWindow() is null. */
public class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long handle() { return handle; }
}
