/*
 * Turns clicks on stored bookshelf blocks into chest windows and saves their contents when the
 * window closes. openBookShelf records which shelf each player has open and reuses one inventory
 * per location. The close handler looks that shelf up again, saves the window's contents through
 * it, and drops the shared inventory once the last viewer of that location has closed it.
 */
package eu.lorritix.shelf;

import de.bibercraft.bccore.utils.LocationConverter;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPlugin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;

public class BookShelfListener implements Listener {

    private final BookLibraryPlugin plugin;

    /**
     * Filled by openBookShelf and emptied on close; a close with no entry here saves nothing.
     */
    private final HashMap<Player, BookShelf> openBookShelves;

    /** The one inventory that all players who have a shelf open share, by the shelf's location. */
    private final HashMap<String, Inventory> openInventories;

    public BookShelfListener(BookLibraryPlugin plugin) {
        this.plugin = plugin;
        this.openBookShelves = new HashMap<>();
        this.openInventories = new HashMap<>();
    }

    /**
     * Opens the shelf for the player; a shelf that others have open already shows them all the
     * same inventory, so that no one's close saves an outdated content.
     */
    public void openBookShelf(Player p, BookShelf bookshelf) {
        openBookShelves.put(p, bookshelf);
        String location = LocationConverter.getString(bookshelf.getLocation());
        // The first opener's shelf builds the inventory, so later openers see the live shared
        // items rather than their freshly loaded copy.
        if (!openInventories.containsKey(location)) {
            openInventories.put(location, bookshelf.getInventory(p));
        }
        p.openInventory(openInventories.get(location));
    }

    @EventHandler
    public void onBookShelfOpenEvent(PlayerInteractEvent event) {
        Block block;
        if ((block = event.getClickedBlock()) != null && block.getType().equals(Material.BOOKSHELF)) {
            // Each click reads the shelf from storage, so every open gets a new BookShelf object.
            BookShelf bookshelf = plugin.getBccsIO().getBookshelf(block.getLocation());
            if (bookshelf != null) {
                // Cancelled for every action on a stored shelf, so left-clicking cannot break the
                // block.
                event.setCancelled(true);
                if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                    openBookShelf(event.getPlayer(), bookshelf);
                }
                if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
                    // Ownership is checked by player name, matching the name stored when the shelf
                    // was added.
                    if (!bookshelf.getOwner().equals(event.getPlayer().getName())) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.SHELF_NOT_OWNER, event.getPlayer());
                        return;
                    }
                    bookshelf.setEditmode(Boolean.TRUE);
                    openBookShelf(event.getPlayer(), bookshelf);
                }
            }
        }
    }

    @EventHandler
    public void onBookShelfCloseEvent(InventoryCloseEvent event) {
        // Selected by title text, so the shared inventory's title decides whether a close is
        // saved.
        if (event.getInventory().getTitle().contains("BookShelf")) {
            BookShelf shelf;
            if ((shelf = openBookShelves.remove(event.getPlayer())) != null) {
                if (event.getInventory().getTitle().contains("Editmode")) {
                    plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHELF_EDITED, (Player) event.getPlayer());
                }
                // An unlimited shelf not in edit mode ignores this, and the unchanged content is
                // written back.
                shelf.setContent(event.getInventory().getContents());
                plugin.getBccsIO().updateBookshelf(shelf);
                String location = LocationConverter.getString(shelf.getLocation());
                // With two viewers, the first close keeps the inventory and the second removes it,
                // so the next open builds a new one from storage.
                if (openBookShelves.values().stream().noneMatch(s -> LocationConverter.getString(s.getLocation()).equals(location))) {
                    openInventories.remove(location);
                }
            }
        }
    }
}
