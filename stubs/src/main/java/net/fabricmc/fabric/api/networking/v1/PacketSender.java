// Stand-in for the loader API (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

/** Nothing is sent over a wire in the stand-in host; the mod only receives this in callbacks. */
public interface PacketSender {
}
