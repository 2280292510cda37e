// Stand-in for the host game (host game): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

/** The client half of the player: same UUID as the ServerPlayer; the host copies position and rotation across. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name);
        setUUID(uuid);
    }

    @Override
    public ClientLevel level() { return (ClientLevel) level; }

    @Override
    public boolean isLocalPlayer() { return true; }
}
