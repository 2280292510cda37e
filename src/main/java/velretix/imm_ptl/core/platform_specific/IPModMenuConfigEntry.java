/*
 * Gives Mod Menu a config screen factory, or a factory returning null when IPConfig reports the
 * screen as unavailable.
 */
package velretix.imm_ptl.core.platform_specific;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class IPModMenuConfigEntry implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		if (!IPConfig.isConfigScreenAvailable()) {
			return parent -> null;
		}
		return IPConfigGUI::createClothConfigScreen;
	}
}
