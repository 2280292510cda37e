// Stand-in for Sodium (other mod): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

public class DeferredTaskList {
}
