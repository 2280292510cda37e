/*
 * Client side of the remote procedure calls: asks the server to run a static method of a
 * RemoteCallables class with the calling player first. Client and server share one process in
 * the stand-in host, so the call is handed straight to the integrated server's dispatch.
 */
package velretix.q_misc_util.api;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import velretix.q_misc_util.Helper;

public class McRemoteProcedureCallClient {
	// methodPath is the class name (nested classes joined with '.') then '.' and the method name.
	public static void tellServerToInvoke(String methodPath, Object... args) {
		Minecraft client = Minecraft.getInstance();
		MinecraftServer server = client.getSingleplayerServer();
		ServerPlayer player = server == null || client.player == null ? null
			: server.getPlayerList().getPlayer(client.player.getUUID());
		if (player == null) {
			Helper.LOGGER.error("No server player to invoke {}", methodPath);
			return;
		}
		McRemoteProcedureCall.invoke(player, methodPath, args);
	}
}
