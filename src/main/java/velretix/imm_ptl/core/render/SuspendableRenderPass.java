/*
 * Wraps a RenderPass so callers can close the underlying GPU pass and later carry on with a fresh
 * one without setting their state again. Each state-setting call is forwarded to the current
 * delegate and also cached in a field, while draw calls are only forwarded. suspend pops the
 * recorded debug groups and closes the delegate; resume gets a new pass from the supplier and
 * replays the debug groups, viewport, scissor, uniforms, pipeline, vertex and index buffers and
 * push constants, skipping resources already closed. Forwarded calls made while suspended or after
 * close throw IllegalStateException.
 */
package velretix.imm_ptl.core.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.GpuQueryPool;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.PointerBuffer;

import velretix.imm_ptl.core.render.stencil.StencilSupport;

/**
 * A render pass whose content can be closed and reopened in the middle of a render pass.
 *
 * <p>State set through this wrapper is recorded, and on resume the {@code reopen} supplier
 * provides a fresh pass onto which the recorded state is replayed.
 */
public final class SuspendableRenderPass implements RenderPass {
	private final Supplier<RenderPass> reopen;
	private @Nullable RenderPass delegate;

	private @Nullable CompiledRenderPipeline pipeline;
	/**
	 * LinkedHashMap replays uniforms in the order each name was first set; setting a name again
	 * replaces its value without moving it.
	 */
	private final Map<String, Object> uniforms = new LinkedHashMap<>();
	/**
	 * Indexed by slot, so only slots 0 to 15 can be cached; a larger slot throws
	 * ArrayIndexOutOfBoundsException after the call has already reached the delegate.
	 */
	private final @Nullable GpuBufferSlice[] vertexBuffers = new GpuBufferSlice[16];
	private @Nullable GpuBuffer indexBuffer;
	private @Nullable IndexType indexType;
	private int @Nullable[] viewport;
	private int @Nullable[] scissor;
	private @Nullable ByteBuffer pushConstants;
	/**
	 * Innermost label sits at the head because push adds to the front; the size is how many pops
	 * suspend must issue.
	 */
	private final ArrayDeque<Supplier<String>> debugGroups = new ArrayDeque<>();

	/**
	 * Set once by close, after which suspend, resume and close all return at once.
	 */
	private boolean closed = false;

	/**
	 * Wraps the texture and sampler pair so applyUniform can tell it apart from buffer uniforms;
	 * either part may be null.
	 */
	private record TextureUniform(@Nullable GpuTextureView textureView, @Nullable GpuSampler sampler) {
	}

	public SuspendableRenderPass(RenderPass initial, Supplier<RenderPass> reopen) {
		this.delegate = initial;
		this.reopen = reopen;
	}

	public boolean isSuspended() {
		return delegate == null;
	}

	public void suspend() {
		if (closed || delegate == null) {
			return;
		}
		// Unwind our debug-group nesting on the underlying pass before closing it.
		for (int i = 0; i < debugGroups.size(); i++) {
			delegate.popDebugGroup();
		}
		delegate.close();
		delegate = null;
	}

	public void resume() {
		if (closed || delegate != null) {
			return;
		}
		RenderPass pass = reopen.get();
		delegate = pass;
		// Replay our cached state onto the re-opened pass.
		debugGroups.descendingIterator().forEachRemaining(pass::pushDebugGroup);
		if (viewport != null) {
			StencilSupport.setViewport(pass, viewport[0], viewport[1], viewport[2], viewport[3]);
		}
		if (scissor != null) {
			pass.enableScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
		}
		uniforms.forEach((name, value) -> applyUniform(pass, name, value));
		if (pipeline != null) {
			pass.setPipeline(pipeline);
		}
		for (int i = 0; i < vertexBuffers.length; i++) {
			GpuBufferSlice vertexBuffer = vertexBuffers[i];
			// A slot whose buffer was closed while suspended is left unbound on the new pass
			// instead of failing.
			if (vertexBuffer != null && !vertexBuffer.buffer().isClosed()) {
				pass.setVertexBuffer(i, vertexBuffer);
			}
		}
		if (indexBuffer != null && indexType != null && !indexBuffer.isClosed()) {
			pass.setIndexBuffer(indexBuffer, indexType);
		}
		if (pushConstants != null) {
			// The duplicate gets its own position and limit, so consuming it leaves the cached
			// copy readable for the next resume.
			pass.pushConstants(pushConstants.duplicate());
		}
		// Clipping uniform is bound on every resume in addition to the cached uniforms.
		FrontClipping.bindClippingUniform(pass);
	}

	private static void applyUniform(RenderPass pass, String name, Object value) {
		if (value instanceof TextureUniform t) {
			// Bound only when each non-null part is still open; a null view or sampler is passed
			// on as null.
			if ((t.textureView() == null || !t.textureView().isClosed()) && (t.sampler() == null || !t.sampler().isClosed())) {
				pass.setUniform(name, t.textureView(), t.sampler());
			}
		} else if (value instanceof GpuBufferSlice slice) {
			if (!slice.buffer().isClosed()) {
				pass.setUniform(name, slice);
			}
		} else if (value instanceof GpuBuffer buffer) {
			if (!buffer.isClosed()) {
				pass.setUniform(name, buffer);
			}
		}
	}

