// Stand-in for the Bukkit API's PlayerInventory: 36 slots, the hand being slot 0; an empty hand
// reads as an AIR item.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(InventoryType.PLAYER.getDefaultSize(), "Inventory");
    }

    public ItemStack getItemInHand() {
        // This is always slot 0, while Bukkit uses the selected hotbar slot.
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }

    public void setItemInHand(ItemStack item) {
        setItem(0, item);
    }
}
