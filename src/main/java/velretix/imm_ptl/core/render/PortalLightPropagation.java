/*
 * Computes light that reaches blocks through portals. A post-tick listener recomputes it every
 * fifth client tick. Portals near the player are collected, along with portals near each one's
 * destination. For each visible portal, light is sampled just past its far side and reduced by the
 * block it exits into. That light is flood-filled into a box in front of the portal, once for
 * block light and once for sky light. Each recompute publishes a fresh immutable per-dimension
 * snapshot that getPortalLight reads without locking, keeps the previous patches for diffing, and
 * marks the boxes of changed patches dirty for re-rendering.
 */
package velretix.imm_ptl.core.render;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.IPGlobal;
import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.event.IPEventBus;

/**
 * Portal-to-portal light propagation.
 *
 * For every visible portal, the light sampled just past the portal on the destination side is
 * attenuated by the block it exits into and flood-filled into the area in front of the portal.
 * The resulting light patches are recomputed every few client ticks and can be queried per
 * dimension, layer and position.
 */
public final class PortalLightPropagation {
    /**
     * Recomputes run when the tick counter hits a multiple of this, so at the usual 20 client
     * ticks per second that is four times a second.
     */
    private static final int UPDATE_INTERVAL_TICKS = 5;
    /**
     * Radius around the player in which portals are collected.
     */
    private static final double PLAYER_PORTAL_RANGE = 96;
    /**
     * Radius around each collected portal's destination in which portals are also collected.
     */
    private static final double DEST_PORTAL_RANGE = 16;
    /**
     * The cap applies to each nearby-portal query separately, not to the merged per-dimension map,
     * so a dimension reached by several portals can collect more than this.
     */
    private static final int MAX_PORTALS_PER_DIMENSION = 32;
    /**
     * Both the sampled source block and the emitting block lie this far from the surface along
     * their normals. A surface on a block boundary therefore lands three quarters of the way into
     * the adjacent block rather than on the edge.
     */
    private static final double PLANE_OFFSET = 0.75;
    /**
     * Serves both as the default for dimensions without patches and as the type token for toArray.
     */
    private static final LightPatch[] NO_PATCHES = new LightPatch[0];
    /**
     * The three arrays are read together by index d and give the six face-neighbour offsets.
     */
    private static final int[] DX = {1, -1, 0, 0, 0, 0};
    private static final int[] DY = {0, 0, 1, -1, 0, 0};
    private static final int[] DZ = {0, 0, 0, 0, 1, -1};

    /**
     * The whole map is replaced on each recompute and never mutated, and it is volatile, so a
     * reader on another thread sees either the old or the new map in full.
     */
    private static volatile Map<ResourceKey<Level>, LightPatch[]> readSnapshot = Map.of();
    /**
     * Only touched from tick, where it is the baseline for deciding which patch boxes to mark
     * dirty.
     */
    private static Map<ResourceKey<Level>, Map<UUID, LightPatch>> lastPatches = new HashMap<>();
    private static int tickCounter = 0;

    private PortalLightPropagation() {
    }

    /**
     * Nothing is computed until this has registered tick on the post-client-tick event.
     */
    public static void init() {
        IPEventBus.BUS.addListener(IPGlobal.PostClientTickEvent.class, e -> tick());
    }

