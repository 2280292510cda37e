/*
 * Global state shared across the mod: the config holder, the config values that IPConfig copies
 * out on each change, and the event posted at the end of every client tick.
 */
package velretix.imm_ptl.core;

import velretix.imm_ptl.core.platform_specific.IPConfigHolder;
import velretix.q_misc_util.event.Event;

public class IPGlobal {
    public static IPConfigHolder configHolder;

    public static boolean enableServerPerformanceAdjustment = true;
    public static boolean keepPortalViewsLoaded = false;

    public static class PostClientTickEvent extends Event {
    }
}
