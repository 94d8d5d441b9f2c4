// Stand-in for the Bukkit API's InventoryType: kinds of inventories and their sizes.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), PLAYER(36);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }
}
