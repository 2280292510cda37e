/*
 * Easing curves that map a phase's linear progress (0..1) to the progress shown. sine eases out
 * and sineFlipped eases in, so one played backwards is the other.
 */
package velretix.imm_ptl.core.portal.animation;

public enum TimingFunction {
    linear, easeInOutCubic, sine, sineFlipped;
    
    public double mapProgress(double p) {
        return switch (this) {
            case linear -> p;
            case easeInOutCubic -> p < 0.5 ? 4 * p * p * p : 1 - Math.pow(2 - 2 * p, 3) / 2;
            case sine -> Math.sin(p * Math.PI / 2);
            case sineFlipped -> 1 - Math.cos(p * Math.PI / 2);
        };
    }
}
