// Stand-in for the host game's click event (host game): only the members this mod calls.
package net.minecraft.network.chat;

public interface ClickEvent {
    record SuggestCommand(String command) implements ClickEvent {}

    record RunCommand(String command) implements ClickEvent {}
}
