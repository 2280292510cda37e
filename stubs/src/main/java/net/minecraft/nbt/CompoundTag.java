// Stand-in for the host game's NBT compound (host game): only the members this mod calls.
// Values are kept as boxed numbers, booleans, strings or nested tags; the getters return
// Optional (empty when absent or of another type) or take a default, like the host game's.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private <T> Optional<T> get(String key, Class<T> type) {
        Object v = values.get(key);
        return type.isInstance(v) ? Optional.of(type.cast(v)) : Optional.empty();
    }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, v); }

    public Optional<Integer> getInt(String key) { return get(key, Number.class).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return get(key, Number.class).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return get(key, Number.class).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return get(key, Number.class).map(Number::doubleValue); }
    /**
     * Only values stored with putBoolean read back here; the game keeps booleans as byte tags, so
     * any nonzero number reads as true and a boolean reads through getInt as 0 or 1.
     */
    public Optional<Boolean> getBoolean(String key) { return get(key, Boolean.class); }
    public Optional<String> getString(String key) { return get(key, String.class); }
    public Optional<CompoundTag> getCompound(String key) { return get(key, CompoundTag.class); }
    public Optional<ListTag> getList(String key) { return get(key, ListTag.class); }

    public int getIntOr(String key, int def) { return getInt(key).orElse(def); }
    public long getLongOr(String key, long def) { return getLong(key).orElse(def); }
    public float getFloatOr(String key, float def) { return getFloat(key).orElse(def); }
    public double getDoubleOr(String key, double def) { return getDouble(key).orElse(def); }
    public boolean getBooleanOr(String key, boolean def) { return getBoolean(key).orElse(def); }
    public String getStringOr(String key, String def) { return getString(key).orElse(def); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }
    public Set<String> keySet() { return values.keySet(); }
    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    /**
     * This stub prints Java map syntax such as {a=1}; the game prints SNBT such as {a:1}.
     */
    @Override public String toString() { return values.toString(); }
}
