/*
 * Mirrors the OpenGL stencil state in static fields, so that applyStencilTest, setWriteMask and
 * setEnabled call GL only when a cached value differs. It also tracks which texture ids carry
 * stencil. Texture create and delete callbacks fill that set, and onFrameBufferDepthBound reads it
 * to attach or detach a stencil attachment next to a depth attachment. The cache stays correct
 * only while stencil changes go through these methods, so resyncGlState pushes every cached value
 * back into GL after other code has touched it. prepareForExternalRenderer and
 * applyCurrentTestReadOnly write GL directly and leave the cache unchanged.
 */
package velretix.imm_ptl.core.render.stencil;

import com.mojang.renderpearl.backend.opengl.GlConst;
import com.mojang.renderpearl.backend.opengl.GlStateManager;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL33C;

import static org.lwjgl.opengl.GL33C.*;

/**
 * OpenGL side of the stencil support.
 *
 * <p>Keeps track of which GL textures carry a stencil aspect and caches the stencil state that
 * was last sent to GL, so that unchanged state is not sent again.
 * <ul>
 *   <li>{@link #onTextureCreated}/{@link #onTextureDeleted}: bookkeeping of the textures that
 *       have stencil (no state change).</li>
 *   <li>{@link #applyStencilTest}: applies a stencil test, or disables the stencil test for null.</li>
 *   <li>{@link #setWriteMask}: sets the stencil write mask.</li>
 *   <li>{@link #onFrameBufferDepthBound}: keeps the stencil attachment of a framebuffer in sync
 *       with its depth attachment.</li>
 *   <li>{@link #resyncGlState}: re-emits the cached stencil state into the GL context.</li>
 *   <li>{@link #clearStencil}: clears the stencil of a texture.</li>
 * </ul>
 */
public class GlStencilSupport {
    /**
     * Ids of textures created with a stencil aspect. It must be updated on every create and
     * delete, because hasStencil and onFrameBufferDepthBound rely on it.
     */
    private static final IntSet STENCIL_TEXTURES = new IntOpenHashSet();
    
    /**
     * The cache starts at the OpenGL initial stencil state, so the first value that differs from
     * it is the first one sent to GL.
     */
    private static boolean enabled = false;
    
    /**
     * The initial values are function ALWAYS, reference 0 and all-ones masks (-1 has all 32 bits
     * set), with KEEP for every operation.
     */
    private static int frontFunc = GL_ALWAYS;
    private static int frontRef = 0;
    private static int frontReadMask = -1;
    private static int backFunc = GL_ALWAYS;
    private static int backRef = 0;
    private static int backReadMask = -1;
    
    private static int writeMask = -1;
    
    private static int frontFail = GL_KEEP;
    private static int frontDepthFail = GL_KEEP;
    private static int frontPass = GL_KEEP;
    private static int backFail = GL_KEEP;
    private static int backDepthFail = GL_KEEP;
    private static int backPass = GL_KEEP;
    
    // For clearStencil: a framebuffer whose stencil attachment is swapped temporarily
    private static int clearFbo = 0;
    
    /**
     * A texture recreated under the same id without stencil is removed from the set, so an id
     * reused by GL cannot keep a stale stencil flag.
     */
    public static void onTextureCreated(int glId, boolean hasStencil) {
        if (hasStencil) {
            STENCIL_TEXTURES.add(glId);
        } else {
            STENCIL_TEXTURES.remove(glId);
        }
    }
    
    public static void onTextureDeleted(int glId) {
        STENCIL_TEXTURES.remove(glId);
    }
    
    /**
     * GL uses id 0 for "no texture", so id 0 never counts as having stencil, even if it was added
     * to the set.
     */
    public static boolean hasStencil(int glId) {
        return glId != 0 && STENCIL_TEXTURES.contains(glId);
    }
    
