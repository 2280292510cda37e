/*
 * Injects at the start of the portal block's getShape. On the client only, it returns an empty
 * shape for positions that IPSiftClientCompat says to hide. Otherwise the original shape logic
 * runs unchanged.
 */
package velretix.imm_ptl.core.compat.mixin.sift;

import mielon.thesift.block.SiftPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.compat.sift.IPSiftClientCompat;

@Mixin(value = SiftPortalBlock.class, remap = false)
public class MixinSiftPortalBlock {
    @Inject(
        method = "getShape",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ip_onGetShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        // The getter must be a Level to ask isClientSide and to pass to the compat check. Any
        // other BlockGetter always falls through to the original shape.
        if (getter instanceof Level level && level.isClientSide() && IPSiftClientCompat.shouldHideBlockShape(level, pos)) {
            cir.setReturnValue(Shapes.empty());
        }
    }
}
