// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Fired before the client attacks; a listener returning true cancels the attack. */
public interface ClientPreAttackCallback {
    Event<ClientPreAttackCallback> EVENT = new Event<>(ls -> (client, player, clickCount) -> {
        boolean cancel = false;
        for (ClientPreAttackCallback l : ls) cancel |= l.onClientPlayerPreAttack(client, player, clickCount);
        return cancel;
    });

    boolean onClientPlayerPreAttack(Minecraft client, LocalPlayer player, int clickCount);
}
