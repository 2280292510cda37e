/*
 * Keeps, for each base pipeline handle, a second Vulkan pipeline built with a combined
 * depth-stencil format and the stencil test. A flag set by callers for the current pass chooses
 * between the two. createDepthStencilVariant builds the variant by temporarily editing the base
 * pipeline's create info, selectPipeline returns it while the flag is set, and destroyVariant
 * removes and destroys it. Stencil clears and viewport changes are recorded straight into a given
 * command buffer, using structs allocated on the LWJGL stack.
 */
package velretix.imm_ptl.core.render.stencil;

import com.mojang.renderpearl.backend.vulkan.VulkanConst;

import java.nio.LongBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkAllocationCallbacks;
import org.lwjgl.vulkan.VkClearDepthStencilValue;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageSubresourceRange;
import org.lwjgl.vulkan.VkPipelineDepthStencilStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineRenderingCreateInfoKHR;
import org.lwjgl.vulkan.VkStencilOpState;
import org.lwjgl.vulkan.VkViewport;

import static org.lwjgl.vulkan.VK12.*;

/**
 * Vulkan side of the stencil support. A pipeline can have a depth-stencil variant that carries
 * the stencil test, which is used instead of it in passes that have stencil.
 *
 * <p>Also implements the whole-image stencil clear and setting the viewport of a command buffer.
 */
public class VulkanStencilSupport {
    /**
     * base pipeline handle -> depth-stencil variant handle
     */
    private static final Map<Long, Long> DEPTH_STENCIL_VARIANTS = new ConcurrentHashMap<>();

    /**
     * Whether the current render pass has stencil.
     */
    private static boolean currentPassHasStencil = false;

    /**
     * The flag stays until it is set again. A pass without stencil must set it back to false, or
     * selectPipeline keeps returning variants.
     */
    public static void setCurrentPassHasStencil(boolean passHasStencil) {
        currentPassHasStencil = passHasStencil;
    }

    public static boolean currentPassHasStencil() {
        return currentPassHasStencil;
    }

    /**
     * Create the depth-stencil variant of a base pipeline from its create info.
     * The depth/stencil formats are overridden and the stencil test is filled in for the
     * creation; the formats and the stencil-test flag are restored afterwards.
     */
    public static void createDepthStencilVariant(
        VkDevice device,
        long pipelineCache,
        VkGraphicsPipelineCreateInfo.Buffer createInfo,
        @Nullable VkAllocationCallbacks allocator,
        long depthPipeline,
        @Nullable StencilTest stencilTest,
        int depthStencilFormat
    ) {
        // The first pNext struct is read as the rendering info, so the create info must carry
        // VkPipelineRenderingCreateInfoKHR there.
        VkPipelineRenderingCreateInfoKHR rendering =
            VkPipelineRenderingCreateInfoKHR.create(createInfo.pNext());
        int oldDepthFormat = rendering.depthAttachmentFormat();
        int oldStencilFormat = rendering.stencilAttachmentFormat();

        VkPipelineDepthStencilStateCreateInfo depthStencilState = createInfo.pDepthStencilState();
        // Depth and stencil attachments get the same combined format, which the variant needs to
        // match a depth-stencil attachment.
        rendering.depthAttachmentFormat(depthStencilFormat);
        rendering.stencilAttachmentFormat(depthStencilFormat);
        // Without a depth-stencil state or a test, the variant differs from the base only in its
        // attachment formats.
        if (depthStencilState != null && stencilTest != null) {
            depthStencilState.stencilTestEnable(true);
            fillStencilOpState(depthStencilState.front(), stencilTest.front(), stencilTest);
            fillStencilOpState(depthStencilState.back(), stencilTest.back(), stencilTest);
        }

        try (MemoryStack stack = MemoryStack.stackPush()) {
            LongBuffer pipelineHandle = stack.mallocLong(1);
            // One create info yields one handle. On failure an IllegalStateException carries the
            // VkResult code, nothing is stored, and the finally block still restores the create
            // info.
            int res = vkCreateGraphicsPipelines(device, pipelineCache, createInfo, allocator, pipelineHandle);
            if (res != VK_SUCCESS) {
                throw new IllegalStateException(
                    "Cannot create the depth-stencil variant of a pipeline: " + res
                );
            }
            // The map is keyed by the base handle, which selectPipeline and destroyVariant look
            // up.
            DEPTH_STENCIL_VARIANTS.put(depthPipeline, pipelineHandle.get(0));
        } finally {
            // Restore the create info
            rendering.depthAttachmentFormat(oldDepthFormat);
            rendering.stencilAttachmentFormat(oldStencilFormat);
            if (depthStencilState != null) {
                depthStencilState.stencilTestEnable(false);
            }
        }
    }

