// Stand-in for the host game's renderer (host game): only the members this mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
