/*
 * Stores and reads a book library in a MySQL database: books with their pages, sale counts, flags
 * and prices, player ratings, and hints that tie a book to an item frame, plus per-player holder
 * rows for those hints. Each method prepares a query constant from BookLibraryQueryPool, binds its
 * parameters and, on a database exception, logs it through handleDBError and returns a fallback
 * value (false, 0, -1, null or a partial list) instead of throwing. Listing methods collect ids
 * and call getBook for each one, and getBook calls getRating, so one listing runs several queries
 * per book. Hint methods identify an item frame by the text of its Location's toString, so a
 * lookup matches only that exact stored string. onFirstCreate builds the tables the queries work
 * on.
 */
package eu.lorritix.booklibrary.io.database;

import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCMySQLDatabaseIO;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPermission;
import eu.lorritix.booklibrary.BookLibraryPlugin;
import eu.lorritix.booklibrary.book.Book;
import eu.lorritix.booklibrary.io.BookLibraryIO;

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

public class BookLibraryDatabaseIO extends BCMySQLDatabaseIO implements BookLibraryIO {

    /**
     * Shared by every instance; handleDBError and onFirstCreate write SEVERE records to it.
     */
    private final static Logger logger = Logger.getLogger("Minecraft");
    /**
     * Schema version handed out by getVersion; the upgrade and downgrade hooks below do nothing
     * for any starting version.
     */
    private final static int VERSION = 1;

    public BookLibraryDatabaseIO(BookLibraryPlugin plugin) throws BCDatabaseException {
        // Each connection setting falls back to a default when the plugin config lacks it, e.g. no
        // "port" entry gives 3306 and no "database" entry gives "booklibrary". A
        // BCDatabaseException from the super call aborts construction.
        super(plugin, plugin.getConfig().getString("prefix", ""), plugin.getConfig().getString("database", "booklibrary"), plugin.getConfig().getString("username", ""), plugin.getConfig().getString("password", ""), plugin.getConfig().getString("host", "localhost"), plugin.getConfig().getInt("port", 3306));
        // Kept for the message and permission handlers that addHint and removeHint call.
        this.plugin = plugin;
    }

    /**
     * Returns 0 when a book with the same title already exists (nothing is written), the generated
     * id on success, and -1 on a database error. Pages go in one statement per page after the book
     * row, so a failure partway leaves earlier rows behind. The tables are MyISAM, which has no
     * transactions, so the uncommitBook call in the catch block is the only undo.
     */
    @Override
    public int commitBook(Book book, String flags, double price) {
        // Starting at -1 means a failure before the insert returns -1 and skips the cleanup, which
        // needs a positive id.
        int bookid = -1;
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
                ps.setString(1, book.getTitle());
                try (ResultSet rs = ps.executeQuery()) {

                    //if book exists
                    if(rs.next()){
                        // A duplicate title gives 0, distinct from -1 for an error, because
                        // getBookID and isProtected look books up by title.
                        return 0;
                    }
                    try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_BOOKS)) {
                        prestInsert.setString(1, book.getTitle());
                        prestInsert.setString(2, book.getAuthor());
                        prestInsert.setString(3, flags);
                        prestInsert.setDouble(4, price);
                        prestInsert.execute();
                        // The id comes from the auto-increment key; if no key comes back, bookid
                        // keeps -1.
                        ResultSet generatedKeys = prestInsert.getGeneratedKeys();
                        if (generatedKeys != null && generatedKeys.next())
                            bookid = generatedKeys.getInt(1);
                    }

