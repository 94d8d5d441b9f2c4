// Stand-in for the Bukkit API's ItemFrame: a frame on a wall holding one item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Rotation;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {

    private ItemStack item;
    private Rotation rotation = Rotation.NONE;

    public ItemFrame(Location location, ItemStack item) {
        super(location);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }
}
