/*
 * A pair of doubles, e.g. a width and height scale.
 */
package velretix.q_misc_util.my_util;

public record Vec2d(double x, double y) {
}
