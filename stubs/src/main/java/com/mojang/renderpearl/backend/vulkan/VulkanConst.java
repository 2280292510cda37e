// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.vulkan;

import com.mojang.renderpearl.api.pipeline.CompareOp;

import static org.lwjgl.vulkan.VK10.*;

public class VulkanConst {
    public static int toVk(CompareOp op) {
        return switch (op) {
            case ALWAYS_PASS -> VK_COMPARE_OP_ALWAYS;
            case LESS_THAN -> VK_COMPARE_OP_LESS;
            case LESS_THAN_OR_EQUAL -> VK_COMPARE_OP_LESS_OR_EQUAL;
            case EQUAL -> VK_COMPARE_OP_EQUAL;
            case NOT_EQUAL -> VK_COMPARE_OP_NOT_EQUAL;
            case GREATER_THAN_OR_EQUAL -> VK_COMPARE_OP_GREATER_OR_EQUAL;
            case GREATER_THAN -> VK_COMPARE_OP_GREATER;
            case NEVER_PASS -> VK_COMPARE_OP_NEVER;
        };
    }
}
