/*
 * How well the server keeps up: good when the last ticks took less than their 50 ms share.
 */
package velretix.imm_ptl.core.chunk_loading;

import net.minecraft.server.MinecraftServer;

public enum PerformanceLevel {
    bad, good;
    
    private static long lastNanos = System.nanoTime();
    private static int lastTick;
    
    // Measured between calls: the average time per server tick since the last call.
    public static PerformanceLevel getServerPerformanceLevel(MinecraftServer server) {
        long now = System.nanoTime();
        int ticks = server.getTickCount() - lastTick;
        long perTick = ticks > 0 ? (now - lastNanos) / ticks : 0;
        lastNanos = now;
        lastTick = server.getTickCount();
        return perTick < 50_000_000L ? good : bad;
    }
}