    /**
     * Both faces get the same compare mask, write mask and reference from the StencilTest. Only
     * the operations and the compare function differ per face.
     */
    private static void fillStencilOpState(
        VkStencilOpState state, StencilPerFaceTest perFaceTest, StencilTest stencilTest
    ) {
        state.failOp(toVk(perFaceTest.fail()));
        state.passOp(toVk(perFaceTest.pass()));
        state.depthFailOp(toVk(perFaceTest.depthFail()));
        state.compareOp(VulkanConst.toVk(perFaceTest.compare()));
        state.compareMask(stencilTest.readMask());
        state.writeMask(stencilTest.writeMask());
        state.reference(stencilTest.referenceValue());
    }

    /**
     * @return The depth-stencil variant of the pipeline if the current pass has stencil and
     * a variant exists, otherwise the base pipeline itself.
     */
    public static long selectPipeline(long depthPipeline) {
        // Example: with the flag false, the base handle comes back even if a variant exists. With
        // the flag true but no variant recorded, the base handle also comes back.
        if (!currentPassHasStencil) {
            return depthPipeline;
        }
        Long depthStencilVariant = DEPTH_STENCIL_VARIANTS.get(depthPipeline);
        return depthStencilVariant != null ? depthStencilVariant : depthPipeline;
    }

    /**
     * Destroy the depth-stencil variant bound to the base pipeline.
     */
    public static void destroyVariant(VkDevice device, long depthPipeline) {
        // Removing the entry before destroying means selectPipeline can no longer return the
        // destroyed handle. A base without a variant is a no-op.
        Long depthStencilVariant = DEPTH_STENCIL_VARIANTS.remove(depthPipeline);
        if (depthStencilVariant != null) {
            vkDestroyPipeline(device, depthStencilVariant, null);
        }
    }

    /**
     * Clear the stencil aspect of all mip levels of the image, which is in the general layout.
     */
    public static void clearStencil(VkCommandBuffer commandBuffer, long vkImage, int mipLevels, int value) {
        // calloc zeroes the depth value, but the range covers only the stencil aspect, so depth
        // contents are untouched.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkClearDepthStencilValue clearValue = VkClearDepthStencilValue.calloc(stack)
                .stencil(value);
            VkImageSubresourceRange ranges = VkImageSubresourceRange.calloc(stack);
            ranges.aspectMask(VK_IMAGE_ASPECT_STENCIL_BIT);
            ranges.baseMipLevel(0);
            // Levels 0 to mipLevels-1 of array layer 0 only; any other array layers keep their
            // stencil values.
            ranges.levelCount(mipLevels);
            ranges.baseArrayLayer(0);
            ranges.layerCount(1);
            vkCmdClearDepthStencilImage(
                commandBuffer, vkImage,
                VK_IMAGE_LAYOUT_GENERAL,
                clearValue,
                ranges
            );
        }
    }

    /**
     * Set the viewport of the command buffer.
     */
    public static void setViewport(VkCommandBuffer commandBuffer, int x, int y, int width, int height) {
        // Writes viewport slot 0 with the full 0 to 1 depth range. The integer bounds become
        // floats, so width 1920 is stored as 1920.0.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkViewport.Buffer viewport = VkViewport.calloc(1, stack);
            viewport.x(x);
            viewport.y(y);
            viewport.width(width);
            viewport.height(height);
            viewport.minDepth(0.0f);
            viewport.maxDepth(1.0f);
            vkCmdSetViewport(commandBuffer, 0, viewport);
        }
    }

    /**
     * Matches the GL mapping: INCR and DECR clamp at the range limits, while the _WRAP variants
     * wrap around.
     */
    private static int toVk(StencilOperation op) {
        return switch (op) {
            case KEEP -> VK_STENCIL_OP_KEEP;
            case ZERO -> VK_STENCIL_OP_ZERO;
            case REPLACE -> VK_STENCIL_OP_REPLACE;
            case INCR -> VK_STENCIL_OP_INCREMENT_AND_CLAMP;
            case DECR -> VK_STENCIL_OP_DECREMENT_AND_CLAMP;
            case INVERT -> VK_STENCIL_OP_INVERT;
            case INCR_WRAP -> VK_STENCIL_OP_INCREMENT_AND_WRAP;
            case DECR_WRAP -> VK_STENCIL_OP_DECREMENT_AND_WRAP;
        };
    }
}
