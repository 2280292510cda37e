// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The source of client commands: the local player; feedback goes to its chat. */
public class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public Minecraft getClient() { return client; }

    public LocalPlayer getPlayer() { return client.player; }

    public ClientLevel getWorld() { return client.level; }

    public void sendFeedback(Component message) { client.player.displayClientMessage(message, false); }

    public void sendError(Component message) { client.player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), false); }
}
