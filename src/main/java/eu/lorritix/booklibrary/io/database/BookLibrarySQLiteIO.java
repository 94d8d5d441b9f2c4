/*
 * Stores and reads the book library's data in SQLite: books with their pages, ratings, sales
 * counts, item-frame hints with the players who hold them, and bookshelf contents. Most methods
 * prepare one statement from BookLibraryQueryPool through the inherited prepare method and bind
 * its parameters. On SQLException or BCDatabaseException they log through handleDBError and return
 * a neutral value such as false, 0, null or an empty list instead of throwing. List queries fetch
 * only ids and rebuild each Book through getBook, which reads the pages, the book row and the
 * rating aggregate in turn. Table names carry the inherited prefix, onFirstCreate builds all seven
 * tables, and getVersion with onUpgrade covers schema revisions.
 */
package eu.lorritix.booklibrary.io.database;

import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCSQLiteDatabaseIO;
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
 * sqlite implementation of the BookLibraryIO inteface.
 *
 */
public final class BookLibrarySQLiteIO extends BCSQLiteDatabaseIO implements BookLibraryIO {

    /**
     * Every error this class logs goes to the JVM logger named "Minecraft" at SEVERE level.
     */
    private final static Logger logger = Logger.getLogger("Minecraft");
    /**
     * Schema revision reported by getVersion; onUpgrade has a step only for version 1.
     */
    private final static int VERSION = 2;

    /**
     * constructor for the sqlite implementation of the BookLibraryIO interface.
     *
     *
     * @param p the plugin param from the bccore package to get sql connections
     *
     * @throws BCDatabaseException if it's unable to access connection pool.
     */
    public BookLibrarySQLiteIO(BookLibraryPlugin p) throws BCDatabaseException {
        // Passes the plugin to the base class, which supplies the connection behind prepare and
        // db.
        super(p, null, "book");
        // plugin is an inherited field; addHint and removeHint read the message and permission
        // handlers from it.
        this.plugin = p;
    }

