/*
 * Builds and removes pocket tunnels. A portal's destination is moved into a dedicated dimension,
 * where a walled corridor of the requested length is built, and its other end is redirected to the
 * corridor's far end. The dimension is split into a 64 by 64 grid of 2048-block cells. Each tunnel
 * claims one cell by placing bedrock at y=1 under the cell centre. setTunnel is the public entry:
 * it removes any existing tunnel, resets the tunnel fields, and calls create for mode 2. Four
 * extra tagged portals are spawned and linked into clusters with bind, which remove undoes without
 * touching blocks.
 */
package velretix.imm_ptl.core.portal;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import velretix.imm_ptl.core.McHelper;

public class PocketTunnels {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Dimension holding the tunnel corridors.
    public static final ResourceKey<Level> DIMENSION =
        ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("immersive_portals", "tunnels"));

    /**
     * Enforced only in create, so setTunnel stores a longer length before create rejects it.
     */
    public static final int MAX_LENGTH = 1000;
    // Tag of the portals spawned for a tunnel.
    public static final String TUNNEL_PORTAL_TAG = "imm_ptl:pocket_tunnel";

    /**
     * With 64 cells per axis the grid covers x and z from 0 to 131072.
     */
    private static final int CELL = 2048;
    // Number of cells along each horizontal axis.
    private static final int GRID = 64;
    // Height of the tunnel entrance.
    private static final int CENTER_Y = 128;

    /**
     * Sets a portal's tunnel mode. An existing tunnel is removed first and a new one is
     * created if needed. For mode 2 the depth is rounded to the integer tunnel length,
     * for other modes it is the continuous visual depth.
     *
     * @return null if success, otherwise a message describing the error.
     */
    @Nullable
    public static Component setTunnel(Portal portal, int newMode, double newDepth) {
        if (portal.level().isClientSide()) {
            return Component.literal("Pocket tunnels can only be changed on the server");
        }
        // If removal fails, nothing has been changed yet and its error is returned as is.
        if (portal.hasPocketTunnel()) {
            Component error = remove(portal);
            if (error != null) {
                return error;
            }
        }
        // reset the tunnel fields before applying the new mode
        if (portal.getTunnelMode() == 0) {
            portal.setVisualTunnelDepth(0);
        }
        else {
            portal.setTunnelFieldsRaw(0, 0);
        }
        if (newMode == 2) {
            // The depth is rounded, so 3.6 gives a 4-block tunnel, and 0.4 gives 0, which leaves
            // mode 2 with no tunnel.
            int length = (int) Math.round(newDepth);
            portal.setTunnelFieldsRaw(2, length);
            if (length >= 1) {
                Component error = create(portal, length);
                if (error != null) {
                    // On failure the portal stays in mode 2 with length 0, so no corridor is
                    // recorded.
                    portal.setTunnelFieldsRaw(2, 0);
                    portal.reloadPortal();
                    return error;
                }
            }
            else {
                portal.reloadPortal();
            }
            return null;
        }
        // Modes other than 2 only store the mode and the continuous depth; no blocks or portals
        // are created.
        portal.setTunnelMode(newMode);
        portal.setVisualTunnelDepth(newDepth);
        portal.reloadPortal();
        return null;
    }

    @Nullable
    private static Component create(Portal portal, int length) {
        MinecraftServer server = portal.level().getServer();
        if (server == null) {
            return Component.literal("No server");
        }
        ServerLevel tunnelWorld = server.getLevel(DIMENSION);
        if (tunnelWorld == null) {
            return Component.translatable("imm_ptl.pocket.no_dimension");
        }
        // Portals whose origin or destination is the tunnel dimension are rejected.
        if (portal.getOriginDim() == DIMENSION || portal.getDestDim() == DIMENSION) {
            return Component.translatable("imm_ptl.pocket.inside_tunnel");
        }
        if (length > MAX_LENGTH) {
            return Component.translatable("imm_ptl.pocket.too_long", MAX_LENGTH);
        }
        // requires coordinate-aligned edges
        if (!isAxisAligned(portal.getAxisW()) || !isAxisAligned(portal.getAxisH())) {
            return Component.translatable("imm_ptl.pocket.not_aligned");
        }

        PortalExtension extension = PortalExtension.get(portal);
        Portal otherEnd = extension.reversePortal;
        // The other end must be loaded, because its destination is rewritten below.
        if (otherEnd == null || otherEnd.isRemoved()) {
            return Component.translatable("imm_ptl.pocket.other_end_not_loaded");
        }
        Portal flipped = extension.flippedPortal;
        Portal parallel = extension.parallelPortal;

        BlockState wall = resolveWallBlock(portal.getVisualTunnelBlock());

        // The UUID seeds the slot search, so the same portal tends to get the same cell again.
        int slot = findFreeSlot(tunnelWorld, portal.getUUID());
        if (slot < 0) {
            return Component.translatable("imm_ptl.pocket.no_space");
        }

        Vec3 origin = portal.getOriginPos();
        // Math.floor keeps the fraction in [0,1) for negative coordinates too: x = -3.75 floors to
        // -4 and gives 0.25.
        Vec3 fraction = new Vec3(
            origin.x - Math.floor(origin.x),
            origin.y - Math.floor(origin.y),
            origin.z - Math.floor(origin.z)
        );
        // For example, slot 65 gives column 1 and row 1, so the base is (3072, 128, 3072).
        BlockPos base = slotBase(slot);
        // origin face of the tunnel room, keeps the within-block fraction of the portal
        Vec3 entrance = Vec3.atLowerCornerOf(base).add(fraction);
        // exit face at the far end of the corridor
        Vec3 end = entrance.subtract(portal.getNormal().scale(length));

        AABB shell = getShellBox(portal, entrance, length);
        // The shell must keep two blocks clear of the dimension's lower and upper limits.
        if (shell.minY < tunnelWorld.getMinY() + 2 || shell.maxY > tunnelWorld.getMaxY() - 2) {
            return Component.translatable("imm_ptl.pocket.too_tall");
        }

        // The walls are placed before the slot is claimed; flag 2 sends the change to clients
        // without neighbour updates.
        buildCorridor(tunnelWorld, portal, entrance, length, wall);
        // marks the slot as used
        tunnelWorld.setBlock(markerPos(slot), Blocks.BEDROCK.defaultBlockState(), 2);

        // the other end now leads to the far end of the corridor
        otherEnd.setDestDim(DIMENSION);
        otherEnd.setDestination(end);

        // the entrance leads straight into the corridor without any transformation
        String block = portal.getVisualTunnelBlock();
        portal.setDestDim(DIMENSION);
        portal.setDestination(entrance);
        // Clearing rotation, scaling, stretch, shear, skew, physics factors and transition depth
        // makes the corridor a plain continuation of the portal.
        portal.setRotation(null);
        portal.setScaling(1.0);
        portal.setHeightStretch(1.0);
        portal.setShear(0.0);
        portal.setDepthSkew(0, 0, 1);
        portal.setPhysicsFactors(1, 1, 1);
        portal.setTransitionDepth(0);

        // The reverse of the entrance stands at the corridor start and leads back to this portal;
        // the reverse of the other end stands at the far end and leads out through it.
        Portal entranceBack = PortalManipulation.createReversePortal(portal, Portal.ENTITY_TYPE);
        Portal entranceBackFlipped = PortalManipulation.createFlippedPortal(entranceBack, Portal.ENTITY_TYPE);
        Portal exit = PortalManipulation.createReversePortal(otherEnd, Portal.ENTITY_TYPE);
        Portal exitFlipped = PortalManipulation.createFlippedPortal(exit, Portal.ENTITY_TYPE);

        for (Portal p : new Portal[]{entranceBack, entranceBackFlipped, exit, exitFlipped}) {
            // The tag lets remove delete only portals this class spawned.
            p.portalTag = TUNNEL_PORTAL_TAG;
            McHelper.spawnServerEntity(p);
        }

        // This portal is now paired with the corridor-start portal, and the other end with the
        // far-end portal, instead of with each other.
        bind(portal, flipped, entranceBack, entranceBackFlipped);
        bind(otherEnd, parallel, exit, exitFlipped);
        portal.setTunnelFieldsRaw(2, length);

        // keep the tunnel block from before the changes above
        portal.setVisualTunnelBlock(block);
        // The slot and the other end's UUID are stored so that remove can find the other end
        // later.
        portal.setPocketState(slot, otherEnd.getUUID());

        portal.reloadPortal();
        otherEnd.reloadPortal();

        LOGGER.info("Created pocket tunnel for {} in slot {}, length {}", portal, slot, length);
        return null;
    }

    /**
     * Removes the tunnel portals and binds the other end directly to this portal again.
     * The corridor blocks are kept.
     *
     * @return null if success, otherwise a message describing the error.
     */
    @Nullable
    private static Component remove(Portal portal) {
        MinecraftServer server = portal.level().getServer();
        if (server == null) {
            return Component.literal("No server");
        }
        // Every loaded level is searched by UUID; if the other end is not loaded, nothing is
        // changed.
        Portal otherEnd = findLoadedPortal(server, portal.getPocketOtherEndId());
        if (otherEnd == null) {
            return Component.translatable("imm_ptl.pocket.other_end_not_loaded");
        }
        PortalExtension extension = PortalExtension.get(portal);
        Portal flipped = extension.flippedPortal;
        // After create, bind has placed the corridor portals in the reverse and parallel links of
        // both ends, which are read back here.
        Portal entranceBack = extension.reversePortal;
        Portal entranceBackFlipped = extension.parallelPortal;
        PortalExtension otherExtension = PortalExtension.get(otherEnd);
        Portal parallel = otherExtension.flippedPortal;
        Portal exit = otherExtension.reversePortal;
        Portal exitFlipped = otherExtension.parallelPortal;

        // restore both ends' direct destinations, and this portal's rotation and scaling as the
        // inverse of the other end's, which create left untouched
        String block = portal.getVisualTunnelBlock();
        otherEnd.setDestDim(portal.getOriginDim());
        otherEnd.setDestination(portal.getOriginPos());
        portal.setDestDim(otherEnd.getOriginDim());
        portal.setDestination(otherEnd.getOriginPos());
        portal.setRotation(otherEnd.getRotation() == null ? null : otherEnd.getRotation().getConjugated());
        portal.setScaling(1 / otherEnd.getScaling());
        for (Portal p : new Portal[]{entranceBack, entranceBackFlipped, exit, exitFlipped}) {
            // Links may be null or stale, and only live portals carrying the tunnel tag are
            // killed.
            if (p != null && !p.isRemoved() && TUNNEL_PORTAL_TAG.equals(p.portalTag)) {
                p.remove(Entity.RemovalReason.KILLED);
            }
        }
        portal.clearPocketState();
        // This restores the pairing: the other end's reverse becomes this portal again, and its
        // flipped twin keeps the matching parallel link.
        bind(otherEnd, parallel, portal, flipped);
        otherEnd.reloadPortal();

        // keep the tunnel block from before clearing the pocket state
        portal.setVisualTunnelBlock(block);
        portal.reloadPortal();

        LOGGER.info("Removed pocket tunnel of {}", portal);
        return null;
    }

    @Nullable
    private static Portal findLoadedPortal(MinecraftServer server, @Nullable UUID id) {
        // A null id, or no live Portal with that UUID in any level, gives null; otherwise the
        // first match is returned.
        if (id == null) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof Portal p && !p.isRemoved()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Binds f1, its flipped portal f2, the reverse portal t1 and its flipped portal t2
     * into one cluster by setting the cluster fields of all four portals.
     */
    private static void bind(Portal f1, @Nullable Portal f2, Portal t1, @Nullable Portal t2) {
        // Within the cluster, each portal's flipped link is its own twin, its reverse link is its
        // partner on the other side, and its parallel link is that partner's twin. Object
        // references and UUIDs are set together. A null f2 or t2 leaves those links null, and no
        // extension is fetched for it.
        PortalExtension e1 = PortalExtension.get(f1);
        PortalExtension e2 = f2 == null ? null : PortalExtension.get(f2);
        PortalExtension e3 = PortalExtension.get(t1);
        PortalExtension e4 = t2 == null ? null : PortalExtension.get(t2);
        e1.bindCluster = true;
        e1.flippedPortal = f2;
        e1.flippedPortalId = f2 == null ? null : f2.getUUID();
        e1.reversePortal = t1;
        e1.reversePortalId = t1.getUUID();
        e1.parallelPortal = t2;
        e1.parallelPortalId = t2 == null ? null : t2.getUUID();
        e3.bindCluster = true;
        e3.flippedPortal = t2;
        e3.flippedPortalId = t2 == null ? null : t2.getUUID();
        e3.reversePortal = f1;
        e3.reversePortalId = f1.getUUID();
        e3.parallelPortal = f2;
        e3.parallelPortalId = f2 == null ? null : f2.getUUID();
        if (e2 != null) {
            e2.bindCluster = true;
            e2.flippedPortal = f1;
            e2.flippedPortalId = f1.getUUID();
            e2.reversePortal = t2;
            e2.reversePortalId = t2 == null ? null : t2.getUUID();
            e2.parallelPortal = t1;
            e2.parallelPortalId = t1.getUUID();
        }
        if (e4 != null) {
            e4.bindCluster = true;
            e4.flippedPortal = t1;
            e4.flippedPortalId = t1.getUUID();
            e4.reversePortal = f2;
            e4.reversePortalId = f2 == null ? null : f2.getUUID();
            e4.parallelPortal = f1;
            e4.parallelPortalId = f1.getUUID();
        }
    }

    /**
     * Whether the block is solid, excluding cobweb and bamboo sapling.
     */
    private static boolean blocksMotion(BlockState state) {
        return !state.is(Blocks.COBWEB) && !state.is(Blocks.BAMBOO_SAPLING)
            && state.isSolid();
    }

    private static BlockState resolveWallBlock(String blockId) {
        try {
            // An id that yields air or a non-solid block falls back to obsidian silently; only
            // exceptions, such as a malformed id, are logged.
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId)).defaultBlockState();
            if (!state.isAir() && blocksMotion(state)) {
                return state;
            }
        }
        catch (RuntimeException e) {
            LOGGER.warn("Invalid tunnel block {}", blockId);
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * Whether the block can be used as the tunnel wall, see {@link #resolveWallBlock}.
     */
    public static boolean isSolidWallBlock(String blockId) {
        try {
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId)).defaultBlockState();
            // Uses the same test as resolveWallBlock, but returns false instead of falling back.
            return !state.isAir() && blocksMotion(state);
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isAxisAligned(Vec3 v) {
        double m = Math.max(Math.abs(v.x), Math.max(Math.abs(v.y), Math.abs(v.z)));
        // The largest component must nearly equal the length: (0,0,1) passes, (0.6,0,0.8) fails
        // since 0.8 < 0.9999, and a zero vector fails.
        return m > 0.9999 * v.length();
    }

    private static int findFreeSlot(ServerLevel level, UUID id) {
        // Linear probing over 4096 slots, wrapping around, so a start of 4095 moves on to slot 0;
        // a slot is free while its marker is air, and -1 means every slot is taken.
        int count = GRID * GRID;
        int start = Math.floorMod(id.hashCode(), count);
        for (int i = 0; i < count; i++) {
            int slot = (start + i) % count;
            if (level.getBlockState(markerPos(slot)).isAir()) {
                return slot;
            }
        }
        return -1;
    }

    // Center of the slot's cell at entrance height.
    private static BlockPos slotBase(int slot) {
        // Column is slot % 64 and row is slot / 64, each placed at the centre of its cell.
        return new BlockPos(slot % GRID * CELL + CELL / 2, CENTER_Y, slot / GRID * CELL + CELL / 2);
    }

    private static BlockPos markerPos(int slot) {
        BlockPos base = slotBase(slot);
        return new BlockPos(base.getX(), 1, base.getZ());
    }

    private static AABB getShellBox(Portal portal, Vec3 entrance, int length) {
        // The half extents grow by one block for the wall thickness; a 2 by 3 portal gives offsets
        // of 2 and 2.5.
        Vec3 w = portal.getAxisW().scale(portal.getWidth() / 2 + 1);
        Vec3 h = portal.getAxisH().scale(portal.getHeight() / 2 + 1);
        Vec3 back = portal.getNormal().scale(-length);
        AABB box = new AABB(entrance.add(w).add(h), entrance.subtract(w).subtract(h));
        // The box at the entrance is swept back by the corridor length, and the union covers the
        // whole corridor.
        return box.minmax(box.move(back));
    }

    private static void buildCorridor(ServerLevel level, Portal portal, Vec3 entrance, int length, BlockState wall) {
        Vec3 axisW = portal.getAxisW();
        Vec3 axisH = portal.getAxisH();
        Vec3 normal = portal.getNormal();
        double halfW = portal.getWidth() / 2;
        double halfH = portal.getHeight() / 2;

        AABB shell = getShellBox(portal, entrance, length);
        // Flooring the minima and taking ceil minus one for the maxima covers every block that
        // overlaps the box.
        int minX = (int) Math.floor(shell.minX);
        int minY = (int) Math.floor(shell.minY);
        int minZ = (int) Math.floor(shell.minZ);
        int maxX = (int) Math.ceil(shell.maxX) - 1;
        int maxY = (int) Math.ceil(shell.maxY) - 1;
        int maxZ = (int) Math.ceil(shell.maxZ) - 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Each block is tested at its centre, projected onto the portal's axes.
                    Vec3 local = new Vec3(x + 0.5, y + 0.5, z + 0.5).subtract(entrance);
                    double lx = Math.abs(local.dot(axisW));
                    double ly = Math.abs(local.dot(axisH));
                    double lz = local.dot(normal);
                    // Only blocks strictly between the entrance plane and the far-end plane count,
                    // so both end faces stay open.
                    if (lz >= 0 || lz <= -length) {
                        continue;
                    }
                    boolean inside = lx < halfW && ly < halfH;
                    boolean inShell = lx < halfW + 1 && ly < halfH + 1;
                    // Only the one-block ring around the opening is filled; blocks inside the
                    // opening are left as they are.
                    if (inShell && !inside) {
                        pos.set(x, y, z);
                        level.setBlock(pos, wall, 2);
                    }
                }
            }
        }
    }
}
