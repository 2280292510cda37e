/*
 * Hooks Sodium's world renderer so that portal rendering can run its terrain and chunk passes with
 * separate saved state. At the start of setupTerrain, a fresh frustum culler is built at the
 * camera position and published through SodiumInterface. At its end, during portal rendering only,
 * fog and visibility details are logged a limited number of times. Arguments of
 * prepareChunkRendering are recorded so they can be replayed, and ip_swapCameraState exchanges the
 * cached camera, cull matrix, fog, recorded arguments and uniform state with a
 * SodiumRenderingContext.
 */
package velretix.imm_ptl.core.compat.mixin.sodium;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sodium_compatibility.IESodiumUniformBufferManager;
import velretix.imm_ptl.core.compat.sodium_compatibility.IESodiumWorldRendererCamera;
import velretix.imm_ptl.core.compat.sodium_compatibility.SodiumInterface;
import velretix.imm_ptl.core.compat.sodium_compatibility.SodiumRenderingContext;
import velretix.imm_ptl.core.render.FrustumCuller;

@Mixin(value = SodiumWorldRenderer.class, remap = false)
public class MixinSodiumWorldRenderer implements IESodiumWorldRendererCamera {

	@Shadow
	private FogParameters lastFogParameters;

	@Shadow
	private Vector3d lastCameraPos;

	@Shadow
	private double lastCameraPitch;

	@Shadow
	private double lastCameraYaw;

	@Shadow
	private Matrix4f cullMatrix;
	
	@Shadow
	private UniformBufferManager uniformBufferManager;

	/**
	 * Arguments of the latest prepareChunkRendering call; null until that method first runs, in
	 * which case ip_redoChunkRenderingPreparation does nothing.
	 */
	@Unique
	@Nullable
	private ChunkRenderMatrices ip_preparedMatrices;

	@Unique
	private double ip_preparedX;

	@Unique
	private double ip_preparedY;

	@Unique
	private double ip_preparedZ;
	
	@Inject(
		method = "setupTerrain",
		at = @At("HEAD")
	)
	private void ip_onSetupTerrainBegin(
		Camera camera, Viewport viewport, FogParameters fogParameters,
		boolean spectator, boolean updateChunksImmediately, Matrix4f projectionMatrix,
		CallbackInfo ci
	) {
		// Replaced on each setupTerrain call, so readers of SodiumInterface.frustumCuller get the
		// culler built for the current camera position.
		SodiumInterface.frustumCuller = new FrustumCuller();
		Vec3 cameraPos = camera.position();
		SodiumInterface.frustumCuller.update(
			cameraPos.x, cameraPos.y, cameraPos.z
		);
	}

	/**
	 * Log counts keyed by destination dimension and portal layer, as in dimension + "@" + 2; the
	 * map is static and never cleared, so each key is logged at most six times for the whole
	 * process.
	 */
	private static final Map<String, Integer> ip_setupTerrainDebugCounts = new HashMap<>();

	@Inject(
		method = "setupTerrain",
		at = @At("RETURN")
	)
	private void ip_logPortalFogAfterSetupTerrain(
		Camera camera, Viewport viewport, FogParameters fogParameters,
		boolean spectator, boolean updateChunksImmediately, Matrix4f projectionMatrix,
		CallbackInfo ci
	) {
		// The normal world pass is never logged.
		if (!velretix.imm_ptl.core.render.context_management.PortalRendering.isRendering()) {
			return;
		}

		FogParameters storedFogParameters = this.lastFogParameters;
		SodiumWorldRenderer renderer = (SodiumWorldRenderer) (Object) this;
		String key = velretix.imm_ptl.core.render.context_management.PortalRendering
			.getRenderingPortal().getDestDim().identifier().toString() + "@" +
			velretix.imm_ptl.core.render.context_management.PortalRendering.getPortalLayer();
		// merge stores 1 for a new key or adds 1 to the old count and returns the new total, so
		// calls 1 through 6 log and the seventh returns early.
		int count = ip_setupTerrainDebugCounts.merge(key, 1, Integer::sum);
		if (count > 6) {
			return;
		}

		velretix.q_misc_util.Helper.LOGGER.info(
			"Portal Sodium setupTerrain dim={} layer={} visible={} chunks={} camera={} section={} argFog=({}, {}, {}, {}) storedFog=({}, {}, {}, {}) storedEnv={}..{} storedRender={}..{}",
			velretix.imm_ptl.core.render.context_management.PortalRendering
				.getRenderingPortal().getDestDim().identifier(),
			velretix.imm_ptl.core.render.context_management.PortalRendering.getPortalLayer(),
			renderer.getVisibleChunkCount(),
			renderer.getChunksDebugString(),
			camera.position(),
			viewport.getChunkCoord(),
			fogParameters.red(), fogParameters.green(), fogParameters.blue(), fogParameters.alpha(),
			storedFogParameters.red(), storedFogParameters.green(), storedFogParameters.blue(), storedFogParameters.alpha(),
			storedFogParameters.environmentalStart(), storedFogParameters.environmentalEnd(),
			storedFogParameters.renderStart(), storedFogParameters.renderEnd()
		);
	}

