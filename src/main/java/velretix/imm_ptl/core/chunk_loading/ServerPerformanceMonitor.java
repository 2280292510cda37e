/*
 * Tracks a server performance level that other code reads through getLevel. init hooks tick onto
 * the end of every server tick. While performance adjustment is disabled or portal views are kept
 * loaded, the level is pinned to good. Otherwise, while the server is running, the level is
 * re-sampled at most once per SAMPLE_INTERVAL_SECONDS, and each change of level is logged within
 * the LOG_LIMIT budget.
 */
package velretix.imm_ptl.core.chunk_loading;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import velretix.imm_ptl.core.IPGlobal;
import velretix.q_misc_util.Helper;
import velretix.q_misc_util.my_util.CountDownInt;

public class ServerPerformanceMonitor {
    private static final int SAMPLE_INTERVAL_SECONDS = 20;
    
    /**
     * Starts as bad and stays so until the first tick either forces good or takes a sample.
     */
    private static PerformanceLevel level = PerformanceLevel.bad;
    
    /**
     * Passed to invokeWithLimit, so level-change log lines are limited by this counter rather than
     * printed on every change.
     */
    private static final CountDownInt LOG_LIMIT = new CountDownInt(50);
    
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tick(server);
        });
    }
    
    private static long lastUpdateTime = 0L;
    
    private static void tick(MinecraftServer server) {
        if (
            !IPGlobal.enableServerPerformanceAdjustment ||
                IPGlobal.keepPortalViewsLoaded
        ) {
            // Returning here leaves lastUpdateTime untouched, so sampling resumes on the old
            // schedule once adjustment is turned back on.
            level = PerformanceLevel.good;
            return;
        }
        
        if (!server.isRunning()) {
            return;
        }
        
        long currTime = System.nanoTime();
        // SAMPLE_INTERVAL_SECONDS is converted to nanoseconds. Only the difference between nanoTime
        // readings is used, since nanoTime has no fixed origin.
        if (currTime - lastUpdateTime < Helper.secondToNano(SAMPLE_INTERVAL_SECONDS)) {
            return;
        }
        lastUpdateTime = currTime;
        
        PerformanceLevel newLevel = PerformanceLevel.getServerPerformanceLevel(server);
        if (newLevel != level) {
            level = newLevel;
            Helper.invokeWithLimit(LOG_LIMIT, () -> {
                Helper.LOGGER.info(
                    "Server performance level: {}", newLevel
                );
            });
        }
    }
    
    public static PerformanceLevel getLevel() {
        return level;
    }
}