    /**
     * A null test only disables the test and returns. The function, operation and mask caches keep
     * their values and are compared against again when a test is next enabled.
     */
    public static void applyStencilTest(@Nullable StencilTest test) {
        if (test == null) {
            setEnabled(false);
            return;
        }
        
        setEnabled(true);
        
        // Reference and read mask are shared by both faces, so each face compares them with its
        // own cached copy. For example, if only the back compare changes from ALWAYS to EQUAL,
        // only the GL_BACK glStencilFuncSeparate call is issued.
        int ref = test.referenceValue();
        int readMask = test.readMask();
        
        int newFrontFunc = GlConst.toGl(test.front().compare());
        int newBackFunc = GlConst.toGl(test.back().compare());
        
        // Only issue the GL calls when the cached state changes
        if (newFrontFunc != frontFunc || ref != frontRef || readMask != frontReadMask) {
            frontFunc = newFrontFunc;
            frontRef = ref;
            frontReadMask = readMask;
            GL33C.glStencilFuncSeparate(GL_FRONT, newFrontFunc, ref, readMask);
        }
        if (newBackFunc != backFunc || ref != backRef || readMask != backReadMask) {
            backFunc = newBackFunc;
            backRef = ref;
            backReadMask = readMask;
            GL33C.glStencilFuncSeparate(GL_BACK, newBackFunc, ref, readMask);
        }
        
        // The three operations of a face go to GL in one call, so a change to any one of them
        // resends all three.
        int newFrontFail = toGl(test.front().fail());
        int newFrontDepthFail = toGl(test.front().depthFail());
        int newFrontPass = toGl(test.front().pass());
        if (newFrontFail != frontFail || newFrontDepthFail != frontDepthFail || newFrontPass != frontPass) {
            frontFail = newFrontFail;
            frontDepthFail = newFrontDepthFail;
            frontPass = newFrontPass;
            GL33C.glStencilOpSeparate(GL_FRONT, newFrontFail, newFrontDepthFail, newFrontPass);
        }
        
        int newBackFail = toGl(test.back().fail());
        int newBackDepthFail = toGl(test.back().depthFail());
        int newBackPass = toGl(test.back().pass());
        if (newBackFail != backFail || newBackDepthFail != backDepthFail || newBackPass != backPass) {
            backFail = newBackFail;
            backDepthFail = newBackDepthFail;
            backPass = newBackPass;
            GL33C.glStencilOpSeparate(GL_BACK, newBackFail, newBackDepthFail, newBackPass);
        }
        
        // The write mask has its own cache entry and is sent only when it differs from the cached
        // value.
        setWriteMask(test.writeMask());
    }
    
    private static void setEnabled(boolean newEnabled) {
        if (newEnabled != enabled) {
            enabled = newEnabled;
            if (newEnabled) {
                GL33C.glEnable(GL_STENCIL_TEST);
            } else {
                GL33C.glDisable(GL_STENCIL_TEST);
            }
        }
    }
    
    /**
     * Set the stencil write mask, skipping the GL call when unchanged.
     */
    public static void setWriteMask(int mask) {
        // glStencilMask sets the mask for both faces, so a single cached value covers front and
        // back.
        if (mask != writeMask) {
            writeMask = mask;
            GL33C.glStencilMask(mask);
        }
    }
    
    /**
     * @return Whether the stencil test is currently enabled.
     */
    public static boolean isStencilTestEnabled() {
        return enabled;
    }
    
    /**
     * Re-emit the cached stencil state into the actual GL context, so that it matches the cache
     * again after the GL state was changed elsewhere.
     */
    public static void resyncGlState() {
        // Sends every cached value without comparing, because the real GL state may no longer
        // match the cache.
        if (enabled) {
            GL33C.glEnable(GL_STENCIL_TEST);
        } else {
            GL33C.glDisable(GL_STENCIL_TEST);
        }
        
        GL33C.glStencilFuncSeparate(GL_FRONT, frontFunc, frontRef, frontReadMask);
        GL33C.glStencilFuncSeparate(GL_BACK, backFunc, backRef, backReadMask);
        GL33C.glStencilOpSeparate(GL_FRONT, frontFail, frontDepthFail, frontPass);
        GL33C.glStencilOpSeparate(GL_BACK, backFail, backDepthFail, backPass);
        GL33C.glStencilMask(writeMask);
    }
    
    /**
     * Prepare GL stencil state before an external renderer renders.
     */
    public static void prepareForExternalRenderer() {
        // Open the stencil write mask directly, without updating the cache
        GL33C.glStencilMask(0xFF);
    }
    
    /**
     * Apply the currently cached stencil test read-only (test enabled, op KEEP, write mask 0).
     * Does nothing when the cached test is disabled.
     *
     * @return Whether the current test was applied
     */
    public static boolean applyCurrentTestReadOnly() {
        // When the cached test is disabled, nothing is sent to GL and false is returned.
        if (!enabled) {
            return false;
        }
        GL33C.glEnable(GL_STENCIL_TEST);
        GL33C.glStencilFuncSeparate(GL_FRONT, frontFunc, frontRef, frontReadMask);
        GL33C.glStencilFuncSeparate(GL_BACK, backFunc, backRef, backReadMask);
        // The operations and the mask of 0 are set in GL only. The cache keeps the previous
        // operations and write mask, so a later resyncGlState restores the writing state.
        GL33C.glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
        GL33C.glStencilMask(0);
        return true;
    }
    
