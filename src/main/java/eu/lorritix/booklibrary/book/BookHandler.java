/*
 * Carries out the player-facing library actions: committing a held written book, copying, buying,
 * deleting, unsigning, rating, setting flags or price, and printing listings and book details.
 * Most actions read or write through the store returned by plugin.getBccsIO() and report their
 * outcome through the plugin's message handler. When an Economy was supplied, money is checked and
 * withdrawn on the player's offline-player account. Fees come from the config keys
 * bookCommitPrice, bookPricePerPage and bookCopyPrice, while sale prices come from the stored
 * book. Ownership checks compare the book's author string with the player's name.
 */
package eu.lorritix.booklibrary.book;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPermission;
import eu.lorritix.booklibrary.BookLibraryPlugin;

import java.util.ArrayList;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class BookHandler {

    private final static Logger logger = Logger.getLogger(BookHandler.class.getName());

    /**
     * This may be null. Every money step below is guarded by a null check, so without an economy,
     * committing, copying and buying cost nothing.
     */
    private final Economy economy;
    private final BookLibraryPlugin plugin;

    public BookHandler(BookLibraryPlugin plugin, Economy economy) {
        this.plugin = plugin;
        this.economy = economy;
    }

    public void commitBook(Player player, String flags) {
        PlayerInventory playerInv = player.getInventory();
        ItemStack inHandItem = playerInv.getItemInHand();
        // Economy calls are keyed by this offline-player view, looked up by the player's UUID.
        OfflinePlayer op = Bukkit.getOfflinePlayer(player.getUniqueId());
        // Only a signed written book can be committed. Any other held item gets the UNSIGNED_BOOK
        // error.
        if (inHandItem.getType() == Material.WRITTEN_BOOK) {
            if (economy != null) {
                // The balance is checked before the store is asked; the fee is taken only once the
                // store has added the book.
                Double price = plugin.getConfig().getDouble("bookCommitPrice");
                if (!economy.has(op, price)) {
                    plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_ENOUGH_MONEY, player);
                    return;
                }
            }
            Book book = new Book(inHandItem);
            // This is the sale price stored with the book, not the fee charged. It is the commit
            // fee plus one per-page price for each page: with a fee of 10, 2 per page and 5 pages,
            // it gives 10 + 5 * 2 = 20.
            double price = plugin.getConfig().getDouble("bookCommitPrice") + book.getPages().size() * plugin.getConfig().getDouble("bookPricePerPage");
            int bookID = plugin.getBccsIO().commitBook(book, flags, price);
            // A stored id above 0 means the book was added, 0 that the title exists already, and
            // anything else a failed store.
            if (bookID > 0) {
                if (economy != null) {
                    economy.withdrawPlayer(op, plugin.getConfig().getDouble("bookCommitPrice"));
                }
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_COMMITED, player);
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(bookID == 0 ? BookLibraryMessage.BOOK_EXISTS_ALREADY : BookLibraryMessage.UNKNOWN_ERROR, player);
        } else
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNSIGNED_BOOK, player);
    }

    /**
     * The held item must be a written book, but the copies are made from isbook, which the caller
     * supplies.
     */
    public void copyBook(Player player, ItemStack isbook, int amount) {
        OfflinePlayer op = Bukkit.getOfflinePlayer(player.getUniqueId());
        if (player.getItemInHand() != null && player.getItemInHand().getType().equals(Material.WRITTEN_BOOK)) {
            Book book = new Book(isbook);
            // Protected titles are refused before the space or money checks, so nothing is charged
            // for them.
            if (plugin.getBccsIO().isProtected(book.getTitle())) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.COPY_PROTECTION, player);
                return;
            }
            // The copies need a free slot, checked before payment.
            if (player.getInventory().firstEmpty() == -1) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.FULL_INV, player);
                return;
            }
            // Only a request for exactly one copy goes through the balance check and withdrawal.
            // Any other amount reaches addItem without touching the economy.
            if (amount == 1 && economy != null) {
                double price = plugin.getConfig().getDouble("bookCopyPrice");
                if (!economy.has(op, price)) {
                    plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_ENOUGH_MONEY, player);
                    return;
                }
                economy.withdrawPlayer(op, price);
            }
            // All copies go in as one stack of the requested size.
            player.getInventory().addItem(book.generateItemStack(amount));
            plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_COPIED, player);
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNSIGNED_BOOK, player);
        }
    }

    public void searchBook(Player player, String keyword, int page) {
        page = -1;             //keine Seiten in der Suche möglich
        if (page < 0) {
            page = 0;
        }
        // The store is always asked for page 0 here. A null or empty result leads to the
        // NO_BOOK_FOUND_WITH_KEYWORD error, which quotes the keyword.
        ArrayList<Book> books = plugin.getBccsIO().searchBook(keyword, page);
        if (books != null && !books.isEmpty()) {
            // A header row with the ID, title and author labels comes first, then one row per book
            // in the same colour order.
            player.sendMessage(ChatColor.RED + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + ChatColor.WHITE + " " + ChatColor.GRAY + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.AUTHOR) + ChatColor.WHITE);
            for (Book b : books) {
                player.sendMessage(ChatColor.RED + "" + b.getBookID() + ChatColor.WHITE + " " + ChatColor.GRAY + b.getTitle() + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + b.getAuthor() + ChatColor.WHITE);
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_BOOK_FOUND_WITH_KEYWORD, player, keyword);
    }

    public void buyBook(Player player, int bookid) {
        Book book = plugin.getBccsIO().getBook(bookid);
        OfflinePlayer op = Bukkit.getOfflinePlayer(player.getUniqueId());
        // Free space is checked before the book lookup is used, so a full inventory reports
        // FULL_INV even for an id that does not exist.
        if (player.getInventory().firstEmpty() != -1) {
            if (book != null) {
                if (economy != null) {
                    double price = book.getPrice();
                    if (!economy.has(op, price)) {
                        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NOT_ENOUGH_MONEY, player);
                        return;
                    }
                    // Money is taken first, then the sales counter is raised, and only then is the
                    // item handed over. A failure after the withdrawal leaves the player charged.
                    economy.withdrawPlayer(op, price);
                }
                plugin.getBccsIO().addBuyCounter(bookid);
                player.getInventory().addItem(book.generateItemStack(1));
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_BOUGHT, player, String.valueOf(bookid));
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, player);
        } else
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.FULL_INV, player);

    }

    public void uncommitBook(Player player, int bookid) {
        Book book = plugin.getBccsIO().getBook(bookid);
        if (book != null) {

            // Deletion is allowed for the player whose name matches the stored author, or for
            // anyone holding the UNCOMMITALL permission.
            if (book.getAuthor().equals(player.getName()) || plugin.getPermissionHandler().checkPermission(BookLibraryPermission.UNCOMMITALL, player.getUniqueId())) {
                // The store's boolean result decides between the success message and
                // UNKNOWN_ERROR.
                if (plugin.getBccsIO().uncommitBook(bookid)) {
                    plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_DELETED, player, String.valueOf(bookid));
                    return;
                }
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, player);
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_AUTHOR, player);
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, player);
        }
    }

    public void showBestseller(Player player) {
        // A null or empty list from the store leads to the NO_BOOKS_FOUND error.
        ArrayList<Book> books = plugin.getBccsIO().getBestseller();
        if (books != null && !books.isEmpty()) {
            plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHOW_BESTSELLER, player);
            player.sendMessage(ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.RANK) + " " + ChatColor.RED + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + " " + ChatColor.GRAY + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + " " + ChatColor.DARK_AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.AUTHOR) + " " + ChatColor.LIGHT_PURPLE + plugin.getMessageHandler().getTextValue(BookLibraryMessage.SOLD) + " " + ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.PRICE));
            for (Book b : books) {
                // Book does not override equals, so indexOf matches by identity and yields each
                // entry's own 1-based position as its rank.
                player.sendMessage(ChatColor.AQUA + "" + (books.indexOf(b) + 1) + ChatColor.WHITE + " " + ChatColor.RED + b.getBookID() + ChatColor.WHITE + " " + ChatColor.GRAY + b.getTitle() + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + b.getAuthor() + ChatColor.WHITE + " " + ChatColor.LIGHT_PURPLE + b.getSoldCount() + " " + ChatColor.YELLOW + b.getPrice());
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_BOOKS_FOUND, player);
    }

    public void showTopBooks(Player player) {
        ArrayList<Book> books = plugin.getBccsIO().getTop();
        if (books != null && !books.isEmpty()) {
            plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHOW_TOP, player);
            player.sendMessage(ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.RANK) + " " + ChatColor.RED + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + " " + ChatColor.GRAY + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + " " + ChatColor.DARK_AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.AUTHOR) + " " + ChatColor.LIGHT_PURPLE + plugin.getMessageHandler().getTextValue(BookLibraryMessage.SOLD) + " " + ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BookLibraryMessage.RATING) + " " + ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.PRICE));
            for (Book b : books) {
                // This matches the bestseller row, with a rating column added between the sales
                // and price columns.
                player.sendMessage(ChatColor.AQUA + "" + (books.indexOf(b) + 1) + ChatColor.WHITE + " " + ChatColor.RED + b.getBookID() + ChatColor.WHITE + " " + ChatColor.GRAY + b.getTitle() + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + b.getAuthor() + ChatColor.WHITE + " " + ChatColor.LIGHT_PURPLE + b.getSoldCount() + " " + ChatColor.GOLD + b.getRating() + " " + ChatColor.YELLOW + b.getPrice());
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_BOOKS_FOUND, player);
    }

    public void showNewestBooks(Player player) {
        ArrayList<Book> books = plugin.getBccsIO().getNewest();
        if (books != null && !books.isEmpty()) {
            plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHOW_NEWEST, player);
            player.sendMessage(ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.RANK) + " " + ChatColor.RED + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + " " + ChatColor.GRAY + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + " " + ChatColor.DARK_AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.AUTHOR) + " " + ChatColor.LIGHT_PURPLE + plugin.getMessageHandler().getTextValue(BookLibraryMessage.SOLD) + " " + ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.DATE));
            for (Book b : books) {
                // The date is printed in Date.toString's default format.
                player.sendMessage(ChatColor.AQUA + "" + (books.indexOf(b) + 1) + ChatColor.WHITE + " " + ChatColor.RED + b.getBookID() + ChatColor.WHITE + " " + ChatColor.GRAY + b.getTitle() + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + b.getAuthor() + ChatColor.WHITE + " " + ChatColor.LIGHT_PURPLE + b.getSoldCount() + " " + ChatColor.YELLOW + b.getDate().toString());
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_BOOKS_FOUND, player);
    }

    public void unsignBook(Player player) {
        ItemStack itemStack = player.getInventory().getItemInHand();
        if (itemStack.getType() == Material.WRITTEN_BOOK) {
            Book book = new Book(itemStack);
            // Unsigning is open to the book's author or to a holder of the UNSIGNALL permission.
            // It works on the held item only and does not consult the store.
            if (player.getName().equals(book.getAuthor()) || plugin.getPermissionHandler().checkPermission(BookLibraryPermission.UNSIGNALL, player.getUniqueId())) {
                // The held written book is replaced by a writable copy carrying the same pages.
                player.getInventory().setItemInHand(book.unsign());
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_UNSIGNED, player);
                return;
            } else
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_AUTHOR, player);
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNSIGNED_BOOK, player);
        }
    }

    public void setBookFlags(Player player, int bookid, String flags) {
        Book book = plugin.getBccsIO().getBook(bookid);
        // Only the author may change flags, with no permission override. An unknown id also gets
        // the NO_AUTHOR message, because a null book fails the same test.
        if (book != null && book.getAuthor().equals(player.getName())) {
            if (plugin.getBccsIO().setBookFlags(bookid, flags)) {
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.FLAGS_SET, player);
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, player);
        } else
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_AUTHOR, player);
    }

    public void setBookPrice(Player player, int bookid, double price) {
        Book book = plugin.getBccsIO().getBook(bookid);
        // The same rule as for flags applies here: only the author can set the price, and an
        // unknown id also reports NO_AUTHOR.
        if (book != null && book.getAuthor().equals(player.getName())) {
            if (plugin.getBccsIO().setBookPrice(bookid, price)) {
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.PRICE_SET, player);
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, player);
        } else
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_AUTHOR, player);
    }

    public void showPlayerBooks(Player player, int page) {
        page = -1;       //keine Seiten in der Liste möglich
        if (page < 0) {
            page = 0;
        }
        // Books are fetched by the player's name as the author key, always from page 0.
        ArrayList<Book> books = plugin.getBccsIO().getPlayerBooks(player.getName(), page);
        if (books != null && !books.isEmpty()) {
            plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHOW_PLAYERBOOKS, player);
            player.sendMessage(ChatColor.RED + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + " " + ChatColor.GRAY + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + " " + ChatColor.LIGHT_PURPLE + plugin.getMessageHandler().getTextValue(BookLibraryMessage.SOLD) + " " + ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.PRICE) + " " + ChatColor.DARK_AQUA + plugin.getMessageHandler().getTextValue(BookLibraryMessage.RATING) + " " + ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BookLibraryMessage.FLAGS));
            for (Book b : books) {
                // Flags are shown here because every listed book belongs to the requesting player.
                player.sendMessage(ChatColor.RED + "" + b.getBookID() + ChatColor.WHITE + " " + ChatColor.GRAY + b.getTitle() + ChatColor.WHITE + " " + ChatColor.LIGHT_PURPLE + b.getSoldCount() + ChatColor.WHITE + " " + ChatColor.YELLOW + b.getPrice() + ChatColor.WHITE + " " + ChatColor.DARK_AQUA + b.getRating() + ChatColor.WHITE + " " + ChatColor.GOLD + b.getFlags());
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.NO_BOOKS_FOUND, player);
    }

    public void rateBook(Player player, int bookid, int mark) {
        Book book = plugin.getBccsIO().getBook(bookid);
        if (book == null) {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, player);
            return;
        }
        // Authors cannot rate their own books.
        if (!book.getAuthor().equals(player.getName())) {
            // Each player name can rate a book once. The mark is passed to the store as given.
            if (!plugin.getBccsIO().hasRatedBook(bookid, player.getName())) {
                plugin.getBccsIO().rateBook(player.getName(), bookid, mark);
                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.BOOK_RATED, player);
                return;
            }
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ALREADY_RATED, player);
        } else
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.YOU_CANT_RATE_YOUR_OWN, player);
    }

    public void showBookInfo(Player player, int bookid) {
        // The info header is sent before the lookup, so it appears even when the id turns out not
        // to exist.
        plugin.getMessageHandler().sendInfoMsg(BookLibraryMessage.SHOW_INFO, player);
        Book book = plugin.getBccsIO().getBook(bookid);
        if (book != null) {
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.ID) + ": " + ChatColor.WHITE + book.getBookID());
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.TITLE) + ": " + ChatColor.WHITE + book.getTitle());
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.AUTHOR) + ": " + ChatColor.WHITE + book.getAuthor());
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.PAGESCOUNT) + ": " + ChatColor.WHITE + book.getPages().size());
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.SOLD) + ": " + ChatColor.WHITE + book.getSoldCount());
            // In the rating text, {0} is replaced by the average rating and {1} by the number of
            // ratings.
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.BOOK_RATING).replace("{0}", String.valueOf(book.getRating())).replace("{1}", String.valueOf(book.getRatingsCount())));
            player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.PRICE) + ": " + ChatColor.WHITE + book.getPrice());
            // Flags are shown only to the book's author.
            if (player.getName().equals(book.getAuthor())) {
                player.sendMessage(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BookLibraryMessage.FLAGS) + ": " + ChatColor.WHITE + book.getFlags());
            }
            return;
        }
        plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, player);
    }

    /**
     * price / 100 is integer division and happens before the multiply, so any price under 100
     * yields 0. With price 250, factor 1 and added 4, the tiers at 1 and 3 are reached but the one
     * at 5 is not, so the income is 250 / 100 * 60 = 2 * 60 = 120.
     */
    public int calculateIncome(int price, double factor, int added) {
        int income = price / 100 * 40;
        // Later thresholds override earlier ones, so the highest tier reached wins, from 40% up to
        // 100% at 20 * factor or more.
        if (added >= 1 * factor) income = price / 100 * 50;
        if (added >= 3 * factor) income = price / 100 * 60;
        if (added >= 5 * factor) income = price / 100 * 70;
        if (added >= 8 * factor) income = price / 100 * 80;
        if (added >= 10 * factor) income = price / 100 * 90;
        if (added >= 20 * factor) income = price / 100 * 100;
        return income;
    }
}
