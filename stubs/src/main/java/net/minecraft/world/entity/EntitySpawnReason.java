// Stand-in for the host game's spawn reason (host game): only the members this mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    EVENT, COMMAND, LOAD, SPAWN_ITEM_USE
}