    /**
     * Keep the stencil attachment of a framebuffer in sync with its depth attachment: the depth
     * texture is attached as stencil if it has stencil, otherwise the stencil attachment is
     * detached.
     *
     * @param bindSlot The framebuffer target the framebuffer is already bound to, or 0 to
     *                 temporarily bind {@code fbo} to the draw framebuffer
     */
    public static void onFrameBufferDepthBound(
        int fbo, int depthTexture, int depthMipLevel, int bindSlot
    ) {
        // If depthTexture has no stencil, including id 0, the stencil texture becomes 0, which
        // detaches the attachment, and the mip level is forced to 0.
        int stencilTexture = hasStencil(depthTexture) ? depthTexture : 0;
        int stencilMipLevel = stencilTexture != 0 ? depthMipLevel : 0;
        // A nonzero bindSlot means the caller has already bound the framebuffer to that target, so
        // the attachment is made there directly.
        if (bindSlot != 0) {
            GlStateManager._glFramebufferTexture2D(
                bindSlot, GL_STENCIL_ATTACHMENT, GL_TEXTURE_2D, stencilTexture, stencilMipLevel
            );
        } else {
            // Otherwise fbo is bound to the draw target only for the attach call. The previous
            // draw framebuffer is then rebound, so the caller's binding is unchanged.
            int oldFbo = GlStateManager.getFrameBuffer(GL_DRAW_FRAMEBUFFER);
            GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, fbo);
            GlStateManager._glFramebufferTexture2D(
                GL_DRAW_FRAMEBUFFER, GL_STENCIL_ATTACHMENT,
                GL_TEXTURE_2D, stencilTexture, stencilMipLevel
            );
            GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, oldFbo);
        }
    }
    
    /**
     * Clear the stencil of a depth-stencil texture, by temporarily attaching it to a
     * framebuffer of our own.
     */
    public static void clearStencil(int glTexture, int value) {
        // 0 means the helper framebuffer has not been created yet. It is generated once and reused
        // by every later clear.
        if (clearFbo == 0) {
            clearFbo = GL33C.glGenFramebuffers();
        }
        
        int oldFbo = GlStateManager.getFrameBuffer(GL_DRAW_FRAMEBUFFER);
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, clearFbo);
        // Only mip level 0 of the texture is attached, so only that level's stencil is cleared.
        GlStateManager._glFramebufferTexture2D(
            GL_DRAW_FRAMEBUFFER, GL_DEPTH_STENCIL_ATTACHMENT, GL_TEXTURE_2D, glTexture, 0
        );
        // The temporary framebuffer has no color attachment
        GL33C.glDrawBuffer(GL_NONE);
        // With the scissor test off, the clear covers the whole attached level instead of a
        // scissor box.
        GlStateManager._disableScissorTest();
        
        // The stencil clear is limited by the write mask, so all bits are opened for the clear and
        // the old cached mask is put back afterwards. 0xFFFFFFFF equals -1, so when the cache
        // already holds -1, neither setWriteMask call reaches GL.
        int oldWriteMask = writeMask;
        setWriteMask(0xFFFFFFFF);
        GL33C.glClearStencil(value);
        GlStateManager._clear(GL_STENCIL_BUFFER_BIT);
        setWriteMask(oldWriteMask);
        
        // The texture is detached before the caller's framebuffer is rebound, so the shared helper
        // framebuffer keeps no reference to it between clears.
        GlStateManager._glFramebufferTexture2D(
            GL_DRAW_FRAMEBUFFER, GL_DEPTH_STENCIL_ATTACHMENT, GL_TEXTURE_2D, 0, 0
        );
        GL33C.glDrawBuffer(GL_COLOR_ATTACHMENT0);
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, oldFbo);
    }
    
    /**
     * The switch covers all eight constants with no default. INCR and DECR clamp at the range
     * limits, while the _WRAP variants wrap around.
     */
    private static int toGl(StencilOperation op) {
        return switch (op) {
            case KEEP -> GL_KEEP;
            case ZERO -> GL_ZERO;
            case REPLACE -> GL_REPLACE;
            case INCR -> GL_INCR;
            case DECR -> GL_DECR;
            case INVERT -> GL_INVERT;
            case INCR_WRAP -> GL_INCR_WRAP;
            case DECR_WRAP -> GL_DECR_WRAP;
        };
    }
}
