package velretix.q_misc_util.event;

/**
 * Base marker class for all events dispatched through {@link IPEventBus}.
 *
 * <p>Events are plain Java objects - dispatch is based on the runtime class,
 * including supertype matching (a listener registered for an event supertype
 * receives subtype events too).</p>
 */
public abstract class Event {
}
