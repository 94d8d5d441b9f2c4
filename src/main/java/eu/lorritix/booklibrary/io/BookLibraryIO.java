package eu.lorritix.booklibrary.io;

import eu.lorritix.booklibrary.book.Book;
import eu.lorritix.shelf.BookShelf;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;

public interface BookLibraryIO {

    public int commitBook(Book book, String permsOwner, double price);

    public boolean uncommitBook(int bookID);

    public boolean setBookFlags(int bookID, String flags);

    public boolean setBookPrice(int bookID, Double price);

    public boolean addBuyCounter(int bookID);

    public boolean rateBook(String playerName, int bookID, int rating);

    public boolean hasRatedBook(int bookID, String playerName);

    public ArrayList searchBook(String name, int page);

    public ArrayList getBestseller();

    public ArrayList getTop();

    public ArrayList getPlayerBooks(String playerName, int amount);

    public ArrayList getNewest();

    public ArrayList getRating(int bookID);

    public void addHint(Player p, int bookID, int autodelete, ItemFrame itemframe);

    public void removeHint(Player pname, ItemFrame itemframe);

    public boolean isProtected(String bookname);

    public boolean bookExists(int bookID);

    public int hintExists(String itemFLoc);

    public int isHintowner(Player pname, String itemFLoc);

    public Book getBook(int bookID);

    public int getBookID(String bookTitle);

    public boolean hasHint(String itemFLoc, int bookID);

    public Book getHintBook(Player pname, int autodel);

    public void autodelete(Player pname, String itemFLoc);
    
    /* Shelf additions */
    public BookShelf getBookshelf(Location loc);
    
    public boolean updateBookshelf(BookShelf shelf);
    
    public boolean createBookshelf(BookShelf shelf);
    
    public boolean removeBookshelf(Location loc);
}
