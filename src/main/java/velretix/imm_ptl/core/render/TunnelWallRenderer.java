/*
 * Draws textured, lit wall quads along each of a portal's four edges, extruded along a vector:
 * toward the camera for one portal in render, or by the tunnel depth for every client tunnel
 * portal of a dimension. drawTunnel computes the corners and inward directions, and addWallFace
 * picks a grid-aligned or an approximate tiling path per edge. Both paths feed quads through
 * emitQuad into one ImmediateDraw buffer, and drawMesh submits it with a pipeline cached per
 * stencil value. The texture comes from the block id by probing resource paths, is cached in
 * TEXTURE_CACHE, and its v range is cut to the first animation frame by reading the PNG header.
 */
package velretix.imm_ptl.core.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;

import velretix.imm_ptl.core.CHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalPhysics;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.imm_ptl.core.render.context_management.RenderStates;

/**
 * Renders the walls of tunnel portals.
 * <p>
 * The four edges of the portal are extruded along the portal normal and the resulting
 * side faces are drawn with the texture of the portal's tunnel block.
 * <p>
 * Drawing goes through {@link ImmediateDraw}.
 */
public class TunnelWallRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used when the block id cannot be parsed or no candidate texture exists; it is always paired
     * with a v range of 1.
     */
    private static final Identifier FALLBACK_TEXTURE = Identifier.fromNamespaceAndPath(
        "minecraft", "textures/block/obsidian.png"
    );
    /**
     * Shared limit for both tiling paths; once a face passes it, the rest of that face is dropped.
     * A 100 by 100 grid-aligned face has 10000 cells, so only the first 4096 are drawn, filled
     * column by column along u.
     */
    private static final int MAX_TILES_PER_WALL = 4096;
    
    // texture of a tunnel block and the v range covered by its first animation frame
    private record WallTexture(Identifier id, float vMax) {
    }
    
    /**
     * Keyed by the raw block id string and never cleared; only resolveTexture touches it, under
     * its lock.
     */
    private static final Map<String, WallTexture> TEXTURE_CACHE = new HashMap<>();
    
    // Push the wall surface slightly inward from the portal edges.
    private static final double WALL_INSET = 0.002;
    
    /**
     * Render the wall of one tunnel portal.
     *
     * @param portal     the tunnel portal
     * @param modelView  the model-view matrix
     * @param stencilValue stencil value of the enclosing portal
     */
    public static void render(Portal portal, Matrix4f modelView, int stencilValue) {
        // Only tunnel mode 1 is drawn here; other modes draw nothing.
        if (portal.getTunnelMode() != 1) {
            return;
        }
        
        final Vec3 camera = CHelper.getCurrentCameraPos();
        
        // Offsets under 0.001, negatives included, draw nothing, since the extrusion would be too
        // short to produce a wall.
        double distance = portal.getVisualCameraOffset(camera);
        if (distance < 0.001) {
            return;
        }
        
        // The extrusion points against the normal: an offset of 3 with normal (0,0,1) gives
        // (0,0,-3).
        drawTunnel(portal, portal.getNormal().scale(-distance), camera, modelView, stencilValue);
    }
    
    /**
     * Render the walls of the client tunnel portals of the current dimension
     * (or of the rendering portal's destination dimension during portal rendering).
     */
    public static void renderExtensionTunnels(Matrix4f modelView) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        
        // During portal rendering the tunnels are looked up in the destination dimension of the
        // portal being rendered.
        ResourceKey<Level> dimension = PortalRendering.isRendering()
            ? PortalRendering.getRenderingPortal().getDestDim()
            : client.level.dimension();
        List<Portal> portals = PortalPhysics.getClientTunnelPortals(dimension);
        if (portals.isEmpty()) {
            return;
        }
        
        Vec3 camera = CHelper.getCurrentCameraPos();
        // Render distance in chunks times 16 gives blocks.
        double renderDistance = client.options.getEffectiveRenderDistance() * 16.0;
        // Passed on to select the pipeline whose stencil test uses this value.
        int stencilValue = PortalRendering.getPortalLayer();
        
        for (Portal portal : portals) {
            // The tunnel depth is added as slack because the wall reaches that far past the
            // origin. With 12 chunks (192 blocks) and depth 10, portals whose origin is more than
            // 202 away are skipped.
            if (portal.getOriginPos().distanceTo(camera) > renderDistance + portal.getVisualTunnelDepth()) {
                continue;
            }
            // Unlike render, the extrusion here goes along the normal, by the visual tunnel depth.
            drawTunnel(
                portal, portal.getNormal().scale(portal.getVisualTunnelDepth()),
                camera, modelView, stencilValue
            );
        }
    }
    
    // the four corners, and the inward direction of the wall face starting at each corner
    private static void drawTunnel(
        Portal portal, Vec3 extrusion, Vec3 camera, Matrix4f modelView, int stencilValue
    ) {
        // The texture is resolved first, so that no geometry is built when its view cannot be
        // obtained.
        WallTexture wallTexture = resolveTexture(portal.getVisualTunnelBlock());
        GpuTextureView textureView = getTextureView(wallTexture.id());
        if (textureView == null) {
            return;
        }
        Level level = portal.level();
        
        Vec3 origin = portal.getOriginPos();
        Vec3 axisW = portal.getAxisW();
        Vec3 axisH = portal.getAxisH();
        Vec3 halfW = axisW.scale(portal.getWidth() / 2);
        Vec3 halfH = axisH.scale(portal.getHeight() / 2);
        
        // Corners go bottom-left, bottom-right, top-right, top-left in (W, H), so edge i runs from
        // corner[i] to corner[(i + 1) % 4].
        Vec3[] corner = {
            origin.subtract(halfW).subtract(halfH),
            origin.add(halfW).subtract(halfH),
            origin.add(halfW).add(halfH),
            origin.subtract(halfW).add(halfH),
        };
        // inward[i] points from edge i toward the portal centre: +H for the bottom edge, -W for
        // the right, -H for the top, +W for the left.
        Vec3[] inward = {
            axisH,
            axisW.scale(-1),
            axisH.scale(-1),
            axisW,
        };
        
        // All four faces go into one buffer, so the tunnel is submitted in a single draw.
        BufferBuilder builder = ImmediateDraw.begin(
            PrimitiveTopology.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR
        );
        
        for (int i = 0; i < 4; i++) {
            // Both ends shift by the same inward offset, keeping the edge parallel; the face then
            // spans the edge vector and the extrusion, with inward[i] as its normal.
            Vec3 start = corner[i].add(inward[i].scale(WALL_INSET));
            Vec3 end = corner[(i + 1) % 4].add(inward[i].scale(WALL_INSET));
            
            addWallFace(
                builder, level, camera, start, end.subtract(start), extrusion, inward[i],
                wallTexture.vMax()
            );
        }
        
        // build gives null when no vertices were added, for example when all four faces were
        // skipped as degenerate.
        MeshData mesh = builder.build();
        if (mesh == null) {
            return;
        }
        // Clip the wall against the active portal's clipping plane.
        if (PortalRendering.isRendering()) {
            FrontClipping.setupInnerClipping(
                PortalRendering.getActiveClippingPlane(), modelView, 0.0
            );
        } else {
            // Make sure no clipping is left from a previous draw.
            FrontClipping.disableClipping();
        }
        // Drawn with the portal view projection matrix held by RenderStates.
        drawMesh(
            mesh, textureView, modelView, RenderStates.getPortalViewProjectionMatrix(), stencilValue
        );
        // Clipping is switched off again only in the branch that switched it on, so it does not
        // carry into later draws.
        if (PortalRendering.isRendering()) {
            FrontClipping.disableClipping();
        }
    }
    
    /**
     * Emit a wall face into the builder as triangles, one quad per block cell.
     */
    private static void addWallFace(
        BufferBuilder builder, Level level, Vec3 camera,
        Vec3 corner, Vec3 u, Vec3 v, Vec3 normal, float vMax
    ) {
        // Rejects faces whose edge or extrusion is shorter than 1e-4, as the squared length is
        // compared with 1e-8.
        if (u.lengthSqr() < 1e-8 || v.lengthSqr() < 1e-8) {
            return;
        }
        float faceFactor = faceShade(normal);
        
        Direction.Axis normalAxis = alignedAxis(normal);
        Direction.Axis uAxis = alignedAxis(u);
        Direction.Axis vAxis = alignedAxis(v);
        // The grid path needs all three vectors axis-aligned and on three different axes; a tilted
        // normal or edge goes to the tiled path.
        if (normalAxis != null && uAxis != null && vAxis != null
            && normalAxis != uAxis && normalAxis != vAxis && uAxis != vAxis) {
            // a wall that runs straight along the block grid,
            // so each tile can take the texture of that block face
            addGridAlignedFace(builder, level, camera, corner, u, v, normal, normalAxis, uAxis, vAxis, vMax, faceFactor);
        } else {
            // a slanted portal, tile it approximately
            addTiledFace(builder, level, camera, corner, u, v, normal, vMax, faceFactor);
        }
    }
    
    // null when the vector is not (almost) along one of the axes
    @Nullable
    private static Direction.Axis alignedAxis(Vec3 vec) {
        // A vector counts as aligned only when one component makes up more than 0.9999 of its
        // length. (1, 0.01, 0) gives about 0.99995 and maps to X, while (1, 0.02, 0) gives about
        // 0.9998 and yields null.
        double length = vec.length();
        if (length < 1e-8) {
            return null;
        }
        if (Math.abs(vec.x) / length > 0.9999) {
            return Direction.Axis.X;
        }
        if (Math.abs(vec.y) / length > 0.9999) {
            return Direction.Axis.Y;
        }
        if (Math.abs(vec.z) / length > 0.9999) {
            return Direction.Axis.Z;
        }
        return null;
    }
    
    /**
     * The wall runs along the block grid: iterate the integer cells of the two planar axes,
     * and put the side texture of the block the cell faces.
     */
    private static void addGridAlignedFace(
        BufferBuilder builder, Level level, Vec3 camera,
        Vec3 corner, Vec3 u, Vec3 v, Vec3 normal,
        Direction.Axis normalAxis, Direction.Axis uAxis, Direction.Axis vAxis, float vMax, float faceFactor
    ) {
        // Bounds come from the two opposite corners, so the loops run low to high whatever the
        // signs of u and v.
        Vec3 corner2 = corner.add(u).add(v);
        double uMin = Math.min(corner.get(uAxis), corner2.get(uAxis));
        double uMax = Math.max(corner.get(uAxis), corner2.get(uAxis));
        double vMin = Math.min(corner.get(vAxis), corner2.get(vAxis));
        double vMax2 = Math.max(corner.get(vAxis), corner2.get(vAxis));
        // The normal-axis coordinate is the same for the whole face, because u and v lie on the
        // other two axes.
        double normalCoord = corner.get(normalAxis);
        // the side of the block the wall cell faces
        Direction facing = switch (normalAxis) {
            case X -> normal.x > 0 ? Direction.EAST : Direction.WEST;
            case Y -> normal.y > 0 ? Direction.UP : Direction.DOWN;
            case Z -> normal.z > 0 ? Direction.SOUTH : Direction.NORTH;
        };
        
        int tiles = 0;
        // Each step ends at the next integer or at the upper bound. With uMin 0.002 and uMax 2.998
        // the columns are 0.002 to 1, 1 to 2 and 2 to 2.998. The 1e-6 nudge stops a start just
        // below an integer from making a sliver step.
        for (double a0 = uMin; a0 < uMax - 1e-6; ) {
            double a1 = Math.min(uMax, Math.floor(a0 + 1e-6) + 1);
            for (double b0 = vMin; b0 < vMax2 - 1e-6; ) {
                double b1 = Math.min(vMax2, Math.floor(b0 + 1e-6) + 1);
                // The counter covers the whole face, and passing the limit returns from the
                // method, not only from the inner loop.
                tiles++;
                if (tiles > MAX_TILES_PER_WALL) {
                    return;
                }
                
                Vec3 p00 = withAxes(normalCoord, normalAxis, a0, uAxis, b0, vAxis);
                Vec3 p10 = withAxes(normalCoord, normalAxis, a1, uAxis, b0, vAxis);
                Vec3 p11 = withAxes(normalCoord, normalAxis, a1, uAxis, b1, vAxis);
                Vec3 p01 = withAxes(normalCoord, normalAxis, a0, uAxis, b1, vAxis);
                // The block cell containing the tile centre; corners are made relative to it, so
                // their local coordinates fall in [0,1].
                Vec3 cell = new Vec3(
                    Math.floor(p00.add(p11).scale(0.5).x),
                    Math.floor(p00.add(p11).scale(0.5).y),
                    Math.floor(p00.add(p11).scale(0.5).z)
                );
                // Light is sampled half a block from the tile centre along the face normal, on the
                // inward side of the wall.
                float color = faceFactor * lightAt(level, p00.add(p11).scale(0.5).add(normal.scale(0.5)));
                
                Vec3[] quad = {p00, p10, p11, p01};
                float[][] uv = new float[4][];
                for (int k = 0; k < 4; k++) {
                    uv[k] = blockFaceUv(facing, quad[k].subtract(cell), vMax);
                }
                emitQuad(builder, camera, quad, uv, color);
                // Advancing to b1 and a1 keeps adjacent tiles sharing exact edges.
                b0 = b1;
            }
            a0 = a1;
        }
    }
    
    /**
     * Each coordinate is set by the switch for its axis, so the three axes must be distinct, as
     * addWallFace checks. A repeated axis would be overwritten and leave another coordinate at 0.
     */
    private static Vec3 withAxes(double normalCoord, Direction.Axis normalAxis, double a, Direction.Axis aAxis, double b, Direction.Axis bAxis) {
        double x = 0, y = 0, z = 0;
        switch (normalAxis) { case X -> x = normalCoord; case Y -> y = normalCoord; case Z -> z = normalCoord; }
        switch (aAxis) { case X -> x = a; case Y -> y = a; case Z -> z = a; }
        switch (bAxis) { case X -> x = b; case Y -> y = b; case Z -> z = b; }
        return new Vec3(x, y, z);
    }
    
    // uv of a point inside the cell `local` (local in [0,1]^3) on the given tile side,
    // following Minecraft's block face uv mapping.
    private static float[] blockFaceUv(Direction facing, Vec3 local, float vMax) {
        // Clamping keeps floating error at cell borders from pushing uv slightly outside the tile.
        double lx = clamp01(local.x), ly = clamp01(local.y), lz = clamp01(local.z);
        double tu, tv;
        // For SOUTH, a local point (0.25, 0.75, z) maps to tu 0.25 and tv 0.25, so texture v grows
        // downward as y falls.
        switch (facing) {
            case UP -> { tu = lx; tv = lz; }
            case DOWN -> { tu = lx; tv = 1 - lz; }
            case NORTH -> { tu = 1 - lx; tv = 1 - ly; }
            case SOUTH -> { tu = lx; tv = 1 - ly; }
            case WEST -> { tu = lz; tv = 1 - ly; }
            default -> { tu = 1 - lz; tv = 1 - ly; }
        }
        // Scaling v by vMax keeps sampling inside the first frame: with vMax 0.25, tv 1 becomes
        // 0.25.
        return new float[]{(float) tu, (float) tv * vMax};
    }
    
    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
    
    /**
     * The generic path for slanted walls: tile the face along u and v so that
     * each tile spans at most one block.
     */
    private static void addTiledFace(
        BufferBuilder builder, Level level, Vec3 camera,
        Vec3 corner, Vec3 u, Vec3 v, Vec3 normal, float vMax, float faceFactor
    ) {
        // Both lengths are at least 1e-4 here, because addWallFace returned early on shorter
        // vectors, so the divisions below are defined.
        double uLen = u.length();
        double vLen = v.length();
        Vec3 uDir = u.scale(1 / uLen);
        Vec3 vDir = v.scale(1 / vLen);
        // Whichever of u and v climbs more steeply in world y is used as the texture's vertical
        // direction.
        boolean vIsUp = Math.abs(vDir.y) >= Math.abs(uDir.y);
        
        int tiles = 0;
        // Tiles are one unit long in the face's own coordinates from the corner, not aligned to
        // the block grid; a length of 2.5 gives spans 0 to 1, 1 to 2 and 2 to 2.5.
        for (double a0 = 0; a0 < uLen - 1e-6; ) {
            double a1 = Math.min(uLen, a0 + 1);
            for (double b0 = 0; b0 < vLen - 1e-6; ) {
                double b1 = Math.min(vLen, b0 + 1);
                
                tiles++;
                if (tiles > MAX_TILES_PER_WALL) {
                    return;
                }
                
                Vec3 p00 = corner.add(uDir.scale(a0)).add(vDir.scale(b0));
                Vec3 p10 = corner.add(uDir.scale(a1)).add(vDir.scale(b0));
                Vec3 p11 = corner.add(uDir.scale(a1)).add(vDir.scale(b1));
                Vec3 p01 = corner.add(uDir.scale(a0)).add(vDir.scale(b1));
                
                float color = faceFactor * lightAt(level, p00.add(p11).scale(0.5).add(normal.scale(0.5)));
                
                float[][] uv = new float[4][];
                // Partial tiles use their real fraction, so a half-length tile shows half the
                // texture instead of stretching it.
                double[][] local = {
                    {0, 0},
                    {a1 - a0, 0},
                    {a1 - a0, b1 - b0},
                    {0, b1 - b0},
                };
                for (int k = 0; k < 4; k++) {
                    double lu = local[k][0];
                    double lv = local[k][1];
                    if (vIsUp) {
                        // flip so the texture is not drawn upside down
                        double down = (vDir.y > 0) ? (1 - lv) : lv;
                        uv[k] = new float[]{(float) lu, (float) down * vMax};
                    }
                    else {
                        // When u is the steeper direction, u and v swap roles: v along the face
                        // becomes texture u, and u becomes texture v.
                        double down = (uDir.y > 0) ? (1 - lu) : lu;
                        uv[k] = new float[]{(float) lv, (float) down * vMax};
                    }
                }
                emitQuad(builder, camera, new Vec3[]{p00, p10, p11, p01}, uv, color);
                b0 = b1;
            }
            a0 = a1;
        }
    }
    
    // (corners in world space, uv per corner) -> two triangles, per-vertex texture + color
    private static void emitQuad(BufferBuilder builder, Vec3 camera, Vec3[] quad, float[][] uv, float color) {
        // Two triangles, 0-1-2 and 0-2-3, share the diagonal 0-2; the pipeline disables culling,
        // so the winding of slanted faces does not hide them.
        int[] order = {0, 1, 2, 0, 2, 3};
        for (int k : order) {
            // Positions are made relative to the camera before the cast to float, keeping
            // precision far from the world origin.
            Vec3 p = quad[k].subtract(camera);
            // The single grey value tints the texture by light and face shading, with full alpha.
            builder.addVertex((float) p.x, (float) p.y, (float) p.z)
                .setUv(uv[k][0], uv[k][1])
                .setColor(color, color, color, 1.0f);
        }
    }
    
    // per-face shading by the direction of the face normal
    private static float faceShade(Vec3 n) {
        // Weights each axis by the squared normal component: x 0.6, z 0.8 and y (3 + ny) / 4. So
        // (0,1,0) gives 1.0 and (0,-1,0) gives 0.5, while for unit normals the weights blend.
        double shade = n.x * n.x * 0.6 + n.y * n.y * ((3.0 + n.y) / 4.0) + n.z * n.z * 0.8;
        return (float) Math.min(1.0, shade);
    }
    
    // world-light level near the wall, as the maximum of block light and (day/night aware) sky light
    private static float lightAt(Level level, Vec3 pos) {
        BlockPos blockPos = BlockPos.containing(pos);
        int blockLight = level.getBrightness(LightLayer.BLOCK, blockPos);
        // Sky light is reduced by the level's sky darkening, and the next line floors the result
        // at 0.
        int skyLight = level.getBrightness(LightLayer.SKY, blockPos) - level.getSkyDarken();
        int light = Math.max(blockLight, Math.max(0, skyLight));
        
        float lightFraction = light / 15.0f;
        // A curve that keeps low light dark: light 15 gives 1, and light 7.5 would give 0.5 / 2.5
        // = 0.2.
        float brightness = lightFraction / (4.0f - 3.0f * lightFraction);
        double gamma = Minecraft.getInstance().options.gamma().get();
        // The gamma option, clamped to [0,1], blends toward 1 - (1 - b)^4. With b 0.2 and gamma 1
        // the result is about 0.59.
        float boosted = 1.0f - (float) Math.pow(1.0f - brightness, 4);
        brightness += (boosted - brightness) * (float) Math.max(0.0, Math.min(1.0, gamma));
        // never completely black
        return Math.max(0.05f, brightness);
    }
    
    /*
     * Cached by stencil value; the wall texture is bound per draw.
     */
    private static final Map<Integer, RenderPipeline> PIPELINES = new HashMap<>();
    /**
     * Created on the first drawMesh call and reused by all later draws.
     */
    @Nullable
    private static ProjectionMatrixBuffer projectionMatrixBuffer;
    
    /**
     * Each stencil value gets its own pipeline, with the value in its location name; it holds
     * three bind group layouts: matrices, the wall sampler and the clipping uniform.
     */
    private static RenderPipeline getPipeline(int stencilValue) {
        return PIPELINES.computeIfAbsent(stencilValue, v ->
            RenderPipeline.builder()
                .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                .withLocation(Identifier.parse("immersive_portals:pipeline/tunnel_wall_" + v))
                .withVertexShader(Identifier.parse("immersive_portals:core/tunnel_wall"))
                .withFragmentShader(Identifier.parse("immersive_portals:core/tunnel_wall"))
                .withBindGroupLayout(BindGroupLayout.builder().withSampler("WallSampler").build())
                .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("IPortalClipping", UniformType.UNIFORM_BUFFER).build())
                .withColorTargetState(ColorTargetState.DEFAULT)
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
                .withCull(false)
                .withStencilTest(MyRenderHelper.stencilKeepEqual(v))
                .build()
        );
    }
    
    private static void drawMesh(
        MeshData mesh, GpuTextureView texture,
        Matrix4f modelViewMatrix, Matrix4f projectionMatrix, int stencilValue
    ) {
        // Lazily created, so no buffer exists until a wall is actually drawn.
        if (projectionMatrixBuffer == null) {
            projectionMatrixBuffer = new ProjectionMatrixBuffer("immersive_portals_tunnel");
        }
        RenderPipeline pipeline = getPipeline(stencilValue);
        Minecraft client = Minecraft.getInstance();
        RenderTarget target = client.gameRenderer.mainRenderTarget();
        GpuBufferSlice projectionSlice = projectionMatrixBuffer.getBuffer(projectionMatrix);
        // The model-view matrix goes through the dynamic transforms with a white colour modulator
        // and identity texture matrix; projection is bound separately.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
            modelViewMatrix, new Vector4f(1, 1, 1, 1), new Vector3f(), new Matrix4f()
        );
        // The depth view is passed only when the main target has depth.
        ImmediateDraw.draw(
            mesh, pipeline, "tunnel walls",
            target.getColorTextureView(), target.useDepth ? target.getDepthTextureView() : null,
            renderPass -> {
                renderPass.setUniform("DynamicTransforms", dynamicTransforms);
                renderPass.setUniform("Projection", projectionSlice);
                // Nearest filtering with clamp to edge keeps pixel-sharp texels, and uv values at
                // exactly 0, 1 or vMax do not wrap to the opposite side.
                renderPass.bindTexture(
                    "WallSampler", texture,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST)
                );
            }
        );
    }
    
    // null when the texture cannot be loaded
    private static GpuTextureView getTextureView(Identifier id) {
        // Any runtime failure is logged and turned into null, which makes drawTunnel skip the
        // tunnel.
        try {
            return Minecraft.getInstance().getTextureManager().getTexture(id).getTextureView();
        }
        catch (RuntimeException e) {
            LOGGER.error("Cannot load tunnel wall texture {}", id, e);
            return null;
        }
    }
    
    // ------------------------------------------------------------------ //
    // tunnel block -> texture
    // ------------------------------------------------------------------ //
    
    // cached per block id
    private static synchronized WallTexture resolveTexture(String blockId) {
        // Synchronized because the cache is a plain HashMap. Fallback results are cached too, so
        // each block id is probed and warned about once.
        return TEXTURE_CACHE.computeIfAbsent(blockId, TunnelWallRenderer::findTexture);
    }
    
    private static WallTexture findTexture(String blockId) {
        Identifier block;
        try {
            block = Identifier.parse(blockId);
        }
        catch (RuntimeException e) {
            // Ids that fail to parse fall back to obsidian without a warning.
            return new WallTexture(FALLBACK_TEXTURE, 1f);
        }
        
        String ns = block.getNamespace();
        String path = block.getPath();
        List<String> candidates;
        // These two blocks map to the end portal entity texture, under the minecraft namespace.
        if (ns.equals("minecraft") && (path.equals("end_portal") || path.equals("end_gateway"))) {
            candidates = List.of("textures/entity/end_portal.png");
        }
        else {
            // Probed in order under the block's own namespace, and the first existing one wins:
            // for "minecraft:furnace", furnace.png is tried before furnace_side.png.
            candidates = List.of(
                "textures/block/" + path + ".png",
                "textures/block/" + path + "_side.png",
                "textures/block/" + path + "_front.png",
                "textures/block/" + path + "_still.png",
                "textures/block/" + path + "_top.png",
                "textures/block/" + path + "_0.png"
            );
        }
        for (String candidate : candidates) {
            Identifier id = Identifier.fromNamespaceAndPath(ns, candidate);
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
            if (resource.isPresent()) {
                // The v range is read from the file that was found, so animated sheets are sampled
                // only in their top frame.
                return new WallTexture(id, readFirstFrameV(resource.get()));
            }
        }
        
        LOGGER.warn("No texture found for tunnel block {}, using obsidian", blockId);
        return new WallTexture(FALLBACK_TEXTURE, 1f);
    }
    
    // animated textures are stacked frames; assuming square frames, the first frame's
    // fraction of the file height is the uv range to sample.
    private static float readFirstFrameV(Resource resource) {
        try (InputStream stream = resource.open()) {
            // the fixed-size PNG IHDR chunk: signature(8) length(4) "IHDR"(4) width(4) height(4)
            byte[] header = stream.readNBytes(24);
            if (header.length < 24) {
                return 1f;
            }
            // Width and height are big-endian ints at offsets 16 and 20. A 16 by 64 sheet gives
            // 0.25; square or wider images, and zero or negative widths, give 1.
            int width = readInt(header, 16);
            int height = readInt(header, 20);
            if (width <= 0 || height <= width) {
                return 1f;
            }
            return (float) width / height;
        }
        catch (Exception e) {
            // Any read failure falls back to the full v range instead of failing the lookup.
            LOGGER.warn("Cannot read texture size", e);
            return 1f;
        }
    }
    
    /**
     * Combines four bytes big-endian, masking each to 0..255 so sign extension does not spill into
     * higher bits.
     */
    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16
            | (bytes[offset + 2] & 0xff) << 8 | (bytes[offset + 3] & 0xff);
    }
}
