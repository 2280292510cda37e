/*
 * Stores the main pass's camera projection matrix into the shared RenderStates fields and logs
 * each change. The capture method rejects a matrix that holds NaN or infinity. Otherwise it fills
 * or overwrites the basic projection and fills the portal view projection only when it is missing.
 * Logging is limited per phase, dimension and portal layer.
 */
package velretix.imm_ptl.core.render.context_management;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.slf4j.Logger;

public final class PortalProjectionState {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Maps a phase, dimension and portal layer key to how many times that key was logged; entries
	 * are never removed.
	 */
	private static final Map<String, Integer> DEBUG_COUNTS = new HashMap<>();

	private PortalProjectionState() {
	}

	/**
	 * Returns false and leaves RenderStates untouched when the matrix is not finite; otherwise
	 * returns true.
	 */
	public static boolean captureMainPassProjection(CameraRenderState cameraState) {
		Matrix4fc projectionMatrix = cameraState.projectionMatrix;
		if (!isFiniteMatrix(projectionMatrix)) {
			logProjectionStateRepair("skip_invalid_main_pass_projection", cameraState, projectionMatrix);
			return false;
		}

		// Outside world rendering, each call overwrites the basic projection; during it, the basic
		// projection is set only when it is null. The new Matrix4f copy keeps later changes to the
		// camera state out of it.
		if (!WorldRenderInfo.isRendering() || RenderStates.basicProjectionMatrix == null) {
			RenderStates.basicProjectionMatrix = new Matrix4f(projectionMatrix);
			logProjectionStateRepair("set_main_pass_basic_projection", cameraState, projectionMatrix);
		}

		// The portal view projection is only filled when empty; this method never replaces an
		// existing one.
		if (RenderStates.portalViewProjectionMatrix == null) {
			RenderStates.portalViewProjectionMatrix = new Matrix4f(projectionMatrix);
			logProjectionStateRepair("set_main_pass_portal_projection", cameraState, projectionMatrix);
		}

		return true;
	}

	public static boolean isFiniteMatrix(Matrix4fc matrix) {
		return matrix != null
				&& Float.isFinite(matrix.m00()) && Float.isFinite(matrix.m01())
				&& Float.isFinite(matrix.m02()) && Float.isFinite(matrix.m03())
				&& Float.isFinite(matrix.m10()) && Float.isFinite(matrix.m11())
				&& Float.isFinite(matrix.m12()) && Float.isFinite(matrix.m13())
				&& Float.isFinite(matrix.m20()) && Float.isFinite(matrix.m21())
				&& Float.isFinite(matrix.m22()) && Float.isFinite(matrix.m23())
				&& Float.isFinite(matrix.m30()) && Float.isFinite(matrix.m31())
				&& Float.isFinite(matrix.m32()) && Float.isFinite(matrix.m33());
	}

	public static String formatMatrixSummary(Matrix4fc matrix) {
		if (matrix == null) {
			return "null";
		}

		// Prints seven of the sixteen entries, each with six decimals.
		return String.format(
				"[m00=%.6f,m11=%.6f,m20=%.6f,m21=%.6f,m30=%.6f,m31=%.6f,m32=%.6f]",
				matrix.m00(), matrix.m11(), matrix.m20(), matrix.m21(), matrix.m30(), matrix.m31(), matrix.m32()
		);
	}

	private static void logProjectionStateRepair(
			String phase,
			CameraRenderState cameraState,
			Matrix4fc projectionMatrix
	) {
		String dimension = Minecraft.getInstance().level == null
				? "-"
				: Minecraft.getInstance().level.dimension().identifier().toString();
		String key = "projectionRepair@" + phase + "@" + dimension + "@" + PortalRendering.getPortalLayer();
		// merge returns the updated count, so the first call gives 1 and the ninth gives 9, which
		// skips the log.
		int count = DEBUG_COUNTS.merge(key, 1, Integer::sum);
		if (count <= 8) {
			LOGGER.info(
					"Portal projection repair debug phase={} dim={} layer={} worldRendering={} portalRendering={} cameraInit={} projectionFinite={} basicPresent={} portalPresent={} cameraPos=({}, {}, {}) projection={}",
					phase,
					dimension,
					PortalRendering.getPortalLayer(),
					WorldRenderInfo.isRendering(),
					PortalRendering.isRendering(),
					cameraState.initialized,
					isFiniteMatrix(projectionMatrix),
					RenderStates.basicProjectionMatrix != null,
					RenderStates.portalViewProjectionMatrix != null,
					cameraState.pos.x(),
					cameraState.pos.y(),
					cameraState.pos.z(),
					formatMatrixSummary(projectionMatrix)
			);
		}
	}
}