                    //insert into pages
                    for (String page : book.getPages()) {
                        try (PreparedStatement psInsert = prepare(BookLibraryQueryPool.INSERT_INTO_PAGES)) {
                            psInsert.setInt(1, bookid);
                            psInsert.setString(2, page);
                            psInsert.execute();
                        }
                    }

                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            //a book whose pages could not all be stored is removed again
            if (bookid > 0) {
                uncommitBook(bookid);
            }
            // Reset so the caller sees -1 even after the partly stored book was removed.
            bookid = -1;
        }
        return bookid;
    }

    /**
     * Deletes the book row before its pages; if the first delete fails, the pages stay and false
     * is returned. Pages are matched by bookid alone, as no foreign key links the two tables.
     */
    @Override
    public boolean uncommitBook(int bookid) {
        try {
            //delete book from database
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_BOOKS)) {
                ps.setInt(1, bookid);
                ps.execute();
            }

            //delete pages from book
            try (PreparedStatement psPages = prepare(BookLibraryQueryPool.DELETE_FROM_PAGES)) {
                psPages.setInt(1, bookid);
                psPages.execute();
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    /**
     * Replaces the whole flags text; an unknown id updates no row and still returns true.
     */
    @Override
    public boolean setBookFlags(int bookid, String flags) {
        try {
            try (PreparedStatement prestUpdate = prepare(BookLibraryQueryPool.UPDATE_FLAGS_FROM_BOOKS)) {
                prestUpdate.setString(1, flags);
                prestUpdate.setInt(2, bookid);
                prestUpdate.execute();
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    /**
     * Works like setBookFlags for the price. The Double is unboxed when bound, so a null price
     * throws NullPointerException, which the catch does not cover.
     */
    @Override
    public boolean setBookPrice(int bookid, Double price) {
        try {
            try (PreparedStatement prestUpdate = prepare(BookLibraryQueryPool.UPDATE_PRICE_FROM_BOOKS)) {
                prestUpdate.setDouble(1, price);
                prestUpdate.setInt(2, bookid);
                prestUpdate.execute();
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    /**
     * Reads sold and writes sold plus one in two separate statements, e.g. a stored 4 becomes 5.
     * An unknown id finds no row, changes nothing and still returns true.
     */
    @Override
    public boolean addBuyCounter(int bookid) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_SOLDS_FROM_BOOKS)) {
                ps.setInt(1, bookid);
                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        try (PreparedStatement psUpdate = prepare(BookLibraryQueryPool.UPDATE_SOLDS_FROM_BOOKS)) {
                            psUpdate.setInt(1, rs.getInt("sold") + 1);
                            psUpdate.setInt(2, bookid);
                            // The date column has ON UPDATE CURRENT_TIMESTAMP, so this update also
                            // moves the book's date.
                            psUpdate.execute();
                        }
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    /**
     * Every call adds a new rating row; it does not consult hasRatedBook, so one rating per player
     * holds only if the caller checks first.
     */
    @Override
    public boolean rateBook(String playername, int bookid, int rating) {
        try {
            try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_RATINGS)) {
                prestInsert.setString(1, playername);
                prestInsert.setInt(2, bookid);
                // The int rating is bound as a double and stored in an INT(1) column.
                prestInsert.setDouble(3, rating);
                prestInsert.execute();
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return true;
    }

    /**
     * Returns [count, average], both as Double, e.g. a count of 2 and an average of 4.5 gives
     * [2.0, 4.5]. null means no result row or a database error, and getBook treats it as a
     * failure.
     */
    @Override
    public ArrayList getRating(int bookid) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_RATING_FROM_BOOK)) {
                ps.setInt(1, bookid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        ArrayList<Double> l = new ArrayList<>();
                        // Both values are read by the labels of the unaliased aggregate
                        // expressions COUNT(rating) and AVG(rating).
                        l.add((double) rs.getInt("COUNT(rating)"));
                        l.add((double) rs.getDouble("AVG(rating)"));
                        return l;
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return null;
    }

    /**
     * Any matching rating row gives true; a database error also gives false, so an error cannot be
     * told apart from "not rated".
     */
    @Override
    public boolean hasRatedBook(int bookid, String playername) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_RATING_FROM_RATINGS_WHERE_PLAYER)) {
                ps.setString(1, playername);
                ps.setInt(2, bookid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return true;
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
            return false;
        }
        return false;
    }

    /**
     * Page n binds start n*5 and end (n+1)*5, e.g. page 2 binds 10 and 15. The keyword is bound
     * twice, wrapped in percent signs. Each hit costs a full getBook, an entry is null when
     * getBook fails, and an error mid-loop returns the books gathered so far.
     */
    @Override
    public ArrayList searchBook(String keyword, int page) {
        ArrayList books = new ArrayList();
        int start = page * 5;
        int to = (page + 1) * 5;
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_SEARCH_FROM_BOOKS)) {
                ps.setString(1, "%%" + keyword + "%%");
                ps.setString(2, "%%" + keyword + "%%");
                ps.setInt(3, start);
                ps.setInt(4, to);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        books.add(getBook(rs.getInt("bookid")));
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return books;
    }

    /**
     * Same collection pattern as searchBook without parameters; which books and how many come from
     * the query alone.
     */
    @Override
    public ArrayList getBestseller() {
        ArrayList books = new ArrayList();
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_BESTSELLER_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    books.add(getBook(rs.getInt("bookid")));
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return books;
    }

    /**
     * Same collection pattern as getBestseller, driven by the top-ratings query.
     */
    @Override
    public ArrayList getTop() {
        ArrayList books = new ArrayList();
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_TOP_RATINGS); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    books.add(getBook(rs.getInt("bookid")));
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return books;
    }

    /**
     * Matches the author column against the player name and pages the result the same way as
     * searchBook, five per page.
     */
    @Override
    public ArrayList getPlayerBooks(String player, int page) {
        int start = page * 5;
        int to = (page + 1) * 5;
        ArrayList books = new ArrayList();
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_AUTHOR)) {
                ps.setString(1, player);
                ps.setInt(2, start);
                ps.setInt(3, to);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        books.add(getBook(rs.getInt("bookid")));
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return books;
    }

    /**
     * Same collection pattern as getBestseller, driven by the newest-books query.
     */
    @Override
    public ArrayList getNewest() {
        ArrayList books = new ArrayList();
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_NEWEST_FROM_BOOKS); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    books.add(getBook(rs.getInt("bookid")));
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return books;
    }

    /**
     * Stores a hint only when the book exists and no hint is at this location, and tells the
     * player which case applied. hintExists returns 0 both for no hint and for a query error, so
     * an error there lets the insert go ahead. A failed insert is only logged and the player gets
     * no message.
     */
    @Override
    public void addHint(Player p, int bookid, int autodelete, ItemFrame itemFrame) {
        // Its toString text is the key stored in the location column and used by every later hint
        // lookup.
        Location itemFrameLocation = itemFrame.getLocation();
        if (bookExists(bookid)) {
            if (this.hintExists(itemFrameLocation.toString()) <= 0) {
                try {
                    try (PreparedStatement prestInsert = prepare(BookLibraryQueryPool.INSERT_INTO_BOOKHINTS)) {
                        prestInsert.setString(1, p.getName());
                        prestInsert.setInt(2, bookid);
                        prestInsert.setString(3, itemFrameLocation.toString());
                        prestInsert.setInt(4, autodelete);
                        prestInsert.execute();
                        // The success message follows execute, so it is sent only after the row
                        // was written.
                        plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_CREATED, p, "");
                    }
                } catch (BCDatabaseException | SQLException ex) {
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
     * Removal is allowed for the hint's owner or a player with the REMALLHINTS permission.
     * isHintowner gives the owned hint's id, -1 when the player owns no hint here, and 0 on a
     * query error.
     */
    @Override
    public void removeHint(Player p, ItemFrame itemFrame) {
        int hintid = isHintowner(p, itemFrame.getLocation().toString());
        if (hintid > 0 || plugin.getPermissionHandler().checkPermission(BookLibraryPermission.REMALLHINTS, p)) {
            //the holders' hint id comes from the location, so another player's hint loses its holders too
            hintid = hintExists(itemFrame.getLocation().toString());
            try {
                //delete hint
                try (PreparedStatement ps = prepare(BookLibraryQueryPool.DELETE_FROM_BOOKHINTS)) {
                    // The hint row is deleted by location and its holders by id; with the
                    // permission and no hint here, hintid is 0 and the success message is still
                    // sent.
                    ps.setString(1, itemFrame.getLocation().toString());
                    ps.execute();
                }

                //delete holders
                try (PreparedStatement psHolders = prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS)) {
                    psHolders.setInt(1, hintid);
                    psHolders.execute();
                }

                plugin.getMessageHandler().sendSuccessMsg(BookLibraryMessage.HINT_DELETED, p, "");
            } catch (BCDatabaseException | SQLException ex) {
                handleDBError(ex);
            }
        } else {
            // A refused removal reports 0 (a failed query) as an error, and -1 as "not owner" when
            // a hint is here, else as "not found".
            if (hintid == 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.UNKNOWN_ERROR, p, "");
            } else if (hintExists(itemFrame.getLocation().toString()) > 0) {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_OWNER, p, "");
            } else {
                plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.HINT_NOT_FOUND, p, "");
            }
        }
    }

    /**
     * Only the first book with this title is checked, and "copyprotection" is matched as a
     * substring of the flags text. An unknown title or a database error gives false.
     */
    @Override
    public boolean isProtected(String title) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKS_WHERE_TITLE)) {
                ps.setString(1, title);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        return getBook(rs.getInt("bookid")).getFlags().contains("copyprotection");
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return false;
    }

    /**
     * Existence is tested by reading the title for the id; an error gives false, so addHint then
     * reports ID_NOT_EXISTS.
     */
    @Override
    public boolean bookExists(int bookid) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_TITLE_FROM_BOOKS)) {
                ps.setInt(1, bookid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return true;
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return false;
    }

    /**
     * Returns the bookhintid stored for this location text, or 0 for none and for a query error;
     * auto-increment ids start at 1, so 0 never names a real hint.
     */
    @Override
    public int hintExists(String location) {
        try {
            try (PreparedStatement prestSelectFromHints = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_Loc)) {
                prestSelectFromHints.setString(1, location);
                try (ResultSet rsHint = prestSelectFromHints.executeQuery()) {
                    if (rsHint.next()) return rsHint.getInt("bookhintid");
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return 0;
    }

    /**
     * Three results: the hint id when this player owns the hint at the location, -1 when not, and
     * 0 on a query error; removeHint depends on this split.
     */
    @Override
    public int isHintowner(Player p, String location) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_BOOKHINTS_WHERE_PLAYER_AND_LOC)) {
                ps.setString(1, p.getName());
                ps.setString(2, location);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next())
                        return rs.getInt("bookhintid");
                    else
                        return -1;
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return 0;
    }

    /**
     * Runs three queries: pages, then the book row, then getRating. If the book row is missing,
     * the pages read are dropped and null is returned; null also covers a database error.
     */
    @Override
    public Book getBook(int bookid) {
        Book book = null;
        List<String> pages = new ArrayList<>();
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_FROM_PAGES)) {
                ps.setInt(1, bookid);
                try (ResultSet rs = ps.executeQuery()) {
                    // Pages keep the row order the page query returns.
                    while (rs.next()) {
                        pages.add(rs.getString("content"));
                    }
                }
            }

            try (PreparedStatement psBook = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_ID)) {
                psBook.setInt(1, bookid);
                try (ResultSet rsBook = psBook.executeQuery()) {
                    if (rsBook.next()) {
                        // getRating's order is relied on here: index 1 becomes the average and
                        // index 0 the rating count argument as an int. A failed rating query
                        // leaves the book null.
                        ArrayList<Double> rating = this.getRating(bookid);
                        book = rating == null ? null : new Book(bookid,
                                rsBook.getString("title"),
                                rsBook.getString("author"),
                                rsBook.getDate("date"),
                                pages,
                                rsBook.getString("flags"),
                                rsBook.getDouble("price"),
                                rsBook.getInt("sold"),
                                rating.get(1).doubleValue(),
                                rating.get(0).intValue()
                        );
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return book;
    }

    /**
     * Returns the id of the first book with this title, or 0 when none matches or the query fails;
     * autodelete relies on 0 meaning "no book".
     */
    @Override
    public int getBookID(String title) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ALL_FROM_BOOKS_WHERE_TITLE)) {
                ps.setString(1, title);
                try (ResultSet rsBook = ps.executeQuery()) {
                    if (rsBook.next()) {
                        return rsBook.getInt("bookid");
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return 0;
    }

    /**
     * True when a holder row exists for this player and hint; a database error also gives false.
     */
    @Override
    public boolean hasHint(String playername, int hintid) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_FROM_HINTHOLDERS_WHERE_PLAYER)) {
                ps.setString(1, playername);
                ps.setInt(2, hintid);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return false;
    }

    /**
     * Each call inserts a new holder row copying the hint's autodelete value; it does not check
     * hasHint, so repeated calls add repeated holder rows unless the caller checks first. Returns
     * null for an unknown hint or on an error, and no book when the holder insert fails.
     */
    @Override
    public Book getHintBook(Player p, int hintid) {
        try {
            try (PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_HINTID)) {
                ps.setInt(1, hintid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        //insert player - hint
                        try (PreparedStatement psHolder = prepare(BookLibraryQueryPool.INSERT_INTO_HINTHOLDERS)) {
                            psHolder.setString(1, p.getName());
                            psHolder.setInt(2, hintid);
                            psHolder.setInt(3, rs.getInt("autodelete"));
                            psHolder.execute();
                        }

                        // The book is loaded only after the holder row was written.
                        return getBook(rs.getInt("bookid"));
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
        return null;
    }

    /**
     * Removes this player's holder rows whose hint points at the titled book and is marked for
     * autodelete; hint rows themselves stay. One hint query runs per holder row.
     */
    @Override
    public void autodelete(String playername, String title) {

        try {
            try(PreparedStatement ps = prepare(BookLibraryQueryPool.SELECT_ID_HINTID_FROM_HINTHOLDERS_WHERE_PLAYER)){
                ps.setString(1,playername);
                // The title is resolved once; an unknown title gives 0, and the bookid > 0 test
                // below then blocks every delete while the rows are still scanned.
                int bookid = getBookID(title);

                try(ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        //only the holder row of the autodelete hint of this book
                        try(PreparedStatement psHint = prepare(BookLibraryQueryPool.SELECT_BOOKID_FROM_BOOKHINTS_WHERE_AUTODELETE)){
                            psHint.setInt(1, rs.getInt("hintid"));
                            psHint.setInt(2, 1);
                            try(ResultSet rsHint = psHint.executeQuery()) {
                                if (bookid > 0 && rsHint.next() && rsHint.getInt("bookid") == bookid) {
                                    try(PreparedStatement psDelete = prepare(BookLibraryQueryPool.DELETE_FROM_HINTHOLDERS_WHERE_ID)){
                                        // Deletes by hintholderid, so only this single row goes
                                        // even if the player holds the same hint more than once.
                                        psDelete.setInt(1, rs.getInt("hintholderid"));
                                        psDelete.execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (BCDatabaseException | SQLException ex) {
            handleDBError(ex);
        }
    }

    /**
     * Logs at SEVERE with the stack trace; each caller then picks its own fallback return value.
     */
    private void handleDBError(Exception ex) {
        logger.log(Level.SEVERE, "[Book] DB-Error ", ex);
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables and their data untouched, so column
     * changes here never reach an existing database. A failing statement skips the tables after
     * it, and the error is only logged. Titles, authors and player names fit 16 characters, and
     * page content fits 256.
     */
    public void onFirstCreate() {
        // One Statement, from the inherited connection, runs all six creates; the inherited prefix
        // is put in front of each table name.
        try (Statement stat = db.getConnection().createStatement()) {
            // ON UPDATE CURRENT_TIMESTAMP makes MySQL reset date on any row change, so price,
            // flags and sold updates also move a book's date.
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + prefix + "books(" +
                            "bookid int(11) NOT NULL AUTO_INCREMENT, " +
                            "title VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, " +
                            "author VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, " +
                            "date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
                            "sold INT(11) NOT NULL DEFAULT '0', " +
                            "flags VARCHAR(100), " +
                            "price DOUBLE, " +
                            "PRIMARY KEY (bookid))ENGINE=MyISAM DEFAULT CHARSET=utf8;");
            // No foreign key ties bookid to the books table, so uncommitBook must delete pages
            // itself; utf8_bin makes content compare byte-exact.
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS `" + prefix + "pages` (" +
                            "  `pageid` int(11) NOT NULL AUTO_INCREMENT," +
                            "  `bookid` int(11) NOT NULL," +
                            "  `content` varchar(256) COLLATE utf8_bin NOT NULL," +
                            "  PRIMARY KEY (`pageid`)\n" +
                            ") ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_bin AUTO_INCREMENT=1 ;");
            // No unique key covers player and bookid, so several ratings by one player are
            // possible unless hasRatedBook is checked first.
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + prefix + "ratings(" +
                            "ratingid int(11) NOT NULL AUTO_INCREMENT, " +
                            "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, " +
                            "bookid INT(11) NOT NULL, " +
                            "rating INT(1) NOT NULL, " +
                            "PRIMARY KEY (ratingid))ENGINE=MyISAM DEFAULT CHARSET=utf8;"
            );
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + prefix + "bookhints(" +
                            "bookhintid int(11) NOT NULL AUTO_INCREMENT, " +
                            "date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
                            "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, " +
                            "bookid int(11) NOT NULL, " +
                            "location VARCHAR(200) NOT NULL, " +
                            "autodelete TINYINT(1) NOT NULL DEFAULT '1', " +
                            "PRIMARY KEY (bookhintid))ENGINE=MyISAM DEFAULT CHARSET=utf8;"
            );
            // autodelete is copied here from the hint by getHintBook and has no default, so every
            // insert must supply it.
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + prefix + "hintholders(" +
                            "hintholderid int(11) NOT NULL AUTO_INCREMENT, " +
                            "date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
                            "player VARCHAR(16) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL, " +
                            "hintid int(11) NOT NULL, " +
                            "autodelete TINYINT(1) NOT NULL, " +
                            "PRIMARY KEY (hintholderid))ENGINE=MyISAM DEFAULT CHARSET=utf8;"
            );
            stat.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS " + prefix + "subscribers(" +
                            "`subscriberid` int(11) NOT NULL AUTO_INCREMENT ," +
                            "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP," +
                            "`subscriber` VARCHAR(16) NOT NULL ," +
                            "`publisher` VARCHAR(16) NOT NULL ," +
                            "PRIMARY KEY (`subscriberid`) )" +
                            "ENGINE=MyISAM DEFAULT CHARSET=utf8;");

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[Book] Failed to create tables ", ex);
        }

    }

    /**
     * Returns false for every fromVersion; no downgrade steps exist.
     */
    public boolean onDowngrade(int fromVersion) {
        return false;
    }

    /**
     * Returns false for every fromVersion; no upgrade steps exist.
     */
    public boolean onUpgrade(int fromVersion) {
        return false;
    }

    /**
     * Always 1, the VERSION constant.
     */
    public int getVersion() {
        return VERSION;
    }
}
