/*
 * Hooks the client's light lookup so that a block is drawn with the larger of the level's light
 * and the light PortalLightPropagation brings in through portals, for each of the two layers.
 */
package velretix.imm_ptl.core.compat.mixin.client;

import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.render.PortalLightPropagation;

@Mixin(value = LevelExtractor.class, remap = false)
public class MixinLevelExtractor {
	// The packed value holds sky light at bit 20 and block light at bit 4.
	@Inject(method = "getLightCoords", at = @At("RETURN"), cancellable = true)
	private static void onGetLightCoords(Level level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
		int packed = cir.getReturnValue();
		int sky = Math.max(packed >> 20 & 15, PortalLightPropagation.getPortalLight(level.dimension(), LightLayer.SKY, pos));
		int block = Math.max(packed >> 4 & 15, PortalLightPropagation.getPortalLight(level.dimension(), LightLayer.BLOCK, pos));
		cir.setReturnValue(sky << 20 | block << 4);
	}
}
