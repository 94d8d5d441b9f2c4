/*
 * Runs the add and remove commands for shelves on the bookshelf block the player is looking at.
 * Both reject any other block with an error message and pass the block's location to the IO
 * object. Adding also opens the new empty shelf for the player.
 */
package eu.lorritix.shelf;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPlugin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Handles add and remove commands.
 */
public class BookShelfHandler {
    
    private final BookLibraryPlugin plugin;

    public BookShelfHandler(BookLibraryPlugin plugin) {
        this.plugin = plugin;
    }
    
    public void addShelf(Player p) {
        // Null lets only air be looked through, up to 5 blocks away; beyond that the block found
        // is air and the type check fails.
        Block block = p.getTargetBlock(null, 5);
        if(!block.getType().equals(Material.BOOKSHELF)) {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_A_BOOKSHELF, p);
            return;
        }
        // Null content gives an empty chest when it is first opened.
        BookShelf bs = new BookShelf(null, block.getLocation(), p.getName());
        // The shelf is opened only after storage accepted it, so a closed window always has a
        // stored row to update.
        if(plugin.getBccsIO().createBookshelf(bs)) {
            plugin.getBookShelfListener().openBookShelf(p, bs);
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, p);
        }
    }

    public void removeShelf(Player p) {
        Block block = p.getTargetBlock(null, 5);
        if(!block.getType().equals(Material.BOOKSHELF)) {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_A_BOOKSHELF, p);
            return;
        }
        // Success depends only on the IO result, so no owner check is made here.
        if(plugin.getBccsIO().removeBookshelf(block.getLocation())) {
            plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.SHELF_DESTOREYED, p);
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, p);
        }
    }

}
