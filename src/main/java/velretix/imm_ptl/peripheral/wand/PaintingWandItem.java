/*
 * Lets a player link two paintings with a pair of invisible, non-interactable portals, one each
 * way, all handled on the server. A use-entity callback passes painting clicks through a
 * one-per-tick filter to onClickPainting, which selects a painting, links it to the stored
 * selection, or unlinks on sneak. Static maps hold each player's selection and last click tick.
 * loadedPortals tracks painting portals through entity load and unload events, and every 10
 * overworld ticks each tracked portal is checked; a pair whose paintings are gone or moved is
 * removed. Each portal tag holds the two painting UUIDs, used both to find a painting's portals
 * and to validate them.
 */
package velretix.imm_ptl.peripheral.wand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.McHelper;
import velretix.imm_ptl.core.portal.PocketTunnels;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalManipulation;

/**
 * Right-clicking a painting with this selects it. Right-clicking a second painting while the
 * selected one still exists creates two invisible portals (one each way) between the two
 * paintings. Shift-clicking a painting removes its portals; shift-using the wand clears the
 * selection.
 */
public class PaintingWandItem extends Item {

    /**
     * Compared against the held item in onUseEntity; while this is unset, no painting click is
     * handled as a wand click.
     */
    public static PaintingWandItem instance;

    /**
     * Full tag is this prefix, then the UUID of the painting at the portal's origin, "/", then the
     * UUID of the painting at its destination.
     */
    private static final String TAG_PREFIX = "immersive_portals:painting_portal/";

    // distance of the portal plane from the painting's bounding box center, along its facing
    private static final double PORTAL_OFFSET = 0.04625;

    /**
     * The dimension is stored with the UUID so getPainting can look the painting up in the level
     * where it was picked, even after the player changes dimension.
     */
    private record Selection(ResourceKey<Level> dimension, UUID painting) {
    }

    // transient state (selections, portal tracking), never saved, cleared when the server stops
    private static final Map<UUID, Selection> selections = new HashMap<>();
    /**
     * Game time of each player's last handled painting click; entries are only dropped when the
     * server stops.
     */
    private static final Map<UUID, Long> lastClickTime = new HashMap<>();
    /**
     * Only portals whose tag has the painting prefix at load time; removePortalsOf and the
     * periodic check scan just this set, so they never touch painting portals that are not loaded.
     */
    private static final Set<Portal> loadedPortals = new HashSet<>();

