/*
 * Short texts shown over the game screen, one per key (keys sort the lines). Callers refresh a
 * text every frame; a text lasts its duration unless refreshed. The stand-in host draws nothing,
 * so a text is passed to the player's overlay line when it is new or changed.
 */
package velretix.q_misc_util;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class CustomTextOverlay {
	private record Entry(String text, long expireNanos) {}
	
	private static final Map<String, Entry> entries = new TreeMap<>();
	
	public static void putText(Component text) {
		putText(text, "1_default");
	}
	
	public static void putText(Component text, String key) {
		putText(text, 1.0, key);
	}
	
	public static void putText(Component text, double durationSeconds, String key) {
		long now = System.nanoTime();
		String plain = text.getString();
		Entry old = entries.put(key, new Entry(plain, now + Helper.secondToNano(durationSeconds)));
		LocalPlayer player = Minecraft.getInstance().player;
		if ((old == null || old.expireNanos() < now || !old.text().equals(plain)) && player != null) {
			player.displayClientMessage(text, true);
		}
	}
}
