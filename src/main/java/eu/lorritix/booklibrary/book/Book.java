/*
 * Represents one library book, with its title, author, pages, date and store-side figures such as
 * id, price, flags, sales and rating. A Book is built either from a written book item a player
 * holds or from values the store has loaded, and it can be turned back into item stacks.
 */
package eu.lorritix.booklibrary.book;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class Book {

    private int bookid;
    private String author;
    private String title;
    private Date date;
    /**
     * Both constructors keep the list reference they are given, so getPages hands callers that
     * same list.
     */
    private final List<String> pages;
    private double price;
    private String flags;
    private int soldcount;
    private Double rating;
    private int ratingscount;

    /**
     * Author, title and pages are read from the item's BookMeta, and the date is set to the
     * current time. The id, price, sales and rating count stay 0, flags stay null and rating stays
     * null. The cast fails with ClassCastException if the item's meta is not a BookMeta.
     */
    public Book(ItemStack bookItem) {
        Calendar calendar = new GregorianCalendar();
        BookMeta bookMeta = (BookMeta) bookItem.getItemMeta();
        author = bookMeta.getAuthor();
        title = bookMeta.getTitle();
        date = calendar.getTime();
        pages = bookMeta.getPages();
    }

    /**
     * The price arrives as a Double and is unboxed into the primitive field. The rating arrives as
     * a double and is boxed into the Double field.
     */
    public Book(int bookid, String title, String author, Date date, List<String> pages, String flags, Double price, int soldcount, double rating, int ratingscount) {
        this.bookid = bookid;
        this.title = title;
        this.author = author;
        this.pages = pages;
        this.flags = flags;
        this.price = price;
        this.soldcount = soldcount;
        this.rating = rating;
        this.ratingscount = ratingscount;
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getPages() {
        return pages;
    }
    public int getSoldCount() {
        return soldcount;
    }
    public double getRating() {
        return rating;
    }

    /**
     * The index is zero-based. An index outside the page list throws IndexOutOfBoundsException.
     */
    public String getPage(int page) {
        return pages.get(page);
    }
    public Date getDate() {
        return date;
    }
    public Double getPrice() {
        return price;
    }
    public String getFlags() {
        return flags;
    }
    public int getBookID() {
        return bookid;
    }
    public int getRatingsCount() {
        return ratingscount;
    }

    /**
     * A single written book is built first, and then its material is switched to the writable book
     * and quill.
     */
    public ItemStack unsign() {
        ItemStack itemStack = generateItemStack(1);
        itemStack.setType(Material.BOOK_AND_QUILL);
        return itemStack;
    }

    /**
     * A fresh written-book item gets this book's author, title and pages, and am becomes its stack
     * size.
     */
    public ItemStack generateItemStack(int am) {
        ItemStack is = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta bookMeta = (BookMeta) is.getItemMeta();
        bookMeta.setAuthor(author);
        bookMeta.setTitle(title);
        bookMeta.setPages(pages);
        is.setItemMeta(bookMeta);
        is.setAmount(am);
        return is;
    }

}
