// Stand-in for the Bukkit API's ItemStack: a type, an amount and the item's meta (BookMeta for
// books, none for air). getItemMeta and setItemMeta copy the meta, as on a server.
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.AIR ? null
                : type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL ? new BookMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        // The meta keeps its kind here, unlike Bukkit, which converts it to suit the new type.
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }
}
