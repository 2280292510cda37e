package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.mojang.renderpearl.backend.vulkan.VulkanDevice;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.LongBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkQueryPoolCreateInfo;
import org.slf4j.Logger;

import velretix.imm_ptl.core.ducks.IEGpuDevice;
import velretix.imm_ptl.core.render.context_management.RenderStates;

/**
 * Hands out Vulkan occlusion query slots from one fixed pool so portal draws can be tested for
 * visibility without blocking on the GPU.
 */
public final class VulkanOcclusionQueries {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final int POOL_SIZE = 4096;

	/**
	 * A slot is only reused after this many frames have passed since it was last acquired.
	 */
	private static final long MIN_FRAMES_BEFORE_REUSE = 3;

	@Nullable
	private static VkDevice vkDevice;
	private static long queryPool = 0;
	private static boolean initFailed = false;

	/**
	 * Frame counter value at which each slot was last acquired, used to delay reuse.
	 */
	private static final long[] slotLastUseFrame = new long[POOL_SIZE];
	private static final boolean[] slotOwned = new boolean[POOL_SIZE];
	private static int nextSlot = 0;

	@Nullable
	private static Query recordingQuery = null;
	private static int activeSlot = -1;
	private static int nestedDrawDepth = 0;

	static {
		// Half of Long.MIN_VALUE makes every slot reusable at start without overflow: frame 0
		// minus this gives 2^62, while Long.MIN_VALUE itself would wrap to a negative gap.
		Arrays.fill(slotLastUseFrame, Long.MIN_VALUE / 2);
	}

	public static final class Query {
		// One portal render can involve multiple draws. Each of them gets its own query slot,
		// and the query passes if any of them has a non-zero sample count.
		private final IntArrayList slots = new IntArrayList();
		public final long frame;
		private boolean incomplete = false;
		@Nullable
		private Boolean result = null;
		private boolean released = false;

		private Query(long frame) {
			this.frame = frame;
		}

		/**
		 * @return true for visible, false for fully occluded, null if the result is not available yet.
		 * Does not wait for the GPU.
		 */
		@Nullable
		public Boolean fetchResultNoWait() {
			if (result != null) {
				return result;
			}
			// When the answer cannot be known, the portal counts as visible so it is never wrongly
			// culled.
			if (released || incomplete || vkDevice == null) {
				result = true;
				return result;
			}
			if (slots.isEmpty()) {
				// nothing was rendered
				result = false;
				return result;
			}
			boolean anyPassed = false;
			try (MemoryStack stack = MemoryStack.stackPush()) {
				LongBuffer values = stack.callocLong(2);
				for (int i = 0; i < slots.size(); i++) {
					// Stride 16 holds two 64-bit values per query: the sample count, then the
					// availability flag.
					int r = VK12.vkGetQueryPoolResults(
						vkDevice, queryPool, slots.getInt(i), 1,
						values,
						16, VK10.VK_QUERY_RESULT_64_BIT | VK10.VK_QUERY_RESULT_WITH_AVAILABILITY_BIT
					);
					// VK_NOT_READY is expected because no WAIT flag is passed; any other failure
					// falls back to visible.
					if (r != VK10.VK_SUCCESS && r != VK10.VK_NOT_READY) {
						result = true;
						return result;
					}
					// The result stays null here, so a later call retries all slots.
					if (values.get(1) == 0) {
						// not all slots are available yet, try again later
						return null;
					}
					// Any non-zero sample count in any slot means part of the portal was drawn.
					if (values.get(0) != 0) {
						anyPassed = true;
					}
				}
			}
			result = anyPassed;
			return result;
		}

		public void release() {
			if (released) {
				return;
			}
			released = true;
			for (int i = 0; i < slots.size(); i++) {
				// Ownership is dropped here, but the slot still waits out the frame gap before
				// acquireSlot hands it out again.
				slotOwned[slots.getInt(i)] = false;
			}
		}
	}

