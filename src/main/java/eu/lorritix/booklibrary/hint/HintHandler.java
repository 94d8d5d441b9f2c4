/*
 * Links a stored book to paper-holding item frames near a player, unlinks it, and turns a frame's
 * location back into a book item. Both addHint and removeHint scan every entity in the player's
 * world and act on each item frame holding paper within 3 blocks, handing it to the plugin's IO
 * object. getHintItemStack reads the other way, from location to hint id to book.
 */
package eu.lorritix.booklibrary.hint;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HintHandler {

    private final BookLibraryPlugin plugin;

    public HintHandler(BookLibraryPlugin plugin) {
        this.plugin = plugin;
    }

    public void addHint(Player p, int bookid, int autodelete) {
        // Any value other than 1 is stored as 0, so 5 or -1 both become 0.
        if (autodelete != 1) {
            autodelete = 0;
        }
        Location itemFrameLocation = null;
        for (Entity entity : p.getWorld().getEntities()) {
            // Every matching frame in range gets the hint, not only the nearest; itemFrameLocation
            // only records that at least one frame matched.
            if (entity instanceof ItemFrame && p.getLocation().distance(entity.getLocation()) < 3) {
                ItemFrame itemFrame = (ItemFrame) entity;
                if (itemFrame.getItem().getType().equals(Material.PAPER)) {
                    itemFrameLocation = itemFrame.getLocation();
                    plugin.getBccsIO().addHint(p, bookid, autodelete, itemFrame);
                }
            }
        }
        // Null here means no paper frame was within 3 blocks, and nothing was stored.
        if (itemFrameLocation == null) {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.WRONG_ITEM_FRAME, p, "");
        }
    }

    public void removeHint(Player p) {
        for (Entity entity : p.getWorld().getEntities()) {
            if (entity instanceof ItemFrame && p.getLocation().distance(entity.getLocation()) < 3) {
                ItemFrame itemFrame = (ItemFrame) entity;
                // Only paper frames are touched, so a frame whose paper was swapped for another
                // item is skipped.
                if (itemFrame.getItem().getType().equals(Material.PAPER)) {
                    plugin.getBccsIO().removeHint(p, itemFrame);
                }
            }
        }
    }

    public ItemStack getHintItemStack(Location loc) {
        int hintid = plugin.getBccsIO().hintExists(loc.toString());
        // An id of 0 or below counts as no hint, and the caller gets null.
        if (hintid > 0) {
            return plugin.getBccsIO().getBook(hintid).generateItemStack(1);

        }
        return null;
    }

}
