/*
 * A value that glides to each new target over a given time, e.g. an outline following the
 * hovered portal. Times are in nanoseconds from timeSupplier; the timing function eases progress.
 */
package velretix.q_misc_util.my_util.animation;

import java.util.Objects;
import java.util.function.DoubleUnaryOperator;
import java.util.function.LongSupplier;

import org.jetbrains.annotations.Nullable;

public class Animated<T> {
	public interface TypeInfo<T> {
		T interpolate(T from, T to, double progress);
	}
	
	private final TypeInfo<T> typeInfo;
	private final LongSupplier timeSupplier;
	private final DoubleUnaryOperator timingFunction;
	@Nullable private T from;
	@Nullable private T to;
	private long startTime;
	private long duration;
	
	public Animated(TypeInfo<T> typeInfo, LongSupplier timeSupplier, DoubleUnaryOperator timingFunction, @Nullable T initialValue) {
		this.typeInfo = typeInfo;
		this.timeSupplier = timeSupplier;
		this.timingFunction = timingFunction;
		this.from = initialValue;
		this.to = initialValue;
	}
	
	// Starts gliding from the value shown now; the same target again changes nothing. With no
	// value shown yet the target shows at once.
	public void setTarget(T target, long durationNanos) {
		if (Objects.equals(target, to)) {
			return;
		}
		from = getCurrent();
		to = target;
		startTime = timeSupplier.getAsLong();
		duration = durationNanos;
	}
	
	public void clearTarget() {
		from = null;
		to = null;
	}
	
	@Nullable
	public T getCurrent() {
		if (from == null || to == null) {
			return to;
		}
		double progress = duration <= 0 ? 1 : (double) (timeSupplier.getAsLong() - startTime) / duration;
		if (progress >= 1) {
			return to;
		}
		return typeInfo.interpolate(from, to, timingFunction.applyAsDouble(Math.max(0, progress)));
	}
}
