// Stand-in for the Bukkit API's Inventory: numbered slots (null when empty) under a title.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {

    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < contents.length; i++) {
            contents[i] = i < items.length ? items[i] : null;
        }
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts each item into the first empty slot; an item with no room left is dropped.
     */
    public void addItem(ItemStack... items) {
        // Unlike Bukkit, items never merge into matching stacks and leftovers are not returned.
        for (ItemStack item : items) {
            int slot = firstEmpty();
            if (slot >= 0) {
                setItem(slot, item);
            }
        }
    }
}
