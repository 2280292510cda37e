/*
 * Checks the painting wand's tooltip and how the wand links and unlinks two paintings. Portals
 * near each painting are counted with WandTestSupport.portals, which takes a point and a radius.
 */
package velretix.imm_ptl.peripheral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velretix.imm_ptl.peripheral.WandTestSupport.portals;

import java.util.List;

import org.junit.jupiter.api.Test;

import velretix.HostSession;
import velretix.imm_ptl.core.portal.Portal;

class PaintingWandTest {
    @Test
    void secondPaintingLinksAPairOfTheSmallerSizeAndSneakClickUnlinks() {
        String tooltip = HostSession.run("give immersive_portals:painting_wand", "tooltip");
        // Checks the tooltip lines in order, up to the start of the sneak-use line.
        assertTrue(tooltip.contains("[tooltip] Painting Wand\n[tooltip] Use on a painting to select it\n"
            + "[tooltip] Use on a second painting to link the two with portals\n[tooltip] Sneak-use on a painting"), tooltip);
        // clicking the selected painting again only selects it again
        HostSession.run("tp -2199.5 64 2",
            "spawn painting -2200 65 5 north 2 2", "use_entity nearest", "tick", "use_entity nearest", "tick");
        // A single painting, even clicked twice, makes no portal.
        assertEquals(0, portals(-2199.5, 65.5, 5.9, 1.5).size());
        // The second painting is 4 by 3; the pair's portals take the smaller 2 by 2 size.
        HostSession.run("tp -2189.5 64 18", "spawn painting -2190 65 20 south 4 3", "use_entity nearest", "tick");
        List<Portal> atFirst = portals(-2199.5, 65.5, 5.9, 1.5);
        assertEquals(1, atFirst.size());
        assertEquals(2, atFirst.get(0).getWidth(), 1e-6);
        assertEquals(2, atFirst.get(0).getHeight(), 1e-6);
        // The second painting gets its own portal, so there is one at each painting.
        assertEquals(1, portals(-2189.5, 66, 20.1, 2).size());
        // Sneak-using on the second painting removes the portals at both paintings.
        HostSession.run("key shift down", "use_entity nearest", "tick", "key shift up");
        assertEquals(0, portals(-2199.5, 65.5, 5.9, 1.5).size());
        assertEquals(0, portals(-2189.5, 66, 20.1, 2).size());
    }
}
