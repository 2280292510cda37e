/*
 * Fabric dedicated-server entry point whose initializer does nothing.
 */
package velretix.imm_ptl.core.platform_specific;

import net.fabricmc.api.DedicatedServerModInitializer;

public class IPModEntryDedicatedServer implements DedicatedServerModInitializer {
	@Override
	public void onInitializeServer() {

	}
}
