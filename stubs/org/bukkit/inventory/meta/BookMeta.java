// Stand-in for the Bukkit API's BookMeta: title, author and pages of a book.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the title, author and pages with no checks; unlike Bukkit, where setTitle returns a
 * boolean and refuses an overlong title, this setTitle returns nothing and accepts any length.
 */
public class BookMeta extends ItemMeta {

    private static final long serialVersionUID = 1L;

    private String title;
    private String author;
    private ArrayList<String> pages = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
