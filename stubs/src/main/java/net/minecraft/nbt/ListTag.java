// Stand-in for the host game's NBT list (host game): only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public boolean add(Tag tag) { return items.add(tag); }
    public Tag get(int i) { return items.get(i); }
    public int size() { return items.size(); }
    public boolean isEmpty() { return items.isEmpty(); }
    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag l = new ListTag();
        items.forEach(t -> l.items.add(t.copy()));
        return l;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.items.equals(items); }
    @Override public int hashCode() { return items.hashCode(); }
    /**
     * This stub prints Java list syntax, not the game's SNBT.
     */
    @Override public String toString() { return items.toString(); }
}