    /**
     * Returns the highest portal-propagated light level of the layer at the position,
     * or 0 when no patch covers it.
     */
    public static int getPortalLight(ResourceKey<Level> dimension, LightLayer layer, BlockPos pos) {
        // The volatile field is read once, so the whole loop uses one consistent snapshot even if
        // tick publishes a new one meanwhile.
        LightPatch[] patches = readSnapshot.getOrDefault(dimension, NO_PATCHES);
        if (patches.length == 0) {
            return 0;
        }
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        int max = 0;
        // Overlapping patches combine by maximum, not by sum: patches giving 7 and 10 at a block
        // yield 10.
        for (LightPatch patch : patches) {
            int value = patch.get(layer, x, y, z);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private static void tick() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel playerLevel = client.level;
        // Leaving a world drops all patches, so a later world never sees stale light. The isEmpty
        // check avoids reallocating on every idle tick. No dirty marking happens here.
        if (playerLevel == null || client.player == null) {
            if (!lastPatches.isEmpty()) {
                lastPatches = new HashMap<>();
                readSnapshot = Map.of();
            }
            return;
        }

        tickCounter++;
        // With a counter of 5, 10, 15 and so on, the work below runs; on all other ticks it
        // returns early.
        if (tickCounter % UPDATE_INTERVAL_TICKS != 0) {
            return;
        }

        Map<ResourceKey<Level>, Map<UUID, Portal>> portalsByDim =
            collectPortals(playerLevel, client.player.position());

        Map<ResourceKey<Level>, Map<UUID, LightPatch>> newPatches = new HashMap<>();
        for (Map.Entry<ResourceKey<Level>, Map<UUID, Portal>> entry : portalsByDim.entrySet()) {
            // A dimension can be missing from the loader even though portals were collected for
            // it; its portals are then skipped.
            ClientLevel level = ClientWorldLoader.getOptionalWorld(entry.getKey());
            if (level == null) {
                continue;
            }
            Map<UUID, LightPatch> patches = new HashMap<>();
            for (Portal portal : entry.getValue().values()) {
                LightPatch patch = computePatch(level, portal);
                if (patch != null) {
                    patches.put(portal.getUUID(), patch);
                }
            }
            // Dimensions without any patch stay out of the snapshot, so lookups there fall back to
            // NO_PATCHES.
            if (!patches.isEmpty()) {
                newPatches.put(entry.getKey(), patches);
            }
        }

        // The previous map is kept for the diff before the field is overwritten.
        Map<ResourceKey<Level>, Map<UUID, LightPatch>> oldPatches = lastPatches;
        Map<ResourceKey<Level>, LightPatch[]> snapshot = new HashMap<>();
        newPatches.forEach((dim, patches) -> snapshot.put(dim, patches.values().toArray(NO_PATCHES)));
        // The snapshot is published before dirty marking, so re-rendering triggered by the marks
        // already reads the new values.
        readSnapshot = Map.copyOf(snapshot);
        lastPatches = newPatches;

        markChangedPatchesDirty(oldPatches, newPatches);
    }

    private static Map<ResourceKey<Level>, Map<UUID, Portal>> collectPortals(
        ClientLevel playerLevel, Vec3 playerPos
    ) {
        // Inner maps are keyed by UUID, so a portal found by both the player query and a
        // destination query is stored once; LinkedHashMap keeps encounter order.
        Map<ResourceKey<Level>, Map<UUID, Portal>> result = new HashMap<>();
        List<Portal> nearPlayer = IPMcHelper.getNearbyPortals(playerLevel, playerPos, PLAYER_PORTAL_RANGE)
            .limit(MAX_PORTALS_PER_DIMENSION)
            .toList();
        for (Portal portal : nearPlayer) {
            // The player-side portal is kept even when its destination is not loaded, though
            // computePatch will then return null for it.
            result.computeIfAbsent(playerLevel.dimension(), k -> new LinkedHashMap<>())
                .put(portal.getUUID(), portal);

            ClientLevel destLevel = ClientWorldLoader.getOptionalWorld(portal.getDestDim());
            if (destLevel == null) {
                continue;
            }
            // Portals near each destination are merged into that dimension's map, which is the
            // player's own map when the portal leads back into the same dimension.
            Map<UUID, Portal> destPortals = result.computeIfAbsent(destLevel.dimension(), k -> new LinkedHashMap<>());
            IPMcHelper.getNearbyPortals(destLevel, portal.getDestPos(), DEST_PORTAL_RANGE)
                .limit(MAX_PORTALS_PER_DIMENSION)
                .forEach(p -> destPortals.put(p.getUUID(), p));
        }
        return result;
    }

    private static @Nullable LightPatch computePatch(ClientLevel level, Portal portal) {
        if (!portal.isVisible()) {
            return null;
        }
        ClientLevel destLevel = ClientWorldLoader.getOptionalWorld(portal.getDestDim());
        if (destLevel == null) {
            return null;
        }
        double width = portal.getWidth();
        double height = portal.getHeight();
        // The negated comparisons also reject NaN sizes. Area is capped at 4096: a 64 by 64 portal
        // passes, while 65 by 64 does not.
        if (!(width > 0) || !(height > 0) || width * height > 16 * 256) {
            return null;
        }

        Vec3 origin = portal.getOriginPos();
        Vec3 axisW = portal.getAxisW();
        Vec3 axisH = portal.getAxisH();
        Vec3 normal = portal.getNormal();
        // direction pointing away from the portal on the destination side
        Vec3 destInward = portal.transformLocalVecNonScale(normal.scale(-1)).normalize();

        // One sample per started block along each axis: width 2.5 gives 3 columns, and width 0.3
        // still gives 1.
        int cellsW = Math.max(1, (int) Math.ceil(width));
        int cellsH = Math.max(1, (int) Math.ceil(height));
        // Sky light is judged for the portal's own level, where the light lands, not for the
        // destination.
        boolean targetHasSkyLight = level.dimensionType().hasSkyLight();

        List<BlockPos> seedPositions = new ArrayList<>();
        List<Integer> blockSeeds = new ArrayList<>();
        List<Integer> skySeeds = new ArrayList<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        for (int i = 0; i < cellsW; i++) {
            // Samples sit at cell centres clamped to the far edge. For width 2.5 the offsets are
            // 0.5, 1.5 and 2.5 (clamped), minus 1.25, which gives -0.75, 0.25 and 1.25 from the
            // centre.
            double localW = Math.min(i + 0.5, width) - width / 2;
            for (int j = 0; j < cellsH; j++) {
                double localH = Math.min(j + 0.5, height) - height / 2;
                Vec3 surfacePoint = origin.add(axisW.scale(localW)).add(axisH.scale(localH));

                // a portal looking into a near wall must not leak light
                BlockPos source = BlockPos.containing(
                    portal.transformPoint(surfacePoint).add(destInward.scale(PLANE_OFFSET))
                );
                if (destLevel.getBlockState(source).getLightDampening() >= 15) {
                    continue;
                }

                // The emitting block is on the portal's own side, offset along the normal, which
                // is the side the flood later fills.
                BlockPos emit = BlockPos.containing(surfacePoint.add(normal.scale(PLANE_OFFSET)));
                // crossing into the exit block costs at least one level, like a flood step
                int exitDampening = level.getBlockState(emit).getLightDampening();
                if (exitDampening >= 15) {
                    continue;
                }
                int crossingLoss = Math.max(1, exitDampening);
                // Example: block light 12 at the source with air at the exit (dampening 0) gives a
                // loss of 1 and a seed of 11.
                int arrivingBlock = destLevel.getBrightness(LightLayer.BLOCK, source) - crossingLoss;
                int arrivingSky = destLevel.getBrightness(LightLayer.SKY, source) - crossingLoss;
                if (!targetHasSkyLight) {
                    // with no sky brightness channel, sky-only light arrives as block light
                    arrivingBlock = Math.max(arrivingBlock, arrivingSky);
                    arrivingSky = 0;
                }
                // A sample carrying no light in either layer adds no seed and does not widen the
                // box.
                if (arrivingBlock <= 0 && arrivingSky <= 0) {
                    continue;
                }

                // The three lists are parallel: index k of each describes the same seed. Several
                // samples may map to the same block.
                seedPositions.add(emit);
                blockSeeds.add(Math.max(0, arrivingBlock));
                skySeeds.add(Math.max(0, arrivingSky));

                minX = Math.min(minX, emit.getX());
                minY = Math.min(minY, emit.getY());
                minZ = Math.min(minZ, emit.getZ());
                maxX = Math.max(maxX, emit.getX());
                maxY = Math.max(maxY, emit.getY());
                maxZ = Math.max(maxZ, emit.getZ());
            }
        }

        if (seedPositions.isEmpty()) {
            return null;
        }

        // seeds are below 15 and lose at least one level per block, so the flood stays within this margin
        int reach = 14;
        minX -= reach;
        minY -= reach;
        minZ -= reach;
        maxX += reach;
        maxY += reach;
        maxZ += reach;

        // A single seed gives a 29 by 29 by 29 box: 14 blocks each way plus the seed itself.
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;

        // Each layer is flooded independently over the same box, and a layer with no positive seed
        // comes back null.
        byte[] blockData = flood(level, origin, normal, seedPositions, blockSeeds,
            minX, minY, minZ, sizeX, sizeY, sizeZ);
        byte[] skyData = flood(level, origin, normal, seedPositions, skySeeds,
            minX, minY, minZ, sizeX, sizeY, sizeZ);
        if (blockData == null && skyData == null) {
            return null;
        }

        // The box is stored even when only one layer has data; the other array stays null and
        // reads as 0.
        return new LightPatch(minX, minY, minZ, sizeX, sizeY, sizeZ, blockData, skyData);
    }

    /**
     * Flood-fills light from the given seeds through the patch box, losing at least one level
     * per block. Positions on the portal's near side are skipped. Returns null when no seed
     * carries any light.
     */
    private static byte @Nullable [] flood(
        ClientLevel level, Vec3 origin, Vec3 normal,
        List<BlockPos> seedPositions, List<Integer> seedValues,
        int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ
    ) {
        // Allocated only once a seed carries light, so a layer that is all zero costs no array and
        // returns null.
        byte[] data = null;
        IntArrayFIFOQueue queue = new IntArrayFIFOQueue();

        for (int s = 0; s < seedPositions.size(); s++) {
            int value = seedValues.get(s);
            if (value <= 0) {
                continue;
            }
            if (data == null) {
                data = new byte[sizeX * sizeY * sizeZ];
            }
            BlockPos pos = seedPositions.get(s);
            int idx = index(pos.getX() - minX, pos.getY() - minY, pos.getZ() - minZ, sizeY, sizeZ);
            // Where several seeds share a block, the strongest wins and that block is enqueued
            // only once for it.
            if (value > data[idx]) {
                data[idx] = (byte) value;
                queue.enqueue(idx);
            }
        }

        if (data == null) {
            return null;
        }

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int layerSize = sizeY * sizeZ;
        while (!queue.isEmpty()) {
            int idx = queue.dequeueInt();
            // Stored values never exceed 14, so reading the signed byte gives the value back
            // unchanged.
            int value = data[idx];
            if (value <= 1) {
                // light of 1 cannot propagate any further
                continue;
            }
            // Inverts index(): x is the slowest coordinate, then y, then z.
            int lx = idx / layerSize;
            int rem = idx % layerSize;
            int ly = rem / sizeZ;
            int lz = rem % sizeZ;

            for (int d = 0; d < 6; d++) {
                int nx = lx + DX[d];
                int ny = ly + DY[d];
                int nz = lz + DZ[d];
                if (nx < 0 || ny < 0 || nz < 0 || nx >= sizeX || ny >= sizeY || nz >= sizeZ) {
                    continue;
                }
                int wx = minX + nx;
                int wy = minY + ny;
                int wz = minZ + nz;
                // no transmission into the space on the near side of the portal
                double side = (wx + 0.5 - origin.x) * normal.x
                    + (wy + 0.5 - origin.y) * normal.y
                    + (wz + 0.5 - origin.z) * normal.z;
                if (side <= 0.01) {
                    continue;
                }
                mutable.set(wx, wy, wz);
                // The neighbour's own dampening is charged on entry: 10 entering a block with
                // dampening 3 becomes 7. A block with dampening 15 never gets a positive value.
                int next = value - Math.max(1, level.getBlockState(mutable).getLightDampening());
                int nidx = index(nx, ny, nz, sizeY, sizeZ);
                // A cell is enqueued again only when its value rises, and values are bounded, so
                // the fill terminates.
                if (next > data[nidx]) {
                    data[nidx] = (byte) next;
                    queue.enqueue(nidx);
                }
            }
        }

        return data;
    }

    /**
     * Row-major layout with z varying fastest; LightPatch.get uses the same formula.
     */
    private static int index(int x, int y, int z, int sizeY, int sizeZ) {
        return (x * sizeY + y) * sizeZ + z;
    }

    /**
     * Marks the boxes of added, removed or changed patches dirty so they get re-rendered.
     */
    private static void markChangedPatchesDirty(
        Map<ResourceKey<Level>, Map<UUID, LightPatch>> oldPatches,
        Map<ResourceKey<Level>, Map<UUID, LightPatch>> newPatches
    ) {
        // The union of dimensions covers dimensions whose patches disappeared entirely as well as
        // new ones.
        Set<ResourceKey<Level>> dimensions = new HashSet<>(oldPatches.keySet());
        dimensions.addAll(newPatches.keySet());

        for (ResourceKey<Level> dimension : dimensions) {
            Map<UUID, LightPatch> oldMap = oldPatches.getOrDefault(dimension, Map.of());
            Map<UUID, LightPatch> newMap = newPatches.getOrDefault(dimension, Map.of());
            Set<UUID> ids = new HashSet<>(oldMap.keySet());
            ids.addAll(newMap.keySet());

            LevelExtractor renderer = null;
            for (UUID id : ids) {
                LightPatch oldPatch = oldMap.get(id);
                LightPatch newPatch = newMap.get(id);
                // Arrays are rebuilt on every recompute, so unchanged light must be detected by
                // content, not by identity.
                if (oldPatch != null && newPatch != null && oldPatch.sameAs(newPatch)) {
                    continue;
                }
                if (renderer == null) {
                    // The renderer is looked up once per dimension, and only when something in
                    // that dimension changed.
                    renderer = getRenderer(dimension);
                    if (renderer == null) {
                        // Without a renderer for the dimension, nothing there can be marked, so
                        // its remaining patches are skipped.
                        break;
                    }
                }
                // Both boxes are marked: light vanishing from the old area and appearing in the
                // new one each need a redraw.
                if (oldPatch != null) {
                    oldPatch.markDirty(renderer);
                }
                if (newPatch != null) {
                    newPatch.markDirty(renderer);
                }
            }
        }
    }

    private static @Nullable LevelExtractor getRenderer(ResourceKey<Level> dimension) {
        Minecraft client = Minecraft.getInstance();
        // The player's current dimension uses the main client's extractor; other dimensions are
        // looked up through the loader.
        if (client.level != null && client.level.dimension() == dimension) {
            return client.levelExtractor;
        }
        if (ClientWorldLoader.getOptionalWorld(dimension) == null) {
            return null;
        }
        return ClientWorldLoader.getLevelExtractor(dimension);
    }

    /**
     * A box of light values in world coordinates, with one optional byte array per layer, laid out
     * as in index().
     */
    private record LightPatch(
        int minX, int minY, int minZ,
        int sizeX, int sizeY, int sizeZ,
        byte @Nullable [] blockData,
        byte @Nullable [] skyData
    ) {
        int get(LightLayer layer, int x, int y, int z) {
            // Any layer other than BLOCK reads the sky array.
            byte[] data = layer == LightLayer.BLOCK ? blockData : skyData;
            if (data == null) {
                return 0;
            }
            int dx = x - minX;
            if (dx < 0 || dx >= sizeX) {
                return 0;
            }
            int dy = y - minY;
            if (dy < 0 || dy >= sizeY) {
                return 0;
            }
            int dz = z - minZ;
            if (dz < 0 || dz >= sizeZ) {
                return 0;
            }
            return data[(dx * sizeY + dy) * sizeZ + dz];
        }

        /**
         * Compares array contents, because a record's generated equals would compare the arrays by
         * reference.
         */
        boolean sameAs(LightPatch other) {
            return minX == other.minX && minY == other.minY && minZ == other.minZ
                && sizeX == other.sizeX && sizeY == other.sizeY && sizeZ == other.sizeZ
                && Arrays.equals(blockData, other.blockData)
                && Arrays.equals(skyData, other.skyData);
        }

        void markDirty(LevelExtractor renderer) {
            // The maximum corner is inclusive, hence the minus one on each size.
            renderer.setBlocksDirty(
                minX, minY, minZ,
                minX + sizeX - 1, minY + sizeY - 1, minZ + sizeZ - 1
            );
        }
    }
}
