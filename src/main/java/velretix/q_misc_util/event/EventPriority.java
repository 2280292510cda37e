/*
 * Declaration order sets run order: HIGHEST listeners run first, LOWEST last.
 */
package velretix.q_misc_util.event;

/**
 * Listener ordering hint. Listeners with higher priorities run first.
 */
public enum EventPriority {
	HIGHEST,
	HIGH,
	NORMAL,
	LOW,
	LOWEST
}
