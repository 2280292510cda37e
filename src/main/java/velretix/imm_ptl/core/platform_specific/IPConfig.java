/*
 * The mod's settings as public fields with their defaults; IPConfigHolder stores them as JSON and
 * IPConfigGUI shows each one. onConfigChanged copies the values other code reads into IPGlobal.
 */
package velretix.imm_ptl.core.platform_specific;

import net.fabricmc.loader.api.FabricLoader;

import velretix.imm_ptl.core.IPGlobal;

public class IPConfig {
	public boolean enableServerPerformanceAdjustment = true;
	public boolean keepPortalViewsLoaded = false;
	// 0 disables snapping of the scale box wand cursor; otherwise it snaps to 1/alignment blocks
	public int portalWandCursorAlignment = 0;

	public static IPConfig getConfig() {
		return IPGlobal.configHolder.getConfig();
	}

	// the screen is built on Cloth Config
	public static boolean isConfigScreenAvailable() {
		return FabricLoader.getInstance().isModLoaded("cloth-config");
	}

	public void onConfigChanged() {
		IPGlobal.enableServerPerformanceAdjustment = enableServerPerformanceAdjustment;
		IPGlobal.keepPortalViewsLoaded = keepPortalViewsLoaded;
	}
}
