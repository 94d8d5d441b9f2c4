/*
 * Holds each SQL statement the plugin runs, paired with whether it reads rows, changes rows, or
 * changes rows and returns a result. Each template has one %s where a table-name prefix goes, and
 * every %% is the format-escaped form of a literal %, so after substitution '%%private%%' becomes
 * the LIKE pattern '%private%'. Values are bound to the ? placeholders in order. getRawQuery
 * returns the unformatted template and getType the query kind.
 */
package eu.lorritix.booklibrary.io.database;

import de.bibercraft.bccore.io.database.BCQuery;

public enum BookLibraryQueryPool implements BCQuery {

    /* Book queries */
    INSERT_INTO_BOOKS("INSERT INTO %sbooks (title, author, flags, price) VALUES (?, ?, ?, ?);", BCQueryType.MANIPULATION_WITH_RESULT),
    SELECT_ID_FROM_BOOKS_WHERE_TITLE("SELECT bookid FROM %sbooks WHERE title=?", BCQueryType.QUERY),
    SELECT_TITLE_FROM_BOOKS("SELECT title FROM %sbooks WHERE bookid=?", BCQueryType.QUERY),
    /**
     * LIMIT ?,? takes an offset then a row count, so binding 20 and 10 returns rows 21 to 30.
     */
    SELECT_ALL_FROM_BOOKS_WHERE_AUTHOR("SELECT * FROM %sbooks WHERE author=? LIMIT ?,?;", BCQueryType.QUERY),
    SELECT_ALL_FROM_BOOKS_WHERE_ID("SELECT * FROM %sbooks WHERE bookid=?", BCQueryType.QUERY),
    SELECT_ALL_FROM_BOOKS_WHERE_TITLE("SELECT * FROM %sbooks WHERE title=?", BCQueryType.QUERY),
    SELECT_SOLDS_FROM_BOOKS("SELECT sold FROM %sbooks WHERE bookid=?", BCQueryType.QUERY),
    SELECT_FLAGS_FROM_BOOKS("SELECT flags FROM %sbooks WHERE title=?", BCQueryType.QUERY),
    UPDATE_FLAGS_FROM_BOOKS("UPDATE %sbooks SET flags=? WHERE bookid=?", BCQueryType.MANIPULATION),
    UPDATE_PRICE_FROM_BOOKS("UPDATE %sbooks SET price=? WHERE bookid=?", BCQueryType.MANIPULATION),
    UPDATE_SOLDS_FROM_BOOKS("UPDATE %sbooks SET sold=? WHERE bookid=?", BCQueryType.MANIPULATION),
    DELETE_FROM_BOOKS("DELETE FROM %sbooks WHERE bookid=?", BCQueryType.MANIPULATION),
    
    /* Book hint queries */
    SELECT_ID_FROM_BOOKHINTS_WHERE_Loc("SELECT bookhintid, bookid FROM %sbookhints WHERE location=?", BCQueryType.QUERY),
    SELECT_ID_FROM_BOOKHINTS_WHERE_PLAYER_AND_LOC("SELECT bookhintid FROM %sbookhints WHERE player=? AND location=?", BCQueryType.QUERY),
    /**
     * Returns the autodelete flag with the book id, so one lookup tells whether the hint should be
     * removed later.
     */
    SELECT_BOOKID_FROM_BOOKHINTS_WHERE_HINTID("SELECT bookid, autodelete FROM %sbookhints WHERE bookhintid=?", BCQueryType.QUERY),
    /**
     * The location key here is the same string that DELETE_FROM_BOOKHINTS and the location selects
     * match on.
     */
    INSERT_INTO_BOOKHINTS("INSERT INTO %sbookhints(player, bookid, location, autodelete) VALUES(?,?,?,?)", BCQueryType.MANIPULATION),
    DELETE_FROM_BOOKHINTS("DELETE FROM %sbookhints WHERE location=?", BCQueryType.MANIPULATION),

    /* Book hint holder queries */
    DELETE_FROM_HINTHOLDERS("DELETE FROM %shintholders WHERE hintid=?", BCQueryType.MANIPULATION),
    DELETE_FROM_HINTHOLDERS_WHERE_ID("DELETE FROM %shintholders WHERE hintholderid=?", BCQueryType.MANIPULATION),
    SELECT_ID_FROM_HINTHOLDERS_WHERE_PLAYER("SELECT hintholderid FROM %shintholders WHERE player=? AND hintid=?", BCQueryType.QUERY),
    /**
     * Lists only holdings flagged autodelete=1, with their hint ids, for one player.
     */
    SELECT_ID_HINTID_FROM_HINTHOLDERS_WHERE_PLAYER("SELECT hintholderid, hintid FROM %shintholders WHERE player=? AND autodelete=1", BCQueryType.QUERY),
    /**
     * The book id comes back only when the hint's autodelete value matches the bound one.
     */
    SELECT_BOOKID_FROM_BOOKHINTS_WHERE_AUTODELETE("SELECT bookid FROM %sbookhints WHERE bookhintid=? AND autodelete=?", BCQueryType.QUERY),
    INSERT_INTO_HINTHOLDERS("INSERT INTO %shintholders (player, hintid, autodelete) VALUES(?,?, ?)", BCQueryType.MANIPULATION),

