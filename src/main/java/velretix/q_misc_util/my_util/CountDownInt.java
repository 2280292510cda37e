/*
 * A counter that allows a fixed number of uses, e.g. to cap repeated log lines.
 */
package velretix.q_misc_util.my_util;

public class CountDownInt {
	private int value;
	
	public CountDownInt(int value) {
		this.value = value;
	}
	
	// True while uses are left; each true takes one.
	public boolean tryDecrement() {
		if (value <= 0) {
			return false;
		}
		value--;
		return true;
	}
}
