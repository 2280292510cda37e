// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.opengl;

import java.util.HashMap;
import java.util.Map;

// Keeps the GL state it is given instead of calling GL (the stand-in has no GL context).
public class GlStateManager {
    public static final int[] viewport = new int[4];
    public static final Map<Integer, Integer> boundFramebuffers = new HashMap<>();
    public static final Map<String, Integer> attachments = new HashMap<>();
    public static boolean scissorTest;
    public static int lastClearMask;

    public static void _viewport(int x, int y, int width, int height) {
        viewport[0] = x; viewport[1] = y; viewport[2] = width; viewport[3] = height;
    }

    public static int getFrameBuffer(int target) { return boundFramebuffers.getOrDefault(target, 0); }
    public static void _glBindFramebuffer(int target, int fbo) { boundFramebuffers.put(target, fbo); }

    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) {
        attachments.put(getFrameBuffer(target) + "/" + attachment, texture);
    }

    public static void _disableScissorTest() { scissorTest = false; }
    public static void _clear(int mask) { lastClearMask = mask; }
}
