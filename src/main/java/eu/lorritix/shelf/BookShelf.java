/*
 * Holds one bookshelf's item contents, block location and owner name, and builds a 27-slot chest
 * inventory from those contents on demand. Two flags control writes: when unlimited, setContent
 * keeps the stored items unless edit mode is on, so taking items does not use them up.
 */
package eu.lorritix.shelf;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BookShelf {

    private ItemStack[] content;
    
    private final Location location;
    
    /**
     * Stays false for shelves built with the three-argument constructor.
     */
    private Boolean unlimited = false;
    
    private Boolean editmode = false;
    
    private String owner;

    public BookShelf(ItemStack[] items, Location location, String owner) {
        this.content = items;
        this.location = location;
        this.owner = owner;
    }
    
    public BookShelf(ItemStack[] items, Location location, String owner, Boolean unlimited) {
        this.content = items;
        this.location = location;
        this.unlimited = unlimited;
        this.owner = owner;
    }

    /**
     * Each call creates a new inventory; the title is how BookShelfListener recognizes shelf
     * windows on close.
     */
    public Inventory getInventory(Player p) {
        String title = "BookShelf";
        if(this.editmode) {
            title = "BookShelf (Editmode)";
        }
        Inventory inventory = Bukkit.createInventory(p, InventoryType.CHEST, title); //27
        // Null content, as for a newly added shelf, leaves the chest empty.
        if (this.content != null) {
            inventory.setContents(this.content);
        }
        return inventory;
    }

    public void setContent(ItemStack[] items) {
        // Writes happen for a normal shelf, or for an unlimited one only in edit mode; otherwise
        // the call is silently ignored.
        if (!unlimited || editmode) {
            this.content = items;
        }
    }
    
    public ItemStack[] getContent() {
        return this.content;
    }

    public Location getLocation() {
        return location;
    }
    
    public void setEditmode(Boolean editmode) {
        this.editmode = editmode;
    }
    
    public String getOwner() {
        return owner;
    }

}
