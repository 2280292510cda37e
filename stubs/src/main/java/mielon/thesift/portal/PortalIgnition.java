// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class PortalIgnition {
    public static boolean tryIgnite(ServerLevel level, BlockPos pos) {
        return PortalFrameScanner.scan(level, pos).map(frame -> {
            PortalGrowth.start(level, frame.interior(), frame.axis());
            return true;
        }).orElse(false);
    }
}