    /* Subscriber queries */
    INSERT_INTO_SUBSCRIBERS("INSERT INTO %ssubscribers (subscriber, publisher) VALUES (?,?)", BCQueryType.MANIPULATION),
    DELETE_SUBSCRIBER("DELETE FROM %ssubscribers WHERE subscriber=? AND publisher=?", BCQueryType.MANIPULATION),
    
    /* Extra book queries */
    SELECT_SEARCH_FROM_BOOKS("SELECT bookid FROM %sbooks WHERE flags NOT LIKE '%%nosearch%%' AND flags NOT LIKE '%%private%%' AND (title LIKE ? OR author LIKE ?) LIMIT ?,?;", BCQueryType.QUERY),
    /**
     * Hides books whose flags contain notop or private and ranks the rest by the sold counter, at
     * most 10.
     */
    SELECT_BESTSELLER_FROM_BOOKS("SELECT bookid FROM %sbooks WHERE flags NOT LIKE '%%notop%%' AND flags NOT LIKE '%%private%%' ORDER BY sold DESC LIMIT 10", BCQueryType.QUERY),
    /**
     * Higher bookid counts as newer, so this relies on ids growing with each insert.
     */
    SELECT_NEWEST_FROM_BOOKS("SELECT bookid FROM %sbooks WHERE flags NOT LIKE '%%private%%' ORDER BY bookid DESC LIMIT 10", BCQueryType.QUERY),

    /* Book Page Queries */
    INSERT_INTO_PAGES("INSERT INTO %spages (bookid, content) VALUES(?,?);", BCQueryType.MANIPULATION),
    DELETE_FROM_PAGES("DELETE FROM %spages WHERE bookid=?;", BCQueryType.MANIPULATION),
    SELECT_FROM_PAGES("SELECT * FROM %spages WHERE bookid=?;", BCQueryType.QUERY),

    /* Rating Queries */
    INSERT_INTO_RATINGS("INSERT INTO %sratings (player, bookid, rating) VALUES (?, ?, ?);", BCQueryType.MANIPULATION),
    /**
     * Averages over all ratings per book with no flag filter, so private books can appear here.
     */
    SELECT_TOP_RATINGS("SELECT bookid, AVG(rating) FROM %sratings GROUP BY bookid ORDER BY AVG(rating) DESC LIMIT 10;", BCQueryType.QUERY),
    SELECT_RATING_FROM_RATINGS_WHERE_PLAYER("SELECT rating FROM %sratings WHERE player=? AND bookid=?", BCQueryType.QUERY),
    /**
     * With no ratings for the book this gives a count of 0 and an SQL NULL average.
     */
    SELECT_RATING_FROM_BOOK("SELECT COUNT(rating), AVG(rating) FROM %sratings WHERE bookid=?;", BCQueryType.QUERY),
    
    /* Bookshelf queries */
    INSERT_INTO_BOOKSHELVES("INSERT INTO %sbookshelves (location, owner) VALUES (?, ?);", BCQueryType.MANIPULATION),
    /**
     * Location is the key, so a shelf is updated in place and the owner column is left unchanged.
     */
    UPDATE_BOOKSHELF("UPDATE %sbookshelves SET content=? WHERE location=?;", BCQueryType.MANIPULATION),
    DELETE_BOOKSHELF_WHERE_LOCATION("DELETE FROM %sbookshelves WHERE location=?;", BCQueryType.MANIPULATION),
    DELETE_BOOKSHELF_WHERE_ID("DELETE FROM %sbookshelves WHERE bookshelfid=?;", BCQueryType.MANIPULATION),
    SELECT_BOOKSHELF("SELECT * FROM %sbookshelves WHERE location=?;", BCQueryType.QUERY);

    /**
     * Unformatted template; the prefix and parameters are filled in wherever the query is run.
     */
    private final String raw;
    private final BCQueryType type;

    private BookLibraryQueryPool(String raw, BCQueryType type) {
        this.raw = raw;
        this.type = type;
    }

    @Override
    public String getRawQuery() {
        return raw;
    }

    @Override
    public BCQueryType getType() {
        return this.type;
    }

}