	/**
	 * Every forwarding method goes through here, so a call while suspended fails before any cache
	 * is updated.
	 */
	private RenderPass active() {
		if (delegate == null) {
			throw new IllegalStateException("The render pass is suspended");
		}
		return delegate;
	}

	@Override
	public void pushDebugGroup(Supplier<String> label) {
		active().pushDebugGroup(label);
		debugGroups.push(label);
	}

	@Override
	public void popDebugGroup() {
		active().popDebugGroup();
		// Pops the delegate first; with no group recorded, the deque pop then throws
		// NoSuchElementException.
		debugGroups.pop();
	}

	@Override
	public void writeTimestamp(GpuQueryPool pool, int index) {
		active().writeTimestamp(pool, index);
	}

	@Override
	public void setPipeline(CompiledRenderPipeline pipeline) {
		active().setPipeline(pipeline);
		this.pipeline = pipeline;
	}

	@Override
	public void setUniform(String name, @Nullable GpuTextureView textureView, @Nullable GpuSampler sampler) {
		active().setUniform(name, textureView, sampler);
		uniforms.put(name, new TextureUniform(textureView, sampler));
	}

	@Override
	public void setUniform(String name, GpuBuffer value) {
		active().setUniform(name, value);
		uniforms.put(name, value);
	}

	@Override
	public void setUniform(String name, GpuBufferSlice value) {
		active().setUniform(name, value);
		uniforms.put(name, value);
	}

	@Override
	public void pushConstants(ByteBuffer value) {
		// Snapshots the caller's remaining bytes into a direct buffer with the same byte order, so
		// resume does not depend on the caller's buffer later; duplicate leaves value's position
		// unchanged. With position 4 and limit 20 the copy holds 16 bytes, and flip sets its
		// position to 0 and its limit to 16.
		ByteBuffer copy = ByteBuffer.allocateDirect(value.remaining()).order(value.order());
		copy.put(value.duplicate()).flip();
		active().pushConstants(value);
		pushConstants = copy;
	}

	/**
	 * Goes through StencilSupport rather than the delegate directly, and resume replays the
	 * viewport the same way.
	 */
	public void setViewport(int x, int y, int width, int height) {
		StencilSupport.setViewport(active(), x, y, width, height);
		viewport = new int[]{x, y, width, height};
	}

	@Override
	public void enableScissor(int x, int y, int width, int height) {
		active().enableScissor(x, y, width, height);
		scissor = new int[]{x, y, width, height};
	}

	@Override
	public void disableScissor() {
		active().disableScissor();
		// Clearing the cache makes resume leave scissor disabled on the new pass.
		scissor = null;
	}

	@Override
	public void setVertexBuffer(int slot, @Nullable GpuBufferSlice vertexBuffer) {
		active().setVertexBuffer(slot, vertexBuffer);
		vertexBuffers[slot] = vertexBuffer;
	}

	@Override
	public void setIndexBuffer(GpuBuffer indexBuffer, IndexType indexType) {
		active().setIndexBuffer(indexBuffer, indexType);
		this.indexBuffer = indexBuffer;
		this.indexType = indexType;
	}

	@Override
	public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int vertexOffset, int firstInstance) {
		// Draws are not recorded, so nothing drawn before a suspend is issued again on resume.
		active().drawIndexed(indexCount, instanceCount, firstIndex, vertexOffset, firstInstance);
	}

	@Override
	public void multiDrawIndexed(IntBuffer drawParameters, int instanceCount, int firstInstance, int drawCount) {
		active().multiDrawIndexed(drawParameters, instanceCount, firstInstance, drawCount);
	}

	@Override
	public void multiDrawIndexed(PointerBuffer firstIndexOffsets, IntBuffer indexCounts, IntBuffer vertexOffsets, int drawCount) {
		active().multiDrawIndexed(firstIndexOffsets, indexCounts, vertexOffsets, drawCount);
	}

	@Override
	public void drawIndexedIndirect(GpuBufferSlice commands, int drawCount) {
		active().drawIndexedIndirect(commands, drawCount);
	}

	@Override
	public <T> void drawMultipleIndexed(Collection<RenderPass.Draw<T>> draws, @Nullable GpuBuffer defaultIndexBuffer, @Nullable IndexType defaultIndexType, Collection<String> dynamicUniforms, T uniformArgument) {
		active().drawMultipleIndexed(draws, defaultIndexBuffer, defaultIndexType, dynamicUniforms, uniformArgument);
	}

	@Override
	public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
		active().draw(vertexCount, instanceCount, firstVertex, firstInstance);
	}

	@Override
	public void multiDraw(IntBuffer drawParameters, int instanceCount, int firstInstance, int drawCount) {
		active().multiDraw(drawParameters, instanceCount, firstInstance, drawCount);
	}

	@Override
	public void multiDraw(IntBuffer firstVertices, IntBuffer vertexCounts, int drawCount) {
		active().multiDraw(firstVertices, vertexCounts, drawCount);
	}

	@Override
	public void drawIndirect(GpuBufferSlice commands, int drawCount) {
		active().drawIndirect(commands, drawCount);
	}

	@Override
	public void close() {
		// A suspended wrapper has no delegate left to close, because suspend already closed it.
		if (closed) {
			return;
		}
		closed = true;
		if (delegate != null) {
			delegate.close();
			delegate = null;
		}
	}
}
