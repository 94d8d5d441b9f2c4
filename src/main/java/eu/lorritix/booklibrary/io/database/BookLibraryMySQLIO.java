/*
 * Stores the library's books, pages, ratings, book hints, hint holders and bookshelves in MySQL.
 * Each query is named in BookLibraryQueryPool and runs through the inherited prepare method, with
 * statements and result sets closed by try-with-resources. Methods that return books build each
 * one through getBook, which runs a pages query, a books query and getRating, so list queries
 * issue several queries per row. Database failures are logged and mapped to a neutral result such
 * as false, 0, -1, null or a partial list; none is rethrown. Hints are keyed by the item frame's
 * Location.toString(), while bookshelves are keyed by LocationConverter strings.
 */
package eu.lorritix.booklibrary.io.database;

import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCMySQLDatabaseIO;
import de.bibercraft.bccore.utils.ItemStackSerialization;
import de.bibercraft.bccore.utils.LocationConverter;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPermission;
import eu.lorritix.booklibrary.BookLibraryPlugin;
import eu.lorritix.booklibrary.book.Book;
import eu.lorritix.booklibrary.io.BookLibraryIO;
import eu.lorritix.shelf.BookShelf;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 *  The class which handles the MySQL storage of the plugin.
 */
public class BookLibraryMySQLIO extends BCMySQLDatabaseIO implements BookLibraryIO {

    /**
     * Shared by handleDBError and the schema methods, so every error of this class goes to the
     * server's logger named "Minecraft".
     */
    private static final Logger logger = Logger.getLogger("Minecraft");

    /**
     * getVersion returns this schema version. onUpgrade only knows how to move from version 1, so
     * raising this value needs a new case there.
     */
    private static final int VERSION = 2;

    /**
     * Constructor
     * @param plugin the running plugin
     * @throws BCDatabaseException if a database error occurs
     */
    public BookLibraryMySQLIO(BookLibraryPlugin plugin) throws BCDatabaseException {
        // Each connection setting falls back to its default when the config lacks the key. For
        // example, a config without "port" connects to 3306, and one without "prefix" uses an
        // empty table prefix.
        super(
                plugin,
                plugin.getConfig().getString("prefix", ""),
                plugin.getConfig().getString("database", "booklibrary"),
                plugin.getConfig().getString("username", ""),
                plugin.getConfig().getString("password", ""),
                plugin.getConfig().getString("host", "localhost"),
                plugin.getConfig().getInt("port", 3306));
        // addHint and removeHint reach the message and permission handlers through this reference.
        this.plugin = plugin;
    }


