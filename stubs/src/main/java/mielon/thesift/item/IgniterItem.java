// Stand-in for the Sift (other mod): its igniter, for typed lines. Used at a frame it lights it, at a lit frame it closes it.
package mielon.thesift.item;

import mielon.thesift.portal.PortalFrameScanner;
import mielon.thesift.portal.PortalGrowth;
import mielon.thesift.portal.PortalIgnition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class IgniterItem extends Item {
    public IgniterItem() { super(new Properties().stacksTo(1)); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(level instanceof ServerLevel server) || !(player.pick(5, 1, false) instanceof BlockHitResult hit) || hit.getType() == HitResult.Type.MISS) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        PortalFrameScanner.scanForClosing(server, pos).ifPresentOrElse(frame -> PortalGrowth.startClosing(server, frame.interior(), frame.axis()),
            () -> System.out.println("[sift] lit: " + PortalIgnition.tryIgnite(server, pos)));
        return InteractionResult.SUCCESS;
    }
}
