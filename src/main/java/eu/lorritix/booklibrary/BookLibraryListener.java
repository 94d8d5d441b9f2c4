/*
 * Runs the library's in-world features from player events: certifying clone signs, copying a held
 * written book by right-clicking such a sign, giving a configured book on first join, handing out
 * hint books from paper item frames, and passing the title of any used written book to autodelete.
 * Stored data comes through plugin.getBccsIO(), replies go through the message handler and rights
 * are checked through the permission handler. The economy passed in may be null, and copying is
 * then free.
 */
package eu.lorritix.booklibrary;

import eu.lorritix.booklibrary.book.Book;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Rotation;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class BookLibraryListener implements Listener {

    private static final Logger logger = Logger.getGlobal();
    
    /**
     * Vault economy captured at construction; null when no provider was registered, which skips
     * charging in the copy handler.
     */
    private final Economy economy;
    private final BookLibraryPlugin plugin;
    
    public BookLibraryListener(BookLibraryPlugin plugin, Economy economy) {
       this.economy = economy;
       this.plugin = plugin;
    }
    
    
    /**
     * A new sign counts as a clone sign only when its first line equals the configured CLONE_SIGN
     * text exactly; without CREATESIGN the block is broken with its drops.
     */
    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        
        if (plugin.getMessageHandler().getTextValue(BookLibraryMessage.CLONE_SIGN).equals(event.getLine(0))) {
           if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.CREATESIGN, player.getUniqueId())) {
               // Writes a fixed marker on the second line; the copy handler matches only the first
               // line, not this one.
               event.setLine(1, "zertifiziert");
            } else {
               plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_PERMISSION, player);
               event.getBlock().breakNaturally();
            }
        }
    }
    
    /**
     * Checks run in a set order and each failure returns before anything is charged: written book
     * held, title not copy-protected, free slot, then funds. Example: with bookCopyPrice 5.0 and a
     * balance of 3.0, has fails, NOT_ENOUGH_MONEY is sent and no book is made.
     */
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        PlayerInventory playerInventory = player.getInventory();
        ItemStack itemInHand = playerInventory.getItemInHand();
        
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            BlockState state = event.getClickedBlock().getState();
            if (state instanceof Sign) {
                Sign sign = (Sign) state;
                if (sign.getLine(0).equals(plugin.getMessageHandler().getTextValue(BookLibraryMessage.CLONE_SIGN))) {
                    if (itemInHand.getType() != Material.WRITTEN_BOOK) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNSIGNED_BOOK, player);
                        return;
                    }
                    Book book = new Book(itemInHand);
                    
                    if (plugin.getBccsIO().isProtected(book.getTitle())) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.COPY_PROTECTION, player);
                        return;
                    }
                    
                    // The copy needs a free slot, checked before payment.
                    if (playerInventory.firstEmpty() == -1) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.FULL_INV, player);
                        return;
                    }
                    
                    if (economy != null) {
                        double price = plugin.getConfig().getDouble("bookCopyPrice");
                        // Vault's has and withdrawPlayer are both called with this OfflinePlayer,
                        // looked up by the same UUID.
                        OfflinePlayer op = Bukkit.getOfflinePlayer(player.getUniqueId());
                        if (!economy.has(op, price)) {
                            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_ENOUGH_MONEY, player);
                            return;
                        }
                        economy.withdrawPlayer(op, price);
                    } 
                    
                    ItemStack newBook = book.generateItemStack(1);
                    playerInventory.addItem(newBook);
                    player.updateInventory();
                    plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_COPIED, player);
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        
        Player player = event.getPlayer();
        
        // Only on a player's very first join, and only when giveBookOnFirstJoin is true, is the
        // stored book with id firstJoinBookID added to the inventory.
        if (!player.hasPlayedBefore() && plugin.getConfig().getBoolean("giveBookOnFirstJoin")) {
            Book book = plugin.getBccsIO().getBook(plugin.getConfig().getInt("firstJoinBookID"));
            ItemStack newBook = book.generateItemStack(1);
            player.getInventory().addItem(newBook);
            plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.FIRST_JOIN_MESSAGE, player);
        }
            
    }
    
   @EventHandler
    public void onItemFrameClicked(PlayerInteractEntityEvent event) {
        
        Player player = event.getPlayer();
        Entity entity = event.getRightClicked();
        
        if (!(entity instanceof ItemFrame)) { return; }
        
        ItemFrame itemFrame = ((ItemFrame) entity);
        Location itemFrameLocation = itemFrame.getLocation();
        
        if (!itemFrame.getItem().getType().equals(Material.PAPER)) { return; }
        
        // Hints are keyed by the frame Location's toString text; a result of 0 means no hint at
        // that spot and the click is ignored.
        int hintid = plugin.getBccsIO().hintExists(itemFrameLocation.toString());

        if (hintid == 0) { return; }
        
        // Set before the empty-hand check, so it happens even when the player is turned away
        // below.
        itemFrame.setRotation(Rotation.COUNTER_CLOCKWISE);
        
        // The hint book replaces whatever is held via setItemInHand, so the hand must be empty.
        if (!player.getItemInHand().getType().equals(Material.AIR)) { 
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HAS_ITEM_IN_HAND, player);
            return; 
        }
        
        // Receipt is tracked per player name; a player who already has this hint gets
        // ALREADY_GOT_HINT instead of a second book.
        if ((hintid != 0) && !(plugin.getBccsIO().hasHint(player.getName(), hintid))) {
            player.setItemInHand(plugin.getBccsIO().getHintBook(player, hintid).generateItemStack(1));
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ALREADY_GOT_HINT, player);
        }
    }
    
    /**
     * Runs on every PlayerInteractEvent with a written book in hand, whatever the action,
     * including the sign clicks handled above; the book's title goes to autodelete.
     */
    @EventHandler
    public void onOpenBook(PlayerInteractEvent event) {
        ItemStack stack = event.getItem();
        Player player = event.getPlayer();
        if (stack != null && stack.getType() == Material.WRITTEN_BOOK) {
            plugin.getBccsIO().autodelete(player, (new Book(stack)).getTitle());
        }
    }
}
