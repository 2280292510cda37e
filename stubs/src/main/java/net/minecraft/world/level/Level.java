// Stand-in for the host game's level (host game): only the members this mod calls.
// Holds real state: entities by UUID, block states and light values by position, game time.
// A client mirror shares the State of its server level (the stand-in for network sync).
package net.minecraft.world.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Keeps all world data as plain maps in a State shared with any client mirror, so both sides see
 * changes at once; unlike the game there are no chunks, light engine or block updates.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    public static class State {
        public final Map<UUID, Entity> entities = new LinkedHashMap<>();
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final Map<LightLayer, Map<BlockPos, Integer>> light = new EnumMap<>(Map.of(LightLayer.SKY, new HashMap<>(), LightLayer.BLOCK, new HashMap<>()));
        public long gameTime;
    }

    protected final State state;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;

    public Level(ResourceKey<Level> dimension, boolean clientSide, State state) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.state = state;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * A new object each call, and only the nether and end keys lack sky light.
     */
    public DimensionType dimensionType() { return new DimensionType(dimension != NETHER && dimension != END); }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return state.gameTime; }
    public void setGameTime(long time) { state.gameTime = time; }
    // build height: blocks from y -64 up to 319
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    public MinecraftServer getServer() { return null; }
    public State getState() { return state; }

    // advances the game time and ticks every entity that is still present
    public void tick() {
        state.gameTime++;
        for (Entity e : new ArrayList<>(state.entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
    }

    public boolean addFreshEntity(Entity entity) {
        if (state.entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        state.entities.put(entity.getUUID(), entity);
        if (this instanceof ServerLevel serverLevel) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, serverLevel);
        return true;
    }

    // called by Entity.remove
    public void removeEntity(Entity entity) {
        if (state.entities.remove(entity.getUUID(), entity) && this instanceof ServerLevel serverLevel) {
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, serverLevel);
        }
    }

    public Entity getEntity(UUID id) { return state.entities.get(id); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(state.entities.values()); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    /**
     * Always true, unlike the game's per-chunk answer.
     */
    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) { return true; }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity e : state.entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) result.add(e);
        }
        return result;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) {
            if (filter.test(type.cast(e))) result.add(type.cast(e));
        }
        return result;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return state.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    /**
     * Flags are ignored and no updates follow; it returns true even outside build height or when
     * nothing changed, where the game returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState block, int flags) {
        if (block.isAir()) state.blocks.remove(pos.immutable());
        else state.blocks.put(pos.immutable(), block);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState block) { return setBlock(pos, block, 3); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    // unset positions are fully sky-lit (where the dimension has sky light) and dark for block light
    public int getBrightness(LightLayer layer, BlockPos pos) {
        Integer v = state.light.get(layer).get(pos);
        return v != null ? v : layer == LightLayer.SKY && dimensionType().hasSkyLight() ? 15 : 0;
    }
    /**
     * Plays nothing here.
     */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void setBrightness(LightLayer layer, BlockPos pos, int value) { state.light.get(layer).put(pos.immutable(), value); }
}
