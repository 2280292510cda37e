/*
 * Helpers on portals in levels and on chat texts.
 */
package velretix.imm_ptl.core;

import java.util.stream.Stream;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import velretix.imm_ptl.core.portal.Portal;

public class IPMcHelper {
    // The portals whose bounding box comes within range of the position, nearest first.
    public static Stream<Portal> getNearbyPortals(Level level, Vec3 pos, double range) {
        return level.getEntitiesOfClass(Portal.class, new AABB(pos, pos).inflate(range)).stream()
            .sorted((a, b) -> Double.compare(
                a.getDistanceToNearestPointInPortal(pos), b.getDistanceToNearestPointInPortal(pos)));
    }
    
    // The text, underlined, running the command when clicked.
    public static MutableComponent getTextWithCommand(Component text, String command) {
        return text.copy().withStyle(style -> style
            .withClickEvent(new ClickEvent.RunCommand(command)).withUnderlined(true));
    }
}
