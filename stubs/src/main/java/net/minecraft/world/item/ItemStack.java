// Stand-in for the host game's item stack (host game): only the members this mod calls.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void setCount(int n) { count = n; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item i) { return item == i; }
}
