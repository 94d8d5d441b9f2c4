/*
 * Declares the storage operations the plugin uses for books, flags, prices, sales, ratings, hints,
 * hint holders and bookshelves, keyed by book id, title, player name or location. Callers in the
 * hint and shelf code act on the returned status values and objects.
 */
package eu.lorritix.booklibrary.io;

import eu.lorritix.booklibrary.book.Book;
import eu.lorritix.shelf.BookShelf;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;

public interface BookLibraryIO {

    public int commitBook(Book book, String flags, double price);

    public boolean uncommitBook(int bookID);

    public boolean setBookFlags(int bookID, String flags);

    public boolean setBookPrice(int bookID, Double price);

    public boolean addBuyCounter(int bookID);

    public boolean rateBook(String playerName, int bookID, int rating);

    public boolean hasRatedBook(int bookID, String playerName);

    public ArrayList searchBook(String keyword, int page);

    public ArrayList getBestseller();

    public ArrayList getTop();

    public ArrayList getPlayerBooks(String playerName, int page);

    public ArrayList getNewest();

    public ArrayList getRating(int bookID);

    public void addHint(Player p, int bookID, int autodelete, ItemFrame itemframe);

    public void removeHint(Player player, ItemFrame itemframe);

    public boolean isProtected(String bookname);

    public boolean bookExists(int bookID);

    /**
     * HintHandler treats a result above 0 as a hint id and anything else as no hint.
     */
    public int hintExists(String location);

    public int isHintowner(Player player, String location);

    /**
     * HintHandler calls generateItemStack on the result without a null check.
     */
    public Book getBook(int bookID);

    public int getBookID(String bookTitle);

    public boolean hasHint(String playerName, int hintID);

    public Book getHintBook(Player player, int hintID);

    public void autodelete(Player player, String bookTitle);
    
    /* Shelf additions */
    public BookShelf getBookshelf(Location loc);
    
    /**
     * BookShelfListener ignores this result, so a failed save is not reported to the player.
     */
    public boolean updateBookshelf(BookShelf shelf);
    
    /**
     * BookShelfHandler opens the new shelf only when this returns true, and otherwise reports an
     * unknown error.
     */
    public boolean createBookshelf(BookShelf shelf);
    
    public boolean removeBookshelf(Location loc);
}
