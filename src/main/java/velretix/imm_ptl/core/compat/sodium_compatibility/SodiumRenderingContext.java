/*
 * Holds one camera's Sodium chunk-rendering state as public mutable fields, which callers read and
 * overwrite directly when switching cameras.
 */
package velretix.imm_ptl.core.compat.sodium_compatibility;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.DeferredTaskList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.occlusion.SectionTree;
import net.caffeinemc.mods.sodium.client.util.FogParameters;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * Data class to store the sodium rendering state of a camera.
 * The state includes matrices, camera position, render lists, chunk render task lists and so on,
 * so that it can be swapped between cameras.
 */
public class SodiumRenderingContext {
    /**
     * Starts as SortedRenderLists.empty() from the constructor, so it is non-null from creation,
     * unlike the nullable fields.
     */
    public SortedRenderLists renderLists;
    public int renderDistance;
    @Nullable
    public SectionTree renderTree = null;
    @Nullable
    public DeferredTaskList taskLists = null;
    @Nullable
    public Vector3d lastCameraPos = null;
    public double lastCameraPitch = 0;
    public double lastCameraYaw = 0;
    
    @Nullable
    public Matrix4f cullMatrix = null;
    
    /**
     * Starts as FogParameters.NONE rather than null.
     */
    public FogParameters lastFogParameters = FogParameters.NONE;
    
    @Nullable
    public GpuBufferSlice uniformData = null;
    /**
     * A per-frame flag that starts false.
     */
    public boolean uniformsUpdatedThisFrame = false;
    
    // matrices and camera position prepared for chunk rendering
    @Nullable
    public ChunkRenderMatrices preparedMatrices = null;
    /**
     * The prepared camera position is stored as three doubles next to preparedMatrices; they are
     * meant to be read together.
     */
    public double preparedX = 0;
    public double preparedY = 0;
    public double preparedZ = 0;
    
    /**
     * Only the render distance is given; everything else starts empty, null, zero or false.
     */
    public SodiumRenderingContext(int renderDistance) {
        this.renderDistance = renderDistance;
        renderLists = SortedRenderLists.empty();
    }
}
