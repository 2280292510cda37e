// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** A chat line or command is sent only if every listener allows it (the first refusal stops the rest). */
public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(ls -> msg -> ls.stream().allMatch(l -> l.allowSendChatMessage(msg)));
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(ls -> cmd -> ls.stream().allMatch(l -> l.allowSendCommandMessage(cmd)));

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