    /**
     * Returns 0 when a book with the same title already exists, -1 when no generated key came back
     * or a database error occurred, and otherwise the new bookid. The book row is written before
     * the pages because each page row is keyed by the id SQLite assigns to that book row; a book
     * whose pages could not all be stored is removed again.
     */
    @Override
    public int commitBook(final Book book, final String flags, final double price) {
        int bookid = -1;
        // The title acts as the uniqueness key; the same exact-title SELECT is used by
        // isProtected.
        try(PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
            ps.setString(1, book.getTitle());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Nothing has been written on this path, so no cleanup is needed.
                    return 0;
                }
                try (PreparedStatement prestInsert = this.prepare(BookLibraryQueryPool.INSERT_INTO_BOOKS)) {
                    prestInsert.setString(1, book.getTitle());
                    prestInsert.setString(2, book.getAuthor());
                    prestInsert.setString(3, flags);
                    prestInsert.setDouble(4, price);
                    prestInsert.execute();

                    // The generated key is read from the insert statement itself; its result set
                    // is released when prestInsert closes.
                    ResultSet generatedKeys = prestInsert.getGeneratedKeys();
                    if (generatedKeys != null && generatedKeys.next()) {
                        bookid = generatedKeys.getInt(1);
                    }
                }
                List<String> pages = book.getPages();
                // Each page is inserted by its own statement, so a 3-page book costs three inserts
                // after the book row. A failure partway jumps to the catch, which removes the book
                // and any pages already stored.
                for (String page : pages) {
                    try(PreparedStatement psInsert = this.prepare(BookLibraryQueryPool.INSERT_INTO_PAGES)) {
                        psInsert.setInt(1, bookid);
                        psInsert.setString(2, page);
                        psInsert.execute();
                    }
                }
                return bookid;
            }

        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            // bookid is positive only once the book row exists, so a failure in the title check or
            // the book insert removes nothing.
            if (bookid > 0) {
                uncommitBook(bookid);
            }
            // Reset so the caller sees -1 even when a book row had been created and then removed.
            bookid = -1;
        }
        return bookid;
    }

    @Override
    public boolean uncommitBook(int bookid) {
        // The book row is deleted first and the pages second; if the first delete fails the method
        // returns false before touching pages. Ratings and hints that name this bookid are left in
        // place.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.DELETE_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            ps.execute();
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.DELETE_FROM_PAGES)) {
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
        // Returns true whenever the UPDATE runs without error, even when no row has this id.
        try (PreparedStatement prestUpdate = this.prepare(BookLibraryQueryPool.UPDATE_FLAGS_FROM_BOOKS)) {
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
        // setDouble unboxes the Double, so a null price throws NullPointerException, which this
        // catch does not handle.
        try (PreparedStatement prestUpdate = this.prepare(BookLibraryQueryPool.UPDATE_PRICE_FROM_BOOKS)) {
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
        // Reads the current sold count and writes back that count plus one in a second statement,
        // so sold 7 becomes 8.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_SOLDS_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                // An unknown bookid gives no row, so nothing changes and the method still returns
                // true.
                if (rs.next()) {
                    try (PreparedStatement psUpdate = this.prepare(BookLibraryQueryPool.UPDATE_SOLDS_FROM_BOOKS)) {
                        psUpdate.setInt(1, rs.getInt("sold") + 1);
                        psUpdate.setInt(2, bookid);
                        psUpdate.execute();
                    }
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    @Override
    public boolean rateBook(String playername, int bookid, int rating) {
        // Inserts a new row on every call without looking for an earlier one; hasRatedBook is the
        // check for an existing row.
        try (PreparedStatement prestInsert = this.prepare(BookLibraryQueryPool.INSERT_INTO_RATINGS)) {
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

    /**
     * Index 0 holds COUNT(rating) and index 1 holds AVG(rating); ratings of 4 and 5 give
     * [2.0, 4.5]. Returns null when the query yields no row or fails.
     */
    @Override
    public ArrayList getRating(int bookid) {
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_RATING_FROM_BOOK)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ArrayList<Double> ar = new ArrayList<>();
                    // COUNT is read as int and widened to double so both values fit one Double
                    // list; getBook narrows it back with intValue.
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
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_RATING_FROM_RATINGS_WHERE_PLAYER)) {
            ps.setString(1, playername);
            ps.setInt(2, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                // Any matching row counts; the rating value itself is not read.
                if (rs.next()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            // A database error is reported as not rated.
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public ArrayList searchBook(String keyword, int page) {
        ArrayList books = new ArrayList<>();
        // Pages are five books wide: page 0 binds 0 and 5, page 2 binds 10 and 15. How these two
        // values limit the rows is up to the query.
        int start = page * 5;
        int to = (page + 1) * 5;
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_SEARCH_FROM_BOOKS)) {
            // The keyword is wrapped in % wildcards, so "dragon" matches any text containing it;
            // %% is two adjacent wildcards and matches like one. Any % or _ in the keyword also
            // acts as a wildcard, and the same pattern fills both placeholders.
            ps.setString(1, "%%" + keyword + "%%");
            ps.setString(2, "%%" + keyword + "%%");
            ps.setInt(3, start);
            ps.setInt(4, to);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each hit costs a getBook call with three more queries, and a null returned
                    // by getBook is added to the list as it is.
                    books.add(this.getBook(rs.getInt("bookid")));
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
        // Statement and result set share one try-with-resources and close in reverse order; the
        // query takes no parameters, so its rows alone decide the list.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_BESTSELLER_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(this.getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getTop() {
        ArrayList books = new ArrayList<>();
        // Same pattern as getBestseller; order and size come entirely from SELECT_TOP_RATINGS.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_TOP_RATINGS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(this.getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public ArrayList getPlayerBooks(String player, int page) {
        // Same five-per-page arithmetic as searchBook: page 1 binds 5 and 10.
        int start = page * 5;
        int to = (page + 1) * 5;
        ArrayList books = new ArrayList<>();
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_AUTHOR)) {
            // Books are matched on the author column, which commitBook fills from Book.getAuthor.
            ps.setString(1, player);
            ps.setInt(2, start);
            ps.setInt(3, to);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    books.add(this.getBook(rs.getInt("bookid")));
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
        // Order and count come from SELECT_NEWEST_FROM_BOOKS; a failure part way keeps the books
        // read so far.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_NEWEST_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                books.add(this.getBook(rs.getInt("bookid")));
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return books;
    }

    @Override
    public void addHint(Player p, int bookid, int autodelete, ItemFrame itemFrame) {
        // The hint key is Location.toString() of the frame, unlike bookshelves, which use
        // LocationConverter; removeHint must build the same string to find it.
        Location itemFrameLocation = itemFrame.getLocation();
        if (bookExists(bookid)) {
            // hintExists returns 0 both for no hint and for a failed lookup, so a database error
            // here falls through to an insert attempt.
            if (hintExists(itemFrameLocation.toString()) == 0) {
                try (PreparedStatement prestInsert = this.prepare(BookLibraryQueryPool.INSERT_INTO_BOOKHINTS)) {
                    prestInsert.setString(1, p.getName());
                    prestInsert.setInt(2, bookid);
                    prestInsert.setString(3, itemFrameLocation.toString());
                    // Stored as given; autodelete later matches hints only when this value is 1,
                    // and getHintBook copies it into each holder row.
                    prestInsert.setInt(4, autodelete);
                    prestInsert.execute();
                    // The success message follows execute; on a database error the player gets no
                    // message and the error is only logged.
                    plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_CREATED, p, "");
                } catch (SQLException | BCDatabaseException ex) {
                    handleDBError(ex);
                }
            } else {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_ALREADY_EXISTS, p, "");
            }
        } else {
            plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.ID_NOT_EXISTS, p, "");
        }
    }

    /**
     * The delete runs with a positive hint id (the player owns the hint) or the REMALLHINTS
     * permission; the hint id of the holder rows comes from the location, so another player's hint
     * loses its holders too.
     */
    @Override
    public void removeHint(Player p, ItemFrame itemFrame) {
        // isHintowner gives the hint id when this player made the hint here, -1 when not, and 0 on
        // error.
        int hintid = isHintowner(p, itemFrame.getLocation().toString());
        if (hintid > 0 || plugin.getPermissionHandler().checkPermission(BookLibraryPermission.REMALLHINTS, p)) {
            // When no hint exists at the location this gives 0, so the hint delete matches nothing
            // and the holder delete runs with id 0.
            hintid = hintExists(itemFrame.getLocation().toString());
            try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.DELETE_FROM_BOOKHINTS)) {
                ps.setString(1, itemFrame.getLocation().toString());
                ps.execute();

                // Holder rows are deleted only after the hint delete succeeds; an error there
                // skips them and the success message.
                try (PreparedStatement ps1 = this.prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS)) {
                    ps1.setInt(1, hintid);
                    ps1.execute();
                }

                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_DELETED, p, "");
            } catch (SQLException | BCDatabaseException ex) {
                handleDBError(ex);
            }
        } else {
            // 0 is a failed owner query; with -1, a hint here is another player's.
            if (hintid == 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, p, "");
            } else if (hintExists(itemFrame.getLocation().toString()) > 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_OWNER, p, "");
            } else {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_FOUND, p, "");
            }
        }
    }

    @Override
    public boolean isProtected(String title) {
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
            ps.setString(1, title);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Protection is a substring test on the stored flags, so any flags text
                    // containing "copyprotection" counts.
                    return this.getBook(rs.getInt("bookid")).getFlags().contains("copyprotection");
                }
            }

        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        // Unknown titles and database errors both report unprotected.
        return false;
    }

    @Override
    public boolean bookExists(int bookid) {
        // Existence is tested by selecting the title for the id; no row and a database error both
        // give false.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_TITLE_FROM_BOOKS)) {
            ps.setInt(1, bookid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public int hintExists(String location) {
        try (PreparedStatement prestSelectFromHints = this.prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_Loc)) {
            prestSelectFromHints.setString(1, location);
            try (ResultSet rsHint = prestSelectFromHints.executeQuery()) {
                if (rsHint.next()) {
                    // Returns the first matching id. SQLite assigns INTEGER PRIMARY KEY values
                    // from 1 upward, so the 0 returned for a miss or an error never names a real
                    // hint.
                    return rsHint.getInt("bookhintid");
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }

        return 0;
    }

    @Override
    public int isHintowner(Player p, String location) {
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_PLAYER_AND_LOC)) {
            ps.setString(1, p.getName());
            ps.setString(2, location);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("bookhintid");
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
            // Unlike hintExists, an error returns 0 and a plain miss returns -1, so removeHint can
            // tell them apart.
            return 0;
        }
        return -1;
    }

    @Override
    public Book getBook(int bookid) {
        Book book = null;
        List<String> pages = new ArrayList<>();
        try {
            // Pages are read first, in the order SELECT_FROM_PAGES returns them; a book row with
            // no pages still yields a Book with an empty list.
            try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_FROM_PAGES)) {
                ps.setInt(1, bookid);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        pages.add(rs.getString("content"));
                    }
                }
            }

            try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_ID)) {
                ps.setInt(1, bookid);
                try (ResultSet rsBook = ps.executeQuery()) {
                    // No book row leaves book null even when pages were found.
                    if (rsBook.next()) {
                        // The Book is built from index 1 (average) and index 0 (count) of
                        // getRating, in that order; a failed rating query leaves it null.
                        ArrayList<Double> rating = getRating(bookid);
                        book = rating == null ? null : new Book(bookid, rsBook.getString("title"), rsBook.getString("author"), rsBook.getDate("date"), pages, rsBook.getString("flags"), rsBook.getDouble("price"), rsBook.getInt("sold"), rating.get(1).doubleValue(), rating.get(0).intValue());
                    }
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            // A failure in either query leaves book null; list methods such as searchBook add that
            // null to their results.
            handleDBError(ex);
        }
        return book;
    }

    @Override
    public int getBookID(String title) {
        // Reads the first row for the title; 0 means both not found and error, which autodelete
        // handles with its bookid > 0 test.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_TITLE)) {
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
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ID_FROM_HINTHOLDERS_WHERE_PLAYER)) {
            ps.setString(1, playername);
            ps.setInt(2, hintid);
            try (ResultSet rs = ps.executeQuery()) {
                // True as soon as one holder row exists for this player and hint.
                return rs.next();
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public Book getHintBook(Player p, int hintid) {
        // Each call inserts a new holder row for the player, copying the hint's autodelete value,
        // before the book is loaded, so two calls record the player twice.
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_HINTID)) {
            ps.setInt(1, hintid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    try (PreparedStatement psHolder = this.prepare(BookLibraryQueryPool.INSERT_INTO_HINTHOLDERS)) {
                        psHolder.setString(1, p.getName());
                        psHolder.setInt(2, hintid);
                        // Read from the current row of rs, which stays open while the insert runs
                        // on another statement.
                        psHolder.setInt(3, rs.getInt("autodelete"));
                        psHolder.execute();
                    }
                    return this.getBook(rs.getInt("bookid"));
                }
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        // An unknown hint id or an error gives null, and no holder row is written.
        return null;
    }

    /**
     * When the title is that of the book of an autodelete hint this player holds, that holder row
     * is deleted and the item in hand is cleared.
     */
    @Override
    public void autodelete(Player p, String title) {
        try (PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_ID_HINTID_FROM_HINTHOLDERS_WHERE_PLAYER)) {
            ps.setString(1, p.getName());
            // The title is resolved once, before the loop; an unknown title gives 0, and the
            // bookid > 0 test then skips every delete while holder rows are still scanned.
            int bookid = getBookID(title);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // For each hint this player holds, binds the hint id and autodelete value 1,
                    // so only hints created with autodelete 1 can match.
                    try (PreparedStatement psHint = this.prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_AUTODELETE)) {
                        psHint.setInt(1, rs.getInt("hintid"));
                        psHint.setInt(2, 1);
                        try (ResultSet rsHint = psHint.executeQuery()) {
                            // Only the first row of rsHint is compared with the book id.
                            if (bookid > 0 && rsHint.next() && rsHint.getInt("bookid") == bookid) {
                                try (PreparedStatement psDelete = this.prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS_WHERE_ID)) {
                                    psDelete.setInt(1, rs.getInt("hintholderid"));
                                    psDelete.execute();
                                    // Runs once per matching holder row; with two matches the hand
                                    // is cleared twice, the second time already empty.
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
     * standard method for handling db errors with the bukkit logger.
     *
     * @param ex the error/exception
     */
    private void handleDBError(Exception ex) {
        // prefix is the inherited table prefix and also tags the log line; passing the exception
        // logs its stack trace.
        logger.log(Level.SEVERE, prefix + "DB-Error ", ex);
    }

    @Override
    public void onFirstCreate() {
        // Uses the raw connection from the inherited db field, since the DDL takes no parameters.
        // Each CREATE uses IF NOT EXISTS, so running this on an existing database changes nothing.
        try (Statement stat = this.db.getConnection().createStatement()) {
            StringBuilder b = new StringBuilder();

            // In SQLite an INTEGER PRIMARY KEY column is the rowid, which is why commitBook can
            // read bookid back as the generated key. Lengths such as TEXT(16) are accepted but not
            // enforced.
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("books`(")
                    .append("bookid INTEGER PRIMARY KEY , ")
                    .append("title TEXT(16) NOT NULL, ")
                    .append("author TEXT(16) NOT NULL, ")
                    .append("date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ")
                    .append("sold INTEGER(11) DEFAULT (0), ")
                    .append("flags TEXT(100), ")
                    .append("price INTEGER(11) DEFAULT (0));").toString());
            // Each table gets a new builder; appending to the old one would resend the previous
            // statement text.
            b = new StringBuilder();
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("pages` (")
                    .append("  `pageid` INTEGER PRIMARY KEY ,")
                    .append("  `bookid` INTEGER(11) NOT NULL,")
                    .append("  `content` TEXT(256) NOT NULL);").toString());

            b = new StringBuilder();
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("ratings`(")
                    .append("ratingid INTEGER PRIMARY KEY , ")
                    .append("player TEXT(16) NOT NULL, ")
                    .append("bookid INTEGER(11) NOT NULL, ")
                    .append("rating INTEGER(1) NOT NULL);").toString());
            b = new StringBuilder();
            // location holds the Location.toString() text written by addHint, and autodelete
            // defaults to 1.
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("bookhints`(")
                    .append("bookhintid INTEGER PRIMARY KEY , ")
                    .append("date timestamp DEFAULT CURRENT_TIMESTAMP, ")
                    .append("player TEXT(16) NOT NULL, ")
                    .append("bookid INTEGER(11) NOT NULL, ")
                    .append("location TEXT(200) NOT NULL, ")
                    .append("autodelete INTEGER(1) NOT NULL DEFAULT 1);").toString());

            b = new StringBuilder();
            // One row per handout from getHintBook; hintid holds a bookhints.bookhintid value,
            // with no foreign key declared.
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("hintholders`(")
                    .append("hintholderid INTEGER PRIMARY KEY , ")
                    .append("date timestamp DEFAULT CURRENT_TIMESTAMP, ")
                    .append("player TEXT(16) NOT NULL, ")
                    .append("hintid INTEGER(11) NOT NULL, ")
                    .append("autodelete INTEGER(1) NOT NULL);").toString());

            b = new StringBuilder();
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("subscribers`(")
                    .append("`subscriberid` INTEGER PRIMARY KEY  ,")
                    .append("`date` TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")
                    .append("`subscriber` TEXT(16) NOT NULL ,")
                    .append("`publisher` TEXT(16) NOT NULL);").toString());

            b = new StringBuilder();
            // content holds the base64 item data written by updateBookshelf; createBookshelf binds
            // only location and owner.
            stat.executeUpdate(b.append("CREATE TABLE IF NOT EXISTS `").append(prefix).append("bookshelves`(")
                    .append("`bookshelfid` INTEGER PRIMARY KEY  ,")
                    .append("`content` TEXT,")
                    .append("`location` TEXT NOT NULL,")
                    .append("`unlimited` INTEGER DEFAULT 0,")
                    .append("`owner` TEXT(16) NOT NULL);").toString());

        } catch (SQLException ex) {
            // A failure skips the remaining statements in the try, so later tables stay uncreated.
            logger.log(Level.SEVERE, prefix + "Failed to create tables ", ex);
        }
    }

    @Override
    public boolean onDowngrade(int version) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean onUpgrade(int version) {
        // Only version 1 has a step; any other value returns false.
        switch (version) {
            case 1:
                System.out.println("[BookLibrary]  starting db update one. ");
                try {
                    // The statement is closed in finally, so it is released whether or not the
                    // ALTER succeeds.
                    Statement stat = this.db.getConnection().createStatement();
                    try {
                        stat.executeUpdate(new StringBuilder().append("ALTER TABLE ")
                                .append(super.prefix)
                                .append("pages CHANGE content content varchar(256) NOT NULL;")
                                .toString());
                    } finally {
                        if(stat != null) {
                            stat.close();
                        }
                    }
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public BookShelf getBookshelf(Location location) {
        BookShelf bookShelf = null;
        try(PreparedStatement ps = this.prepare(BookLibraryQueryPool.SELECT_BOOKSHELF)) {
            // Shelves are keyed by LocationConverter.getString, so a Location must give the same
            // string here and in create, update and remove.
            ps.setString(1, LocationConverter.getString(location));
            try (ResultSet rsBook = ps.executeQuery()) {
                if (rsBook.next()) {
                    ItemStack[] content = null;
                    // Null or empty content leaves the array null, so a shelf with no saved items
                    // is built without a decode attempt.
                    if(rsBook.getString("content") != null && ! rsBook.getString("content").isEmpty()) {
                        content = ItemStackSerialization.deserializeFromBase64(rsBook.getString("content"));
                    }
                    // The caller's Location is used, not one rebuilt from the row.
                    bookShelf = new BookShelf(content, location, rsBook.getString("owner"));
                }
            } catch (IOException ex) {
                // A base64 decode error is logged and null is returned, just as when no shelf
                // exists.
                logger.log(Level.SEVERE, null, ex);
            }
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return bookShelf;
    }

    @Override
    public boolean updateBookshelf(BookShelf bookshelf) {
        try(PreparedStatement ps = this.prepare(BookLibraryQueryPool.UPDATE_BOOKSHELF)) {
            // The whole ItemStack array is stored as one base64 string, and the row to change is
            // found by its location string.
            ps.setString(1, ItemStackSerialization.serializeToBase64(bookshelf.getContent()));
            ps.setString(2, LocationConverter.getString(bookshelf.getLocation()));
            // Returns false when no row has that location, so a shelf must be created with
            // createBookshelf first.
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public boolean createBookshelf(BookShelf bookshelf) {
        try(PreparedStatement ps = this.prepare(BookLibraryQueryPool.INSERT_INTO_BOOKSHELVES)) {
            ps.setString(1, LocationConverter.getString(bookshelf.getLocation()));
            ps.setString(2, bookshelf.getOwner());
            // True only if a row was inserted; item content is not written here.
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

    @Override
    public boolean removeBookshelf(Location location) {
        try(PreparedStatement ps = this.prepare(BookLibraryQueryPool.DELETE_BOOKSHELF_WHERE_LOCATION)) {
            ps.setString(1, LocationConverter.getString(location));
            // False when no shelf row had that location.
            return ps.executeUpdate() > 0;
        } catch (SQLException | BCDatabaseException ex) {
            handleDBError(ex);
        }
        return false;
    }

}
