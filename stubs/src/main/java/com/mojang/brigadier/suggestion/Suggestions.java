// Stand-in for the command library (brigadier): only the members this mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    /** The suggested texts, in the order they were offered. */
    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }
}
