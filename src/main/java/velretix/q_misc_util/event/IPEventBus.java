/*
 * Registers listeners per exact event class and dispatches a posted event to the listeners of its
 * runtime class and every superclass below Object. Adding a listener is synchronized, stamps it
 * with an increasing sequence number, and clears the dispatch cache. Posting looks up, or builds
 * once, a sorted immutable listener list for the runtime class, then calls each consumer in that
 * order on the posting thread.
 */
package velretix.q_misc_util.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A minimal, dependency-free event bus.
 *
 * <p>Design:</p>
 * <ul>
 *   <li>No cancellation semantics. Every listener always observes the event.</li>
 *   <li>Subscribers pass a method reference at registration time.</li>
 *   <li>Listeners are kept per exact event class. At dispatch time, supertype
 *       listeners are merged from the class hierarchy so listeners of a
 *       supertype are also notified for its subtypes.</li>
 * </ul>
 *
 * <p>Usage:</p>
 * <pre>{@code
 *     // subscribe
 *     IPEventBus.BUS.addListener(SomeEvent.class, this::onSomeEvent);
 *     IPEventBus.BUS.addListener(EventPriority.HIGH, SomeEvent.class, this::onSomeEvent);
 *
 *     // publish
 *     IPEventBus.BUS.post(new SomeEvent(...));
 * }</pre>
 */
public final class IPEventBus {
	
	public static final IPEventBus BUS = new IPEventBus();
	
	/**
	 * The order field breaks ties between equal priorities, so those listeners run in registration
	 * order.
	 */
	private record Listener<T>(EventPriority priority, long order, Consumer<T> consumer) {}
	
	/**
	 * Ascending ordinal puts HIGHEST (ordinal 0) first; for example, a NORMAL listener added first
	 * and a HIGH one added second run HIGH, then NORMAL.
	 */
	private static final Comparator<Listener<?>> LISTENER_ORDER =
		Comparator.<Listener<?>>comparingInt(l -> l.priority().ordinal())
			.thenComparingLong(Listener::order);
	
	/** Exact event class -> registered listeners for that class. */
	private final Map<Class<?>, List<Listener<?>>> listeners = new ConcurrentHashMap<>();
	
	/** Event class -> listeners to call, including applicable supertype listeners. */
	private final Map<Class<?>, List<Listener<?>>> dispatchCache = new ConcurrentHashMap<>();
	
	/** Guarded by this bus's monitor. */
	private long nextOrder = 0L;
	
	private IPEventBus() {}
	
	public <T extends Event> void addListener(Class<T> eventClass, Consumer<T> listener) {
		addListener(EventPriority.NORMAL, eventClass, listener);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized <T extends Event> void addListener(EventPriority priority, Class<T> eventClass, Consumer<T> listener) {
		listeners
			.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>())
			.add(new Listener<>(priority, nextOrder++, listener));
		// Clearing the whole cache means the next post of any event class rebuilds its list from
		// the current registrations.
		dispatchCache.clear(); // new listener may apply to cached subtypes
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T extends Event> T post(T event) {
		// A listener added while this loop runs is not called for this event, because toCall is a
		// snapshot taken before the loop.
		List<Listener<?>> toCall = dispatchCache.computeIfAbsent(event.getClass(), this::collectListeners);
		for (Listener l : toCall) {
			l.consumer().accept(event);
		}
		// Returning the same instance lets the caller read back any state that listeners changed
		// on the event.
		return event;
	}
	
	/**
	 * Snapshot the listener list for the given event class. Collects listeners
	 * from the class and all its superclasses, then sorts them by priority and
	 * registration order. It takes no bus monitor: post calls it inside dispatchCache's bin lock,
	 * while addListener clears that cache under the monitor.
	 */
	private List<Listener<?>> collectListeners(Class<?> eventClass) {
		List<Listener<?>> result = new ArrayList<>();
		// Follows only the superclass chain, so listeners registered for implemented interfaces
		// are not collected.
		for (Class<?> c = eventClass; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Listener<?>> forClass = listeners.get(c);
			if (forClass != null) {
				result.addAll(forClass);
			}
		}
		result.sort(LISTENER_ORDER);
		// The cached copy is immutable, so later registrations cannot change a list that a post is
		// iterating.
		return List.copyOf(result);
	}
}
