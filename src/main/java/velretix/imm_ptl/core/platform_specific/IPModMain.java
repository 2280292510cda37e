/*
 * Main entry point: loads the config, registers the entity types, the wands and the /portal
 * commands, and starts the server-side parts. Entity ticks reach PortalPhysics through the
 * end-of-tick events: every entity of every server level, and the local player on the client.
 */
package velretix.imm_ptl.core.platform_specific;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import velretix.imm_ptl.core.IPGlobal;
import velretix.imm_ptl.core.chunk_loading.ServerPerformanceMonitor;
import velretix.imm_ptl.core.commands.PortalCommand;
import velretix.imm_ptl.core.compat.GravityChangerInterface;
import velretix.imm_ptl.core.compat.gravity.GravityChangerPortInvoker;
import velretix.imm_ptl.core.compat.sift.IPSiftDevTest;
import velretix.imm_ptl.core.portal.LoadingIndicatorEntity;
import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalPhysics;
import velretix.imm_ptl.peripheral.wand.PortalWandItem;

public class IPModMain implements ModInitializer {
	@Override
	public void onInitialize() {
		IPGlobal.configHolder = new IPConfigHolder(
			FabricLoader.getInstance().getConfigDir().resolve("immersive_portals.json"));
		// The config is loaded before onConfigChanged, so IPGlobal gets the file's values instead
		// of the defaults before any tick reads them.
		IPGlobal.configHolder.load();
		IPConfig.getConfig().onConfigChanged();

		// Each type is registered under the immersive_portals namespace, with its id built by
		// id().
		Registry.register(BuiltInRegistries.ENTITY_TYPE, id("portal"), Portal.ENTITY_TYPE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, id("mirror"), Mirror.ENTITY_TYPE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, id("loading_indicator"), LoadingIndicatorEntity.ENTITY_TYPE);
		// also registers the painting wand
		PortalWandItem.init();

		// The callback runs each time a command dispatcher is built, so /portal is added to every
		// one.
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> PortalCommand.register(dispatcher));

		ServerPerformanceMonitor.init();
		PortalPhysics.init();
		// The Sift and gravity hooks run only when those mods are loaded, so code that touches
		// their classes never runs without them.
		if (FabricLoader.getInstance().isModLoaded("the_sift")) {
			IPSiftDevTest.init();
		}
		if (FabricLoader.getInstance().isModLoaded("gravity_changer")) {
			// Swapping the invoker during initialization means every later gravity query goes to
			// the gravity mod instead of the plain downward default.
			GravityChangerInterface.invoker = new GravityChangerPortInvoker();
		}

		// After every server tick, portal physics runs for each entity of each loaded level.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerLevel level : server.getAllLevels()) {
				for (Entity entity : level.getAllEntities()) {
					PortalPhysics.onEntityTick(entity);
				}
			}
		});
		// The client tick hook is registered only in a client environment.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
			ClientTickEvents.END_CLIENT_TICK.register(client -> {
				// The player is null while no world is joined, so the client hook does nothing
				// then.
				if (client.player != null) {
					PortalPhysics.onEntityTick(client.player);
				}
			});
		}
	}

	/**
	 * Builds ids in the immersive_portals namespace, for example "portal" becomes
	 * immersive_portals:portal.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("immersive_portals", path);
	}
}