    @Override
    public int commitBook(Book book, String flags, double price) {
        // Returns 0 when a book with this title already exists, -1 when the insert gives back no
        // generated key or a database error occurs, and otherwise the new book id. A book whose
        // pages could not all be stored is removed again.
        int bookid = -1;
        // The title check comes first, so a title that is already stored never reaches the insert.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
            ps.setString(1, book.getTitle());
            try (ResultSet rs = ps.executeQuery()) {

                if (!rs.next()) {
                    try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_BOOKS)) {
                        prestInsert.setString(1, book.getTitle());
                        prestInsert.setString(2, book.getAuthor());
                        prestInsert.setString(3, flags);
                        prestInsert.setDouble(4, price);
                        prestInsert.execute();
                        // The id that the database generates becomes the foreign key of every page
                        // row inserted below.
                        ResultSet generatedKeys = prestInsert.getGeneratedKeys();
                        if (generatedKeys != null && generatedKeys.next()) {
                            bookid = generatedKeys.getInt(1);
                        }
                    }

                    // Each page gets its own insert, in the order getPages returns them. A failure
                    // partway through jumps to the catch with bookid already set.
                    for (String page : book.getPages()) {
                        try (PreparedStatement psInsert = prepare(BookLibraryQueryPool.INSERT_INTO_PAGES)) {
                            psInsert.setInt(1, bookid);
                            psInsert.setString(2, page);
                            psInsert.execute();
                        }
                    }
                } else {
                    return 0;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            if (bookid > 0) {
                uncommitBook(bookid);
            }
            // Reset after the rollback, so that callers see -1 even though a key was generated.
            bookid = -1;
        }
        // The -1 start value is only replaced by a successful generated key.
        return bookid;
    }

    @Override
    public boolean uncommitBook(int bookid) {
        // The books row is deleted before the pages. If this first delete fails, the pages are
        // left untouched and false is returned.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            ps.execute();
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
        // If only this delete fails, the book row is already gone but its pages remain, and the
        // result is still false.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_PAGES)) {
            ps.setInt(1, bookid);
            ps.execute();
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    @Override
    public boolean setBookFlags(int bookid, String flags) {
        // The result is true once the update executes, even when no book has this id.
        try (PreparedStatement prestUpdate = prepare(BookLibraryQueryPool.UPDATE_FLAGS_FROM_BOOKS)) {
            prestUpdate.setString(1, flags);
            prestUpdate.setInt(2, bookid);
            prestUpdate.execute();
            return true;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public boolean setBookPrice(int bookid, Double price) {
        // The boxed price is unboxed by setDouble, so a null price raises a NullPointerException,
        // which this catch does not handle.
        try (PreparedStatement prestUpdate = prepare(BookLibraryQueryPool.UPDATE_PRICE_FROM_BOOKS)) {
            prestUpdate.setDouble(1, price);
            prestUpdate.setInt(2, bookid);
            prestUpdate.execute();
            return true;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public boolean addBuyCounter(int bookid) {
        // The new count is read, then written back: a stored sold value of 7 is written back as 8.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_SOLDS_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    try (PreparedStatement psUpdate = prepare(BookLibraryQueryPool.UPDATE_SOLDS_FROM_BOOKS)) {
                        psUpdate.setInt(1, rs.getInt("sold") + 1);
                        psUpdate.setInt(2, bookid);
                        psUpdate.execute();
                    }
                }
                // Reached whether or not the select found a row, so an unknown id still yields
                // true.
                return true;
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public boolean rateBook(String playername, int bookid, int rating) {
        // No duplicate check is made here. hasRatedBook is the separate query that tells whether
        // this player already rated the book.
        try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_RATINGS)) {
            prestInsert.setString(1, playername);
            prestInsert.setInt(2, bookid);
            prestInsert.setDouble(3, rating);
            prestInsert.execute();
            return true;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public ArrayList getRating(int bookid) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_RATING_FROM_BOOK)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {
                    // Index 0 holds the number of ratings and index 1 the average. For ratings 4
                    // and 5 the list is [2.0, 4.5]. Null means no row or a database error.
                    ArrayList<Double> ar = new ArrayList<>();
                    // The columns are read by the aggregate expressions used as labels. If AVG is
                    // SQL NULL, getDouble yields 0.0.
                    ar.add((double) rs.getInt("COUNT(rating)"));
                    ar.add(rs.getDouble("AVG(rating)"));
                    return ar;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return null;
    }

    @Override
    public boolean hasRatedBook(int bookid, String playername) {
        // The player is bound first and the book id second, which is the reverse of this method's
        // parameter order.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_RATING_FROM_RATINGS_WHERE_PLAYER)) {
            ps.setString(1, playername);
            ps.setInt(2, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public ArrayList searchBook(String keyword, int page) {
        ArrayList books = new ArrayList<>();
        // Five results per page: page 0 binds 0 and 5, page 2 binds 10 and 15.
        int start = page * 5;
        int to = (page + 1) * 5;
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_SEARCH_FROM_BOOKS)) {
            // The keyword is wrapped in "%%" on both sides, so "dragon" becomes "%%dragon%%" and
            // matches it anywhere in the column. In LIKE, "%%" works like "%".
            ps.setString(1, "%%" + keyword + "%%");
            ps.setString(2, "%%" + keyword + "%%");
            ps.setInt(3, start);
            ps.setInt(4, to);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each matched id costs a full getBook. A null result from getBook is added to
                    // the list as is.
                    books.add(getBook(rs.getInt("bookid")));
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getBestseller() {
        ArrayList books = new ArrayList<>();
        // Ordering and row count come entirely from the query. Each row then goes through getBook,
        // so a failure partway through returns the books gathered so far.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_BESTSELLER_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getTop() {
        ArrayList books = new ArrayList<>();
        // Same pattern as getBestseller, driven by the top-ratings query.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_TOP_RATINGS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getPlayerBooks(String player, int page) {
        // Uses the same five-per-page bounds as searchBook, with the player name matched against
        // the author.
        int start = page * 5;
        int to = (page + 1) * 5;
        ArrayList books = new ArrayList<>();
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_AUTHOR)) {
            ps.setString(1, player);
            ps.setInt(2, start);
            ps.setInt(3, to);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    books.add(getBook(rs.getInt("bookid")));
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getNewest() {
        ArrayList books = new ArrayList<>();
        // Same pattern as getBestseller, driven by the newest-books query.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_NEWEST_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override

    public void addHint(Player p, int bookid, int autodelete, ItemFrame itemFrame) {
        // The location string from toString is the only key of a hint. removeHint must build it
        // the same way to find the hint again.
        Location itemFrameLocation = itemFrame.getLocation();

        if (bookExists(bookid)) {
            // hintExists also returns 0 on a database error, so an error here is treated as "no
            // hint at this frame".
            if (hintExists(itemFrameLocation.toString()) == 0) {

                try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_BOOKHINTS)) {
                    prestInsert.setString(1, p.getName());
                    prestInsert.setInt(2, bookid);
                    prestInsert.setString(3, itemFrameLocation.toString());
                    prestInsert.setInt(4, autodelete);
                    prestInsert.execute();
                    // The success message is sent only after the insert executes. On a database
                    // error the player gets no message, only the log entry.
                    plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_CREATED, p, new String[]{""});

                } catch (SQLException | BCDatabaseException ex) {
                    handleDBError(ex);
                }

            } else {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_ALREADY_EXISTS, p, new String[]{""});
            }
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, p, new String[]{""});
        }
    }

    @Override
    public void removeHint(Player p, ItemFrame itemFrame) {
        // The result is the player's hint id at this frame, -1 when the player owns none there,
        // and 0 when the query failed.
        int hintid = isHintowner(p, itemFrame.getLocation().toString());
        // Holders of REMALLHINTS pass even when they own no hint here; the hint id of the holder
        // rows comes from the location, so another player's hint loses its holders too.
        if (hintid > 0 || plugin.getPermissionHandler().checkPermission(BookLibraryPermission.REMALLHINTS, p)) {
            // For a permission holder with no hint of their own here, hintid is -1 or 0, so the id
            // is looked up again by location alone. When no hint exists at all, this returns 0,
            // both deletes match nothing, and HINT_DELETED is still sent.
            hintid = hintExists(itemFrame.getLocation().toString());
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_BOOKHINTS)) {
                ps.setString(1, itemFrame.getLocation().toString());
                ps.execute();
            } catch (SQLException | BCDatabaseException ex) {
                handleDBError(ex);
                return;
            }
            // The hint row goes first. If deleting it fails, the method returns before the holders
            // are touched.
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS)) {
                ps.setInt(1, hintid);
                ps.execute();
            } catch (SQLException | BCDatabaseException ex) {
                handleDBError(ex);
                return;
            }
            plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_DELETED, p, new String[]{""});
        } else {
            // With hintid at 0, the owner check itself failed in the database; with -1, a hint here
            // is another player's.
            if (hintid == 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, p, new String[]{""});
            } else if (hintExists(itemFrame.getLocation().toString()) > 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_OWNER, p, new String[]{""});
            } else {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_FOUND, p, new String[]{""});
            }
        }
    }

    @Override
    public boolean isProtected(String title) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
            ps.setString(1, title);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // A substring check: any flags string containing "copyprotection" counts. An
                    // unknown title or a database error gives false.
                    return getBook(rs.getInt("bookid")).getFlags().contains("copyprotection");
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public boolean bookExists(int bookid) {
        // The title query serves only as a presence test. A database error reads as "no such
        // book", and addHint then reports ID_NOT_EXISTS.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_TITLE_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public int hintExists(String location) {
        try (PreparedStatement prestSelectFromHints = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_Loc)) {
            prestSelectFromHints.setString(1, location);
            try (ResultSet rsHint = prestSelectFromHints.executeQuery()) {

                if (rsHint.next()) {
                    // Callers treat 0 as "no hint". That works because AUTO_INCREMENT ids in
                    // bookhints start at 1.
                    return rsHint.getInt("bookhintid");
                } else {
                    return 0;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return 0;
    }

    @Override
    public int isHintowner(Player p, String location) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_PLAYER_AND_LOC)) {

            ps.setString(1, p.getName());
            ps.setString(2, location);
            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {
                    // Matching both player and location means a positive result proves ownership.
                    return rs.getInt("bookhintid");
                } else {
                    return -1;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        // 0 here means failure, unlike -1 above, and removeHint relies on that difference to
        // choose its message.
        return 0;
    }

    @Override

    public Book getBook(int bookid) {
        Book book = null;
        List<String> pages = new ArrayList<>();
        // select pages
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_FROM_PAGES)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Pages are collected in whatever order the query returns them, and that order
                    // becomes the book's page order.
                    pages.add(rs.getString("content"));
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return book;
        }
        // select all other
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_ID)) {
            ps.setInt(1, bookid);
            try (ResultSet rsBook = ps.executeQuery()) {
                // No books row leaves the book null, even when pages were found for the id.
                if (rsBook.next()) {
                    // getRating returns null when its query fails, and the book then stays null. Its
                    // two entries are passed here average first, then count.
                    ArrayList<Double> rating = getRating(bookid);
                    // With rating [2.0, 4.5], the book receives an average of 4.5 and a count of
                    // 2.
                    book = rating == null ? null : new Book(
                            bookid,
                            rsBook.getString("title"),
                            rsBook.getString("author"),
                            rsBook.getDate("date"),
                            pages,
                            rsBook.getString("flags"),
                            rsBook.getDouble("price"),
                            rsBook.getInt("sold"),
                            rating.get(1),
                            rating.get(0).intValue());
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return book;
    }

    @Override
    public int getBookID(String title) {
        // Only the bookid column is read from the full row. 0 means no such title or a database
        // error.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_TITLE)) {
            ps.setString(1, title);
            try (ResultSet rsBook = ps.executeQuery()) {
                if (rsBook.next()) {
                    return rsBook.getInt("bookid");
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return 0;
    }

    @Override
    public boolean hasHint(String playername, int hintid) {
        // The player is bound before the hint id, matching the parameter order of isHintowner's
        // query rather than this method's.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_HINTHOLDERS_WHERE_PLAYER)) {
            ps.setString(1, playername);
            ps.setInt(2, hintid);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public Book getHintBook(Player p, int hintid) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_HINTID)) {
            ps.setInt(1, hintid);
            try (ResultSet rs = ps.executeQuery()) {
                // Every call with an existing hint inserts another holder row, without checking
                // hasHint, so repeated calls add duplicate holder rows.
                if (rs.next()) {
                    try (PreparedStatement psHolder = prepare(BookLibraryQueryPool.INSERT_INTO_HINTHOLDERS)) {
                        psHolder.setString(1, p.getName());
                        psHolder.setInt(2, hintid);
                        // The holder row copies the hint's autodelete value, which replaces the
                        // column's default of 0.
                        psHolder.setInt(3, rs.getInt("autodelete"));
                        psHolder.execute();
                    }

                    // The holder row is already written when getBook runs, so it stays even if
                    // getBook returns null.
                    return getBook(rs.getInt("bookid"));
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return null;
    }

    @Override
    public void autodelete(Player p, String title) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_HINTID_FROM_HINTHOLDERS_WHERE_PLAYER)) {
            ps.setString(1, p.getName());
            // The title is resolved once, before the loop, and that id is compared against every
            // held hint.
            int bookid = getBookID(title);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A positive id means a stored book, since getBookID returns 0 when none
                    // matches. Only the holder row of the autodelete hint of this book goes.
                    try (PreparedStatement psHint = prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_AUTODELETE)) {
                        psHint.setInt(1, rs.getInt("hintid"));
                        // Binding 1 restricts the lookup to hints that were created with
                        // autodelete enabled.
                        psHint.setInt(2, 1);
                        try (ResultSet rsHint = psHint.executeQuery()) {
                            if (bookid > 0 && rsHint.next() && rsHint.getInt("bookid") == bookid) {
                                try (PreparedStatement psDelete = prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS_WHERE_ID)) {
                                    // Only the matching holder row is deleted. The hint itself
                                    // stays in bookhints for other players.
                                    psDelete.setInt(1, rs.getInt("hintholderid"));
                                    psDelete.execute();
                                    // The held item is cleared for each matching row, so several
                                    // matching rows clear the hand once per row.
                                    p.setItemInHand(null);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
    }

    /**
     * Handles all database errors which occured by this plugin.
     *
     * @param ex The exception.
     */
    private void handleDBError(Exception ex) {
        // The message starts with the configured table prefix, so with the default prefix it reads
        // "DB-Error ". The exception's stack trace is logged with it.
        logger.log(Level.SEVERE, prefix + "DB-Error ", ex);
    }

    /**
     * Creates the database tables if they do not exists.
     */
    public void onFirstCreate() {
        // All statements share one try block, so the first failing CREATE skips every table after
        // it. IF NOT EXISTS leaves existing tables unchanged, so column changes to those tables go
        // through onUpgrade instead.
        try (Statement stat = db.getConnection().createStatement()) {
            // Tables
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "books("
                    //bookid
                    + "bookid INT(11) AUTO_INCREMENT, "
                    //title
                    + "title VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, "
                    //author
                    + "author VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, "
                    //date
                    + "date timestamp DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                    // sold
                    + "sold INT(11) DEFAULT '0', "
                    //flags
                    + "flags VARCHAR(100), "
                    //price
                    + "price DOUBLE, "
                    + "PRIMARY KEY (bookid))ENGINE=MyISAM DEFAULT CHARSET=utf8;");

            // Each row holds one page, linked to its book only by bookid, with content limited to
            // 256 characters. A binary collation keeps the exact case of the page text.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `" + prefix + "pages` ("
                    //pageid,
                    + "  `pageid` int(11) NOT NULL AUTO_INCREMENT,"
                    //bookid,
                    + "  `bookid` int(11) NOT NULL,"
                    //content,
                    + "  `content` varchar(256) COLLATE utf8_bin NOT NULL,"
                    + "  PRIMARY KEY (`pageid`)"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_bin AUTO_INCREMENT=1 ;");

            // INT(1) sets a display width, not a range, so the column itself does not limit rating
            // values.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "ratings("
                    + "ratingid int(11) AUTO_INCREMENT, "
                    + "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, "
                    + "bookid INT(11) NOT NULL, "
                    + "rating INT(1) NOT NULL, "
                    + "PRIMARY KEY (ratingid))ENGINE=MyISAM DEFAULT CHARSET=utf8;");

            // location holds the Location.toString() text that addHint writes and removeHint
            // deletes by.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "bookhints("
                    //bookhintid
                    + "bookhintid int(11) NOT NULL AUTO_INCREMENT, "
                    //date
                    + "date timestamp DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                    //player
                    + "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, "
                    //bookid
                    + "bookid int(11) NOT NULL, "
                    //location
                    + "location VARCHAR(200) NOT NULL, "
                    //autodelete
                    + "autodelete TINYINT(1) NOT NULL DEFAULT '1', "
                    + "PRIMARY KEY (bookhintid))ENGINE=MyISAM DEFAULT CHARSET=utf8;");


            // Each row records that one player was given one hint. autodelete defaults to 0, but
            // getHintBook always supplies the hint's own value.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "hintholders("
                    //hintholderid
                    + "hintholderid int(11) NOT NULL AUTO_INCREMENT, "
                    //date
                    + "date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                    //player
                    + "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, "
                    //hintid
                    + "hintid int(11) NOT NULL, "
                    //autodelete
                    + "autodelete TINYINT(1) NOT NULL DEFAULT '0', "
                    + "PRIMARY KEY (hintholderid))ENGINE=MyISAM DEFAULT CHARSET=utf8;");

            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "subscribers("
                    // id
                    + "`subscriberid` int(11) AUTO_INCREMENT ,"
                    // timestamp
                    + "`date` TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,"
                    // subscriber
                    + "`subscriber` VARCHAR(16) NOT NULL ,"
                    //publisher
                    + "`publisher` VARCHAR(16) NOT NULL ,"
                    + "PRIMARY KEY (`subscriberid`) )ENGINE=MyISAM DEFAULT CHARSET=utf8;");

            // A new shelf's content stays NULL until updateBookshelf stores it.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "bookshelves("
                    + "`bookshelfid` int(11) NOT NULL AUTO_INCREMENT,"
                    + "`content` MEDIUMTEXT,"
                    + "`location` VARCHAR(200) NOT NULL,"
                    + "`unlimited` TINYINT(1) DEFAULT '0',"
                    + "`owner` VARCHAR(16) NOT NULL,"
                    + "PRIMARY KEY (`bookshelfid`))ENGINE=MyISAM DEFAULT CHARSET=utf8;");


        } catch (SQLException ex) {
            // Table creation logs with a fixed tag instead of the configured prefix that
            // handleDBError uses.
            logger.log(Level.SEVERE, "[BookLibrary] Failed to create tables ", ex);
        }
    }


    /**
     * Downgrades are refused for every source version.
     */
    public boolean onDowngrade(int fromVersion) {
        return false;
    }

    /**
     * Call when the software version has upgraded.
     *
     * @param fromVersion The old version of the software.
     * @return true if the action was successful.
     */
    public boolean onUpgrade(int fromVersion) {
        // Only the step from version 1 is handled, and the method returns true once that single
        // ALTER succeeds. Any other source version, including the current one, returns false.
        switch (fromVersion) {
            case 1:
                System.out.println("[BookLibrary]  starting db update one. ");
                try (Statement stat = db.getConnection().createStatement()) {

                    // Changes pages.content to varchar(256) NOT NULL, the same type that
                    // onFirstCreate uses for new tables.
                    stat.executeUpdate("ALTER TABLE " + prefix + "pages CHANGE content content varchar(256) NOT NULL;");
                    return true;
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Returns the target software version for this class
     *
     * @return should be return the value of VERSION
     */
    public int getVersion() {
        // Paired with onUpgrade, which only covers moving from version 1 to this value.
        return VERSION;
    }

    @Override
    public BookShelf getBookshelf(Location location) {
        BookShelf bookShelf = null;
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_BOOKSHELF)) {
            // Shelves are found by the LocationConverter string, the same form that
            // createBookshelf, updateBookshelf and removeBookshelf bind.
            ps.setString(1, LocationConverter.getString(location));
            try (ResultSet rsBook = ps.executeQuery()) {
                if (rsBook.next()) {
                    ItemStack[] content = null;
                    // Content is stored as a Base64 item stack string; a new shelf's null or empty
                    // content stays a null array. A decoding IOException is logged, and the shelf
                    // stays null.
                    if (rsBook.getString("content") != null && !rsBook.getString("content").isEmpty()) {
                        content = ItemStackSerialization.deserializeFromBase64(rsBook.getString("content"));
                    }
                    // When the location has no row, bookShelf stays null and is returned as null.
                    bookShelf = new BookShelf(content, location, rsBook.getString("owner"));
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return bookShelf;
    }

    @Override
    public boolean updateBookshelf(BookShelf bookshelf) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.UPDATE_BOOKSHELF)) {
            // The whole content array is serialized again on every save, and the row is matched by
            // its location string.
            ps.setString(1, ItemStackSerialization.serializeToBase64(bookshelf.getContent()));
            ps.setString(2, LocationConverter.getString(bookshelf.getLocation()));
            // True only when the update reports at least one row. A shelf that was never inserted
            // through createBookshelf gives false.
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public boolean createBookshelf(BookShelf bookshelf) {
        // Only location and owner are inserted, so content starts as NULL. No check for an
        // existing shelf at this location is made before the insert.
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.INSERT_INTO_BOOKSHELVES)) {
            ps.setString(1, LocationConverter.getString(bookshelf.getLocation()));
            ps.setString(2, bookshelf.getOwner());
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
    }

    @Override
    public boolean removeBookshelf(Location location) {
        try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_BOOKSHELF_WHERE_LOCATION)) {
            ps.setString(1, LocationConverter.getString(location));
            // Returns false when no row matched the location, as well as on a database error.
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }
}
