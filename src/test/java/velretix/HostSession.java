package velretix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.StandInHost;

/** Starts the mod once per test run on the stand-in host and runs typed lines, returning what they printed. */
public final class HostSession {
    private HostSession() {}

    public static synchronized String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            if (StandInHost.server == null) {
                System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
                StandInHost.start(false);
            }
            for (String line : lines) StandInHost.run(line);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text;
    }
}