	@Override
	public void ip_swapCameraState(SodiumRenderingContext context) {
		// Fields are exchanged rather than copied: one call makes the context's state active, and
		// a second call with the same context restores the renderer's own, leaving the context
		// holding whichever set is inactive.
		Vector3d posTmp = this.lastCameraPos;
		this.lastCameraPos = context.lastCameraPos;
		context.lastCameraPos = posTmp;

		double pitchTmp = this.lastCameraPitch;
		this.lastCameraPitch = context.lastCameraPitch;
		context.lastCameraPitch = pitchTmp;

		double yawTmp = this.lastCameraYaw;
		this.lastCameraYaw = context.lastCameraYaw;
		context.lastCameraYaw = yawTmp;

		Matrix4f cullMatrixTmp = this.cullMatrix;
		this.cullMatrix = context.cullMatrix;
		context.cullMatrix = cullMatrixTmp;

		FogParameters fogTmp = this.lastFogParameters;
		this.lastFogParameters = context.lastFogParameters;
		context.lastFogParameters = fogTmp;

		// The recorded arguments travel with the camera state, so a later replay uses the
		// arguments of the state now active.
		ChunkRenderMatrices matricesTmp = this.ip_preparedMatrices;
		this.ip_preparedMatrices = context.preparedMatrices;
		context.preparedMatrices = matricesTmp;

		double xTmp = this.ip_preparedX;
		this.ip_preparedX = context.preparedX;
		context.preparedX = xTmp;

		double yTmp = this.ip_preparedY;
		this.ip_preparedY = context.preparedY;
		context.preparedY = yTmp;

		double zTmp = this.ip_preparedZ;
		this.ip_preparedZ = context.preparedZ;
		context.preparedZ = zTmp;

		// The uniform slice and its update flag live in the uniform buffer manager, so they are
		// swapped through it into the same context.
		if (this.uniformBufferManager != null) {
			((IESodiumUniformBufferManager) this.uniformBufferManager).ip_swapUniformState(context);
		}
	}

	@Inject(
		method = "prepareChunkRendering",
		at = @At("HEAD")
	)
	private void ip_onPrepareChunkRendering(
		ChunkRenderMatrices matrices, double x, double y, double z, CallbackInfo ci
	) {
		// Also runs for replays from ip_redoChunkRenderingPreparation, which pass back the same
		// values.
		this.ip_preparedMatrices = matrices;
		this.ip_preparedX = x;
		this.ip_preparedY = y;
		this.ip_preparedZ = z;
	}

	@Override
	public void ip_redoChunkRenderingPreparation() {
		// Nothing happens before any call has been recorded, or after swapping in a context whose
		// recorded matrices are null.
		if (this.ip_preparedMatrices != null) {
			((SodiumWorldRenderer) (Object) this).prepareChunkRendering(
				this.ip_preparedMatrices, this.ip_preparedX, this.ip_preparedY, this.ip_preparedZ
			);
		}
	}
}
