// Stand-in for Sodium (other mod): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;

// Keeps the camera state of the last terrain setup; builds no chunks.
public class SodiumWorldRenderer {
    private FogParameters lastFogParameters = FogParameters.NONE;
    private Vector3d lastCameraPos;
    private double lastCameraPitch;
    private double lastCameraYaw;
    private Matrix4f cullMatrix;
    private UniformBufferManager uniformBufferManager = new UniformBufferManager();
    private int preparedCount;

    public void setupTerrain(Camera camera, Viewport viewport, FogParameters fogParameters, boolean spectator, boolean updateChunksImmediately, Matrix4f projectionMatrix) {
        Vec3 pos = camera.position();
        lastCameraPos = new Vector3d(pos.x, pos.y, pos.z);
        lastCameraPitch = camera.xRot();
        lastCameraYaw = camera.yRot();
        cullMatrix = new Matrix4f(projectionMatrix);
        lastFogParameters = fogParameters;
    }

    public void prepareChunkRendering(ChunkRenderMatrices matrices, double x, double y, double z) {
        preparedCount++;
    }

    public int getPreparedCount() { return preparedCount; }
    public Vector3d getLastCameraPos() { return lastCameraPos; }
    public FogParameters getLastFogParameters() { return lastFogParameters; }
    /**
     * Always 0 and a fixed string here, while Sodium reports the counts of the sections it
     * actually tracks and renders.
     */
    public int getVisibleChunkCount() { return 0; }
    public String getChunksDebugString() { return "C: 0/0 D: 0"; }
}
