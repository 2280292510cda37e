/*
 * Test helper that starts the mod on StandInHost once per JVM, feeds it typed lines and returns
 * what they printed; linkedPortal builds a ready painting-portal pair from it.
 */
package velretix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.StandInHost;
import net.minecraft.world.phys.AABB;

import velretix.imm_ptl.core.portal.Portal;

/** Starts the mod once per test run on the stand-in host and runs typed lines, returning what they printed. */
public final class HostSession {
    private HostSession() {}

    /**
     * synchronized because System.out is global and swapped out during each run.
     */
    public static synchronized String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            // A null server means the first call, which starts the host in a fresh temporary
            // directory.
            if (StandInHost.server == null) {
                System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
                StandInHost.start(false);
            }
            for (String line : lines) StandInHost.run(line);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Restored in finally so a failing line cannot leave System.out redirected.
            System.setOut(out);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // Echoing keeps the output visible in the test log too.
        out.print(text);
        return text;
    }

    /** Links two paintings at x and leaves the player at (x + 0.5, 64, 4) looking at the portal. */
    public static Portal linkedPortal(int x) {
        run("give immersive_portals:painting_wand",
            "tp " + (x + 0.5) + " 64 2", "spawn painting " + x + " 65 5 north 2 2", "use_entity nearest", "tick",
            "tp " + (x + 10.5) + " 64 18", "spawn painting " + (x + 10) + " 65 20 south 2 2", "use_entity nearest",
            "tick", "tp " + (x + 0.5) + " 64 4", "look 0 0");
        // The box picks the portal at the first painting; get(0) throws if no portal was made.
        return StandInHost.server.overworld().getEntitiesOfClass(Portal.class,
            new AABB(x, 65, 5.4, x + 1, 66, 6.4), p -> !p.isRemoved()).get(0);
    }
}