	/**
	 * Wraps one portal render. Draws issued in between are recorded into the returned query
	 * through beforeDraw/afterDraw.
	 */
	public static Query performQuery(Runnable rendering) {
		Query query = new Query(RenderStates.renderFrameCounter);
		// A nested performQuery gets an incomplete query, which always reads as visible, while the
		// outer query keeps recording.
		if (!ensureInitialized() || recordingQuery != null) {
			// query pool unavailable, or nested rendering is not supported
			query.incomplete = true;
			rendering.run();
			return query;
		}
		recordingQuery = query;
		try {
			rendering.run();
		} finally {
			// Cleared even if rendering throws, so later draws are not attributed to a finished
			// query.
			recordingQuery = null;
		}
		return query;
	}

	/**
	 * Begins an occlusion query on the given command buffer if a query is being recorded.
	 */
	public static void beforeDraw(VkCommandBuffer commandBuffer) {
		Query query = recordingQuery;
		if (query == null) {
			// not recording portal content
			return;
		}
		// Draws issued inside an active query are only counted, so each afterDraw pairs with its
		// own beforeDraw.
		if (activeSlot != -1) {
			// a nested draw, already covered by the active query
			nestedDrawDepth++;
			return;
		}
		int slot = acquireSlot();
		if (slot == -1) {
			// pool exhausted, the result is unknown
			query.incomplete = true;
			return;
		}
		// a slot is reset before each use
		VK12.vkResetQueryPool(vkDevice, queryPool, slot, 1);
		VK10.vkCmdBeginQuery(commandBuffer, queryPool, slot, 0);
		query.slots.add(slot);
		activeSlot = slot;
	}

	public static void afterDraw(VkCommandBuffer commandBuffer) {
		if (activeSlot == -1) {
			return;
		}
		if (nestedDrawDepth > 0) {
			nestedDrawDepth--;
			return;
		}
		// begin and end must be recorded on the same command buffer with no render pass change in between
		VK10.vkCmdEndQuery(commandBuffer, queryPool, activeSlot);
		activeSlot = -1;
	}

	private static int acquireSlot() {
		long frame = RenderStates.renderFrameCounter;
		for (int i = 0; i < POOL_SIZE; i++) {
			int slot = (nextSlot + i) % POOL_SIZE;
			// A slot acquired at frame 10 becomes free again at frame 13, provided it was
			// released.
			if (!slotOwned[slot] && frame - slotLastUseFrame[slot] >= MIN_FRAMES_BEFORE_REUSE) {
				slotOwned[slot] = true;
				slotLastUseFrame[slot] = frame;
				// The round-robin start spreads use over the pool; after slot 4095 the scan
				// continues at 0.
				nextSlot = (slot + 1) % POOL_SIZE;
				return slot;
			}
		}
		return -1;
	}

	private static boolean ensureInitialized() {
		if (queryPool != 0) {
			return true;
		}
		// Once creation fails it is never retried, and every query reads as visible.
		if (initFailed) {
			return false;
		}
		try {
			VulkanDevice device = (VulkanDevice) ((IEGpuDevice) RenderSystem.getDevice()).ip_getBackend();
			vkDevice = device.vkDevice();
			try (MemoryStack stack = MemoryStack.stackPush()) {
				VkQueryPoolCreateInfo createInfo = VkQueryPoolCreateInfo.calloc(stack)
					.sType$Default();
				createInfo.queryType(VK10.VK_QUERY_TYPE_OCCLUSION);
				createInfo.queryCount(POOL_SIZE);
				LongBuffer pointer = stack.callocLong(1);
				int r = VK10.vkCreateQueryPool(vkDevice, createInfo, null, pointer);
				if (r != VK10.VK_SUCCESS) {
					throw new IllegalStateException("vkCreateQueryPool failed: " + r);
				}
				queryPool = pointer.get(0);
			}
			// reset the whole pool once after creation
			VK12.vkResetQueryPool(vkDevice, queryPool, 0, POOL_SIZE);
			LOGGER.info("[ImmPtl] Created Vulkan occlusion query pool");
			return true;
		} catch (Throwable e) {
			LOGGER.error("[ImmPtl] Cannot create Vulkan occlusion queries, portals will always be treated as visible", e);
			initFailed = true;
			vkDevice = null;
			return false;
		}
	}
}
