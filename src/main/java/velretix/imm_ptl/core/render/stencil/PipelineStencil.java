/*
 * Attaches a stencil test to a DepthStencilState without changing that type, by keeping a
 * weak-keyed map from state instances to tests. withStencil makes a fresh copy of a state and
 * records the test against that copy. getStencilTest looks the test up from a state or from a
 * pipeline's state. An entry disappears once its state is no longer strongly reachable.
 */
package velretix.imm_ptl.core.render.stencil;

import com.google.common.collect.MapMaker;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.Nullable;

/**
 * The stencil test is carried as a weak-keyed side-table on the {@link DepthStencilState} of a
 * {@link RenderPipeline}. Consumers query it with the {@linkplain #getStencilTest methods} here.
 */
public class PipelineStencil {
    /**
     * The depth-stencil format used for stencil rendering.
     */
    public static final GpuFormat STENCIL_FORMAT = GpuFormat.D32_FLOAT_S8_UINT;

    /**
     * Guava weak keys compare by identity. Only the exact instance returned by withStencil finds
     * its test; a separate state with equal fields gets null.
     */
    private static final ConcurrentMap<DepthStencilState, StencilTest> STENCIL_TESTS =
        new MapMaker().weakKeys().makeMap();

    /**
     * Build a new {@link DepthStencilState} that copies the base state and carries the stencil test.
     *
     * @param depthStencilState The base state; if null, a state with always-passing depth test
     *                          and no depth write is used
     * @param stencilTest       The stencil test to attach, or null for none
     */
    public static DepthStencilState withStencil(
        @Nullable DepthStencilState depthStencilState,
        @Nullable StencilTest stencilTest
    ) {
        // With no base state, depth always passes and depth is never written, so only the stencil
        // test decides which fragments survive.
        DepthStencilState base = depthStencilState != null
            ? depthStencilState
            : new DepthStencilState(CompareOp.ALWAYS_PASS, false);
        // A new instance is made even when a base is given. The test is then keyed to that
        // instance alone, and the caller's base state never gains a test.
        DepthStencilState result = new DepthStencilState(
            base.depthTest(),
            base.writeDepth(),
            base.depthBiasScaleFactor(),
            base.depthBiasConstant()
        );
        // With a null test, a plain copy is returned with no map entry, so getStencilTest returns
        // null for it.
        if (stencilTest != null) {
            STENCIL_TESTS.put(result, stencilTest);
        }
        return result;
    }

    /**
     * @return The stencil test attached to this depth-stencil state, or null for no stencil test
     */
    @Nullable
    public static StencilTest getStencilTest(@Nullable DepthStencilState depthStencilState) {
        if (depthStencilState == null) {
            return null;
        }
        return STENCIL_TESTS.get(depthStencilState);
    }

    /**
     * @return The stencil test attached to this pipeline, or null for no stencil test
     */
    @Nullable
    public static StencilTest getStencilTest(RenderPipeline pipeline) {
        return getStencilTest(pipeline.getDepthStencilState());
    }
}
