/*
 * Small shared helpers: the mod's logger, time conversion and rate-limited actions.
 */
package velretix.q_misc_util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import velretix.q_misc_util.my_util.CountDownInt;

public class Helper {
	public static final Logger LOGGER = LoggerFactory.getLogger("imm_ptl");
	
	public static long secondToNano(double seconds) {
		return (long) (seconds * 1_000_000_000L);
	}
	
	// Runs the action only while the counter has uses left.
	public static void invokeWithLimit(CountDownInt counter, Runnable action) {
		if (counter.tryDecrement()) {
			action.run();
		}
	}
}
