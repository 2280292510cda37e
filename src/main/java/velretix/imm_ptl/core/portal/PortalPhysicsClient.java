package velretix.imm_ptl.core.portal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import velretix.imm_ptl.core.ducks.IECamera;

public class PortalPhysicsClient {
	/**
	 * Called when the local player teleported through a portal. Applies the portal physics and
	 * rescales the camera height when the player's scale changed.
	 */
	public static void onClientPlayerTeleported(Portal portal) {
		Minecraft client = Minecraft.getInstance();
		LocalPlayer localPlayer = client.player;
		if (localPlayer == null) {
			return;
		}

		double scaleBefore = localPlayer.getScale();
		PortalPhysics.onEntityTeleported(localPlayer, portal);
		double scaleAfter = localPlayer.getScale();

		// The scaleBefore > 0 check guards the division below.
		if (scaleBefore > 0 && Math.abs(scaleAfter - scaleBefore) > 1e-6) {
			// Both current and previous camera heights are scaled, so the interpolated camera does
			// not jump within the frame.
			double s = scaleAfter / scaleBefore;
			IECamera camera = (IECamera) client.gameRenderer.mainCamera();
			camera.ip_setCameraY(
				(float) (camera.ip_getCameraY() * s),
				(float) (camera.ip_getLastCameraY() * s)
			);
		}
	}
}
