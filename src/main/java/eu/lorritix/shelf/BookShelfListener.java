package eu.lorritix.shelf;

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

public class BookShelfListener implements Listener {

    private final BookLibraryPlugin plugin;

    private final HashMap<Player, BookShelf> openBookShelves;

    public BookShelfListener(BookLibraryPlugin plugin) {
        this.plugin = plugin;
        this.openBookShelves = new HashMap<>();
    }

    public void addOpenBookShelf(Player p, BookShelf bookshelf) {
        openBookShelves.put(p, bookshelf);
    }

    @EventHandler
    public void onBookShelfOpenEvent(PlayerInteractEvent event) {
        Block block;
        if ((block = event.getClickedBlock()) != null && block.getType().equals(Material.BOOKSHELF)) {
            BookShelf bookshelf = plugin.getBccsIO().getBookshelf(block.getLocation());
            if (bookshelf != null) {
                event.setCancelled(true);
                if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                    openBookShelves.put(event.getPlayer(), bookshelf);
                    event.getPlayer().openInventory(bookshelf.getInventory(event.getPlayer()));
                }
                if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
                    if (!bookshelf.getOwner().equals(event.getPlayer().getName())) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.SHELF_NOT_OWNER, event.getPlayer());
                        return;
                    }
                    openBookShelves.put(event.getPlayer(), bookshelf);
                    bookshelf.setEditmode(Boolean.TRUE);
                    event.getPlayer().openInventory(bookshelf.getInventory(event.getPlayer()));
                }
            }
        }
    }

    @EventHandler
    public void onBookShelfCloseEvent(InventoryCloseEvent event) {
        if (event.getInventory().getTitle().contains("BookShelf")) {
            BookShelf shelf;
            if ((shelf = openBookShelves.remove((Player) event.getPlayer())) != null) {
                if (event.getInventory().getTitle().contains("Editmode")) {
                    plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHELF_EDITED, (Player) event.getPlayer());
                }
                shelf.setContent(event.getInventory().getContents());
                plugin.getBccsIO().updateBookshelf(shelf);
            }
        }
    }
}
