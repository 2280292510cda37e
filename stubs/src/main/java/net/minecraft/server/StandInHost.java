// Stand-in for the host game (host game): the start of the one-process host that runs this mod.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.standin.StandInClassLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.io.*;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * One process holds the server and the client. Runs the entry points named in fabric.mod.json ("main", "client",
 * and "server" with --server), builds the server (overworld, nether, end, plus every data/<ns>/dimension/*.json on
 * the classpath of a loaded mod <ns>), one player (a ServerPlayer and a LocalPlayer with one UUID) and the client mirror of its level,
 * fires the command registration callbacks and the join event, then reads lines from stdin:
 * tick [n] | tp x y z [dim] | where | look yaw pitch | use | attack | key use|attack|shift down|up | use_entity uuid|nearest |
 * give item | setblock x y z block | light x y z value [sky] | spawn type x y z | spawn painting x y z facing [w h] |
 * tooltip | client_light x y z | frame | config [set n value | save] | /command | quit; any other line is sent as chat.
 * With Mod Menu among -Dstandin.mods it also takes the "modmenu" entry points; each client tick draws a frame.
 */
public class StandInHost {
    public static MinecraftServer server;
    public static ServerPlayer serverPlayer;
    public static final CommandDispatcher<FabricClientCommandSource> clientDispatcher = new CommandDispatcher<>();
    private static final Map<ResourceKey<Level>, ClientLevel> clientLevels = new HashMap<>();
    private static final Minecraft mc = Minecraft.getInstance();
    private static Vec3 syncedPos;
    private static float syncedYRot, syncedXRot;
    private static final List<ModMenuApi> modMenuEntries = new ArrayList<>();

    public static void main(String[] args) throws Throwable {
        if (!(StandInHost.class.getClassLoader() instanceof StandInClassLoader)) {
            StandInClassLoader.launch(StandInHost.class, args);
            return;
        }
        start(Arrays.asList(args).contains("--server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) run(line.trim());
            System.out.flush();
        }
        server.stopServer();
    }

    /** Runs one typed line as main does; an exception is printed, not thrown. */
    public static void run(String line) {
        try {
            handle(line);
        } catch (Exception e) {
            System.out.println("[error] " + e);
            e.printStackTrace();
        }
    }

    /** Runs the entry points and builds the server, the player and its client half (once per process). */
    public static synchronized void start(boolean dedicated) throws Exception {
        if (server != null) return;
        if (dedicated) FabricLoader.getInstance().environmentType = EnvType.SERVER;
        JsonObject entrypoints = readEntrypoints();
        runEntrypoints(entrypoints, "main", ModInitializer.class, ModInitializer::onInitialize);
        // The client entry points run here even with --server, unlike Fabric Loader, which runs
        // them only in a client environment.
        runEntrypoints(entrypoints, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        if (FabricLoader.getInstance().isModLoaded("the_sift")) mielon.thesift.TheSift.init();
        if (dedicated) runEntrypoints(entrypoints, "server", DedicatedServerModInitializer.class, DedicatedServerModInitializer::onInitializeServer);
        if (FabricLoader.getInstance().isModLoaded("modmenu")) runEntrypoints(entrypoints, "modmenu", ModMenuApi.class, modMenuEntries::add);

        server = new MinecraftServer();
        mc.singleplayerServer = server;
        loadDataDimensions();
        serverPlayer = new ServerPlayer(server, server.overworld(), "Player");
        serverPlayer.setPos(0.5, 64, 0.5);
        server.overworld().addFreshEntity(serverPlayer);
        server.getPlayerList().getPlayers().add(serverPlayer);
        mc.level = getClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, "Player", serverPlayer.getUUID());
        copy(serverPlayer, mc.player);
        markSynced();
        // The registry access argument is null here, whereas Fabric API passes a command build
        // context, so a mod that reads registries through it gets null.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), null,
            dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        // This also passes null where Fabric API passes a command build context to client command
        // callbacks.
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientDispatcher, null);
        // The packet sender is null here, unlike Fabric API's join event, which passes one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverPlayer.connection, null, server);
        System.out.println("[host] ready: levels " + server.levelKeys().stream().map(k -> k.identifier().toString()).toList());
    }

    /** The client mirror of a server level (made once per dimension); null if the server has no such level. */
    public static ClientLevel getClientLevel(ResourceKey<Level> dimension) {
        ServerLevel level = server.getLevel(dimension);
        return level == null ? null : clientLevels.computeIfAbsent(dimension, k -> new ClientLevel(level, mc.options.getEffectiveRenderDistance()));
    }

    private static void handle(String line) throws Exception {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "tp" -> {
                ServerLevel to = a.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(a[4]))) : null;
                if (to != null && to != serverPlayer.level()) {
                    serverPlayer.level().removeEntity(serverPlayer);
                    to.addFreshEntity(serverPlayer);
                    // a move into another level is no walk: the last position is where the player lands
                    serverPlayer.snapTo(num(a[1]), num(a[2]), num(a[3]), serverPlayer.getYRot(), serverPlayer.getXRot());
                }
                mc.player.setPos(num(a[1]), num(a[2]), num(a[3]));
                sync();
            }
            case "where" -> System.out.println("[host] " + serverPlayer.level().dimension().identifier() + " " + serverPlayer.position()
                + " yaw " + serverPlayer.getYRot() + " pitch " + serverPlayer.getXRot()
                + " gravity " + serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.GRAVITY)
                + " speed " + serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                + " jump " + serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH)
                + " scale " + serverPlayer.getScale());
            case "look" -> { mc.player.setYRot((float) num(a[1])); mc.player.setXRot((float) num(a[2])); sync(); }
            case "use" -> press(mc.options.keyUse, () -> {
                useItem(mc.player, mc.level);
                useItem(serverPlayer, serverPlayer.level());
            });
            case "attack" -> press(mc.options.keyAttack, () -> net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(mc, mc.player, 1));
            case "key" -> {
                boolean down = a[2].equals("down");
                (a[1].equals("use") ? mc.options.keyUse : a[1].equals("attack") ? mc.options.keyAttack : mc.options.keyShift).setDown(down);
                if (a[1].equals("shift")) {
                    mc.player.setShiftKeyDown(down);
                    serverPlayer.setShiftKeyDown(down);
                }
            }
            case "use_entity" -> {
                Entity target = findEntity(a[1]);
                if (target == null) { System.out.println("[host] no such entity: " + a[1]); return; }
                UseEntityCallback use = UseEntityCallback.EVENT.invoker();
                System.out.println("[host] used " + target.getUUID() + ": client " + use.interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target,
                    new EntityHitResult(target)) + ", server " + use.interact(serverPlayer, serverPlayer.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target)));
            }
            case "give" -> {
                Item item = lookup(BuiltInRegistries.ITEM, a[1]);
                if (item != null) for (Player p : List.of(mc.player, serverPlayer)) p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            }
            case "setblock" -> {
                Block block = lookup(BuiltInRegistries.BLOCK, a[4]);
                if (block != null) serverPlayer.level().setBlockAndUpdate(pos(a), block.defaultBlockState());
            }
            case "light" -> serverPlayer.level().setBrightness(a.length > 5 && a[5].equals("sky") ? LightLayer.SKY : LightLayer.BLOCK, pos(a), Integer.parseInt(a[4]));
            case "spawn" -> spawn(a);
            case "tooltip" -> mc.player.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL)
                .forEach(c -> System.out.println("[tooltip] " + c.getString()));
            case "client_light" -> {
                int light = LevelExtractor.getLightCoords(mc.level, pos(a));
                System.out.println("[host] client light at " + a[1] + " " + a[2] + " " + a[3] + ": block " + (light >> 4 & 15) + ", sky " + (light >> 20 & 15));
            }
            case "frame" -> {
                var drawn = mc.gameRenderer.renderBuffers().bufferSource().lastBatch();
                if (drawn.isEmpty()) System.out.println("[frame] nothing drawn");
                drawn.forEach((type, n) -> System.out.println("[frame] " + type.name() + ": " + n + " vertices"));
            }
            case "config" -> config(a);
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
                    serverPlayer.sendSystemMessage(net.minecraft.network.chat.Component.literal("<Player> " + line));
                }
            }
        }
    }

    /** One game tick: the server (levels, then END_SERVER_TICK), then the client (player, camera, END_CLIENT_TICK). */
    private static void tick() {
        server.tickServer();
        sync();
        mc.player.tick();
        mc.gameRenderer.mainCamera().setup(mc.player);
        mc.hitResult = mc.player.pick(5, 1, false);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        // the tick is also a frame: the world-render event fills the frame's buffers, which are then drawn
        MultiBufferSource.BufferSource buffers = mc.gameRenderer.renderBuffers().bufferSource();
        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(new WorldRenderContext(new PoseStack(), buffers));
        buffers.endBatch();
        sync();
    }

    /** "config" opens the config screens of the Mod Menu entries; "config set n value" sets the open screen's n-th entry; "config save" saves and closes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void config(String[] a) {
        if (a.length == 1) {
            if (modMenuEntries.isEmpty()) System.out.println("[host] no config screens: Mod Menu is not loaded");
            for (ModMenuApi api : modMenuEntries) {
                Screen screen = api.getModConfigScreenFactory().create(mc.screen);
                if (screen == null) System.out.println("[host] the config screen factory gave no screen");
                mc.setScreen(screen);
            }
        }
        if (!(mc.screen instanceof ConfigBuilder.ConfigScreen screen)) {
            if (a.length > 1) System.out.println("[host] no config screen is open");
            return;
        }
        if (a.length > 1 && a[1].equals("save")) {
            screen.saveAll();
            mc.setScreen(screen.getParent());
            System.out.println("[screen] saved");
            return;
        }
        if (a.length > 3) {
            AbstractConfigListEntry entry = screen.getCategories().stream().flatMap(c -> c.getEntries().stream()).toList().get(Integer.parseInt(a[2]) - 1);
            Object old = entry.getValue();
            try {
                entry.setValue(old instanceof Boolean ? (a[3].matches("true|false") ? Boolean.valueOf(a[3]) : null) : old instanceof Integer ? Integer.valueOf(a[3])
                    : old instanceof Enum<?> en ? Enum.valueOf((Class) en.getDeclaringClass(), a[3].toUpperCase(Locale.ROOT)) : null);
            } catch (IllegalArgumentException e) {
                System.out.println("[screen] refused " + a[3] + " for " + entry.getFieldName().getString());
            }
        }
        System.out.println("[screen] " + screen.getTitle().getString());
        int n = 0;
        for (var category : screen.getCategories()) {
            System.out.println("[screen] " + category.getCategoryKey().getString());
            for (AbstractConfigListEntry<?> entry : category.getEntries()) System.out.println("[screen]   " + ++n + " " + entry.getFieldName().getString() + ": " + entry.getValue());
        }
    }

    /** Holds the key down with one click queued, does the action, runs one tick, releases the key. */
    private static void press(net.minecraft.client.KeyMapping key, Runnable action) {
        key.setDown(true); key.click(); action.run(); tick(); key.setDown(false);
    }

    private static void useItem(Player player, Level level) {
        ItemStack stack = player.getMainHandItem();
        if (!stack.isEmpty()) stack.getItem().use(level, player, InteractionHand.MAIN_HAND);
    }

    /** "/..." goes to the client dispatcher when its first word is a client command, else to the server's. */
    private static void command(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        try {
            if (clientDispatcher.getRoot().getChild(command.split(" ", 2)[0]) != null) {
                clientDispatcher.execute(command, new FabricClientCommandSource(mc));
            } else {
                server.getCommands().getDispatcher().execute(command,
                    new CommandSourceStack(server, serverPlayer.level(), serverPlayer, Integer.getInteger("standin.permission", 4)));
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[error] " + e.getMessage());
        }
        sync();
    }

    private static void spawn(String[] a) {
        ServerLevel level = serverPlayer.level();
        Entity entity;
        if (a[1].equals("painting") || a[1].equals("minecraft:painting")) {
            PaintingVariant variant = new PaintingVariant(a.length > 7 ? Integer.parseInt(a[6]) : 1, a.length > 7 ? Integer.parseInt(a[7]) : 1,
                Identifier.withDefaultNamespace("kebab"));
            entity = new Painting(level, pos(a), Direction.valueOf(a[5].toUpperCase(Locale.ROOT)), Holder.direct(variant));
        } else {
            EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, a[1]);
            if (type == null) return;
            entity = type.create(level, EntitySpawnReason.COMMAND);
            entity.setPos(num(a[2]), num(a[3]), num(a[4]));
        }
        // a new entity's last position is where it stands
        entity.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        System.out.println("[host] spawned " + a[1] + " " + entity.getUUID());
    }

    private static Entity findEntity(String arg) {
        Stream<Entity> all = server.levelKeys().stream().flatMap(k -> server.getLevel(k).getState().entities.values().stream());
        if (!arg.equals("nearest")) return all.filter(e -> e.getUUID().toString().equals(arg)).findFirst().orElse(null);
        return all.filter(e -> e != serverPlayer && e.level() == serverPlayer.level())
            .min(Comparator.comparingDouble(serverPlayer::distanceToSqr)).orElse(null);
    }

    /**
     * Copies the player halves: the one that moved since the last sync wins; the client follows the server's level and
     * takes the server's attributes (scale included) with its eye kept, as a teleport through a scaling zone left it.
     */
    private static void sync() {
        LocalPlayer local = mc.player;
        boolean moved = !local.position().equals(syncedPos) || local.getYRot() != syncedYRot || local.getXRot() != syncedXRot;
        float eyeHeight = local.getEyeHeight();
        local.getAttributes().assignAllValues(serverPlayer.getAttributes());
        if (local.getEyeHeight() != eyeHeight) local.setPos(local.getX(), local.getY() + eyeHeight - local.getEyeHeight(), local.getZ());
        if (moved) {
            // the server half's last position is where it stood before this move
            serverPlayer.xo = serverPlayer.getX(); serverPlayer.yo = serverPlayer.getY(); serverPlayer.zo = serverPlayer.getZ();
            copy(local, serverPlayer);
        }
        else copy(serverPlayer, local);
        if (local.level().dimension() != serverPlayer.level().dimension()) {
            mc.level = getClientLevel(serverPlayer.level().dimension());
            local.setLevel(mc.level);
        }
        markSynced();
    }

    private static void markSynced() {
        syncedPos = mc.player.position(); syncedYRot = mc.player.getYRot(); syncedXRot = mc.player.getXRot();
    }

    private static void copy(Player from, Player to) {
        to.setPos(from.position()); to.setYRot(from.getYRot()); to.setXRot(from.getXRot()); to.setDeltaMovement(from.getDeltaMovement());
    }

    private static JsonObject readEntrypoints() throws Exception {
        // Only the first fabric.mod.json the class loader finds is read, whereas Fabric Loader
        // gathers the entry points from each loaded mod's own file.
        try (InputStream in = StandInHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                System.out.println("[host] no fabric.mod.json on the classpath: no entry points run");
                return new JsonObject();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        }
    }

    private static <T> void runEntrypoints(JsonObject entrypoints, String key, Class<T> type, Consumer<T> call) throws Exception {
        if (!entrypoints.has(key)) return;
        for (JsonElement e : entrypoints.getAsJsonArray(key)) {
            // Each value is taken as a class name and made with its no-argument constructor, and
            // any adapter key is ignored. Fabric Loader also takes Class::member references and
            // language adapters.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            call.accept(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
        }
    }

    /** Every data/<ns>/dimension/<path>.json on the classpath whose mod <ns> is loaded becomes a server level <ns>:<path>. */
    private static void loadDataDimensions() throws Exception {
        Enumeration<URL> urls = StandInHost.class.getClassLoader().getResources("data");
        while (urls.hasMoreElements()) {
            URI uri = urls.nextElement().toURI();
            Path data = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/data") : Path.of(uri);
            try (Stream<Path> files = Files.walk(data)) {
                files.map(data::relativize).filter(rel -> rel.getNameCount() > 2 && rel.getName(1).toString().equals("dimension")
                    && rel.toString().endsWith(".json") && FabricLoader.getInstance().isModLoaded(rel.getName(0).toString())).forEach(rel -> {
                    String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                    // Only the file's path names the new level. Its JSON is never read, so the
                    // dimension type and generator it sets have no effect here, unlike the game.
                    server.addLevel(ResourceKey.create(Registries.DIMENSION,
                        Identifier.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - 5))));
                });
            }
        }
    }

    private static <T> T lookup(Registry<T> registry, String name) {
        Identifier id = Identifier.parse(name);
        if (!registry.containsKey(id)) System.out.println("[host] unknown id: " + id);
        return registry.containsKey(id) ? registry.getValue(id) : null;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    /** The block position from the three words after the line's first word ("spawn" has the type first). */
    private static BlockPos pos(String[] a) {
        int i = a[0].equals("spawn") ? 2 : 1;
        return BlockPos.containing(num(a[i]), num(a[i + 1]), num(a[i + 2]));
    }
}