    /**
     * A wand stack holds a single item.
     */
    public PaintingWandItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Registers every server-side hook; without this call, clicks, portal tracking, validation and
     * cleanup never run.
     */
    public static void init() {
        UseEntityCallback.EVENT.register(PaintingWandItem::onUseEntity);

        // keep track of loaded painting portals for periodic validation
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof Portal portal && isPaintingPortal(portal)) {
                loadedPortals.add(portal);
            }
        });
        // Every unloaded portal leaves the set. A painting removed for a reason that destroys it
        // drops its portals at once, while a painting only unloaded with its chunk keeps them.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof Portal portal) {
                loadedPortals.remove(portal);
            }
            else if (entity instanceof Painting painting &&
                painting.getRemovalReason() != null && painting.getRemovalReason().shouldDestroy()
            ) {
                removePortalsOf(painting.getUUID());
            }
        });
        // The list copy is needed because checkPortal and removePortalsOf remove from
        // loadedPortals while the loop runs.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.overworld().getGameTime() % 10 == 0) {
                for (Portal portal : List.copyOf(loadedPortals)) {
                    checkPortal(server, portal);
                }
            }
        });
        // The maps hold UUIDs and entities of the stopped server and must not carry over to the
        // next one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            selections.clear();
            lastClickTime.clear();
            loadedPortals.clear();
        });
    }

    /**
     * Sneak-using clears the selection and claims the use on both sides; the message is sent only
     * on the server and only if a selection existed. Without sneaking, the use passes on.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) {
            if (player instanceof ServerPlayer serverPlayer
                && selections.remove(player.getUUID()) != null
            ) {
                message(serverPlayer, Component.translatable("imm_ptl.painting_wand.cleared"));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, TooltipDisplay display,
        Consumer<Component> tooltip, TooltipFlag flag
    ) {
        tooltip.accept(Component.translatable("imm_ptl.painting_wand.desc_1").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("imm_ptl.painting_wand.desc_2").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("imm_ptl.painting_wand.desc_3").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Returns SUCCESS for any wand use on a painting on either side, so the painting's own
     * interaction does not run, but acts only on the server. put returns the previous tick: a
     * click at tick 100 with no entry is handled, a second callback at tick 100 gets 100 back and
     * is ignored, and one at tick 101 is handled again.
     */
    private static InteractionResult onUseEntity(
        Player player, Level level, InteractionHand hand,
        Entity entity, @Nullable EntityHitResult hitResult
    ) {
        if (!(entity instanceof Painting painting) ||
            player.getItemInHand(hand).getItem() != PaintingWandItem.instance
        ) {
            return InteractionResult.PASS;
        }
        // handle at most one click per player per game tick
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            Long last = lastClickTime.put(player.getUUID(), serverLevel.getGameTime());
            if (last == null || last != serverLevel.getGameTime()) {
                onClickPainting(serverPlayer, serverLevel, painting);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Sneak-clicking a painting clears the player's selection and removes every tracked portal
     * naming that painting, whether it was source or destination.
     */
    private static void onClickPainting(ServerPlayer player, ServerLevel level, Painting painting) {
        if (player.isShiftKeyDown()) {
            selections.remove(player.getUUID());
            if (removePortalsOf(painting.getUUID())) {
                effects(level, painting, false);
                message(player, Component.translatable("imm_ptl.painting_wand.unlinked"));
            }
            else {
                message(player, Component.translatable("imm_ptl.painting_wand.not_linked"));
            }
            return;
        }

        Selection selection = selections.get(player.getUUID());
        // first is null when nothing is selected or the selected painting is no longer loaded, or
        // it has been removed.
        Painting first = selection == null ? null : getPainting(level.getServer(), selection);
        if (first == null || first == painting) {
            // no selection yet, the selected painting is gone, or the same painting was
            // clicked again: become the new selection
            selections.put(player.getUUID(), new Selection(level.dimension(), painting.getUUID()));
            effects(level, painting, false);
            message(player, Component.translatable("imm_ptl.painting_wand.selected"));
            return;
        }

        // The selection is dropped before linking, so the next click starts a new pair; first may
        // be in another dimension, and the link then crosses dimensions.
        selections.remove(player.getUUID());
        link(first, painting);
        effects((ServerLevel) first.level(), first, true);
        effects(level, painting, true);
        message(player, Component.translatable("imm_ptl.painting_wand.linked"));
    }

    @Nullable
    private static Painting getPainting(MinecraftServer server, Selection selection) {
        ServerLevel level = server.getLevel(selection.dimension());
        if (level == null) {
            return null;
        }
        return level.getEntity(selection.painting()) instanceof Painting painting && !painting.isRemoved() ?
            painting : null;
    }

    /**
     * Each portal takes the smaller width and smaller height of the two variants, so a 4-by-3
     * painting linked to a 2-by-2 one gets 2-by-2 portals.
     */
    private static void link(Painting a, Painting b) {
        // re-linking replaces previous links, each painting involved only gets one portal pair
        removePortalsOf(a.getUUID());
        removePortalsOf(b.getUUID());

        double width = Math.min(a.getVariant().value().width(), b.getVariant().value().width());
        double height = Math.min(a.getVariant().value().height(), b.getVariant().value().height());
        Vec3 up = new Vec3(0, 1, 0);
        Portal portal = Portal.ENTITY_TYPE.create(a.level(), EntitySpawnReason.EVENT);
        // If creation fails, the old links of both paintings stay removed and nothing new is
        // spawned.
        if (portal == null) {
            return;
        }
        portal.setOriginPos(portalOrigin(a));
        // The width axis runs along a's wall and height along world up, so the portal covers the
        // painting's face.
        portal.setOrientationAndSize(portalAxisW(a.getDirection()), up, width, height);
        portal.setDestinationDimension(b.level().dimension());
        portal.setDestination(portalOrigin(b));
        // The other side is oriented from b's facing and world up, so the view through a lines up
        // with b's wall.
        portal.setOtherSideOrientation(PortalManipulation.getPortalOrientationQuaternion(
            portalAxisW(b.getDirection()), up
        ));
        // The tag puts a first because a is at this portal's origin; checkPortal reads index 0 at
        // the origin and index 1 at the destination.
        portal.portalTag = TAG_PREFIX + a.getUUID() + "/" + b.getUUID();
        portal.setIsVisible(false);
        portal.setInteractable(false);
        McHelper.spawnServerEntity(portal);

        // The reverse portal gets b-then-a in its tag, keeping the same origin-first order as the
        // forward one.
        Portal reverse = PortalManipulation.createReversePortal(portal, Portal.ENTITY_TYPE);
        reverse.portalTag = TAG_PREFIX + b.getUUID() + "/" + a.getUUID();
        reverse.setIsVisible(false);
        reverse.setInteractable(false);
        McHelper.spawnServerEntity(reverse);
    }

    /**
     * Shifts the bounding box center 0.04625 blocks out of the wall along the facing, keeping its
     * height; a painting facing north with center z 10.5 gets z 10.45375.
     */
    private static Vec3 portalOrigin(Painting painting) {
        Direction facing = painting.getDirection();
        return painting.getBoundingBox().getCenter().add(
            facing.getStepX() * PORTAL_OFFSET,
            0,
            facing.getStepZ() * PORTAL_OFFSET
        );
    }

    /**
     * Crossing world up with the facing gives a horizontal axis lying in the wall: north (0,0,-1)
     * gives (-1,0,0) and south (0,0,1) gives (1,0,0).
     */
    private static Vec3 portalAxisW(Direction facing) {
        return new Vec3(0, 1, 0).cross(new Vec3(facing.getStepX(), 0, facing.getStepZ()));
    }

    private static boolean isPaintingPortal(Portal portal) {
        return portal.portalTag != null && portal.portalTag.startsWith(TAG_PREFIX);
    }

    // returns null when the tag does not match the expected format
    private static UUID @Nullable [] getPaintings(Portal portal) {
        // Called only for tracked portals, whose tags start with the prefix; "prefix + X/Y" splits
        // into X and Y, and any other number of parts gives null.
        String[] parts = portal.portalTag.substring(TAG_PREFIX.length()).split("/");
        if (parts.length != 2) {
            return null;
        }
        try {
            // A part that is not a valid UUID throws IllegalArgumentException, which also yields
            // null.
            return new UUID[]{UUID.fromString(parts[0]), UUID.fromString(parts[1])};
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Matches the UUID anywhere in the tag, so both portals of a pair go whether the painting is
     * source or destination; returns whether any were removed.
     */
    private static boolean removePortalsOf(UUID painting) {
        String tag = painting.toString();
        boolean removed = false;
        for (Portal portal : List.copyOf(loadedPortals)) {
            if (!portal.isRemoved() && portal.portalTag.contains(tag)) {
                portal.remove(Entity.RemovalReason.KILLED);
                loadedPortals.remove(portal);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * A portal whose tag cannot be parsed is removed. A pair is valid when each painting is at its
     * own end; if the destination dimension no longer exists, or the portal leads into its pocket
     * tunnel, only the origin is checked.
     */
    private static void checkPortal(MinecraftServer server, Portal portal) {
        if (portal.isRemoved()) {
            loadedPortals.remove(portal);
            return;
        }
        UUID[] paintings = getPaintings(portal);
        if (paintings == null) {
            portal.remove(Entity.RemovalReason.KILLED);
            return;
        }
        ServerLevel destLevel = server.getLevel(portal.getDestDim());
        boolean valid = isPaintingThere(
            (ServerLevel) portal.level(), portal.getOriginPos(), paintings[0]
        ) && (destLevel == null || portal.getDestDim() == PocketTunnels.DIMENSION || isPaintingThere(
            destLevel, portal.getDestPos(), paintings[1]
        ));
        if (!valid) {
            // either painting is gone or moved, remove the whole pair
            removePortalsOf(paintings[0]);
            removePortalsOf(paintings[1]);
            // Covers the case where this portal was not matched by either UUID.
            if (!portal.isRemoved()) {
                portal.remove(Entity.RemovalReason.KILLED);
            }
        }
    }

    /**
     * Chunk coordinates come from flooring then shifting by 4: x -0.5 floors to -1 and gives chunk
     * -1, x 17.3 gives chunk 1. Chunks that are not loaded and ticking count as valid, so distant
     * paintings keep their links.
     */
    private static boolean isPaintingThere(ServerLevel level, Vec3 pos, UUID painting) {
        if (!level.areEntitiesActuallyLoadedAndTicking(new ChunkPos(
            (int) Math.floor(pos.x) >> 4, (int) Math.floor(pos.z) >> 4
        ))) {
            // painting may be unloaded, not removed
            return true;
        }
        Entity entity = level.getEntity(painting);
        // The origin lies 0.04625 blocks from the box center, well inside the box grown by 0.5,
        // while a painting moved elsewhere fails the test.
        return entity instanceof Painting &&
            !entity.isRemoved() &&
            // portal & painting are at the same locations when they are valid
            entity.getBoundingBox().inflate(0.5).contains(pos);
    }

    private static void message(ServerPlayer player, Component text) {
        // The true flag shows the text above the hotbar rather than in chat.
        player.sendSystemMessage(text, true);
    }

    /**
     * A link gives 40 reverse-portal particles and a frame-fill sound at pitch 1.0; a selection or
     * unlink gives 12 end-rod particles and a chime at pitch 1.4. Particles spread a third of the
     * box size on each axis, and the null player lets every nearby player hear the sound.
     */
    private static void effects(ServerLevel level, Painting painting, boolean linked) {
        AABB box = painting.getBoundingBox();
        Vec3 center = box.getCenter();
        level.sendParticles(
            linked ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.END_ROD,
            center.x, center.y, center.z,
            linked ? 40 : 12,
            box.getXsize() / 3, box.getYsize() / 3, box.getZsize() / 3,
            0.02
        );
        level.playSound(
            null, center.x, center.y, center.z,
            linked ? SoundEvents.END_PORTAL_FRAME_FILL : SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.PLAYERS, 1.0F, linked ? 1.0F : 1.4F
        );
    }
}
