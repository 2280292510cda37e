// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.pipeline.CompareOp;

import static org.lwjgl.opengl.GL11C.*;

public class GlConst {
    public static int toGl(CompareOp op) {
        return switch (op) {
            case ALWAYS_PASS -> GL_ALWAYS;
            case LESS_THAN -> GL_LESS;
            case LESS_THAN_OR_EQUAL -> GL_LEQUAL;
            case EQUAL -> GL_EQUAL;
            case NOT_EQUAL -> GL_NOTEQUAL;
            case GREATER_THAN_OR_EQUAL -> GL_GEQUAL;
            case GREATER_THAN -> GL_GREATER;
            case NEVER_PASS -> GL_NEVER;
        };
    }
}
