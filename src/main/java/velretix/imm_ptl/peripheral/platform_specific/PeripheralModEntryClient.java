/*
 * Runs the client-side setup when the mod loads on the client: general client hooks first, then
 * the portal wand's client item logic, then its portal-drag handling.
 */
package velretix.imm_ptl.peripheral.platform_specific;

import net.fabricmc.api.ClientModInitializer;

import velretix.imm_ptl.peripheral.IPOuterClientMisc;
import velretix.imm_ptl.peripheral.wand.ClientPortalWandPortalDrag;
import velretix.imm_ptl.peripheral.wand.PortalWandItemClient;

public class PeripheralModEntryClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		IPOuterClientMisc.initClient();
		PortalWandItemClient.initClient();
		ClientPortalWandPortalDrag.init();
	}
}
