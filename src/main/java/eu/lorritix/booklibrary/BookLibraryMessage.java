/*
 * Lists the keys of the plugin's user-facing texts, passed to the core message handler as
 * BCMessage values; each key's lookup id is its constant name in lower case.
 */
package eu.lorritix.booklibrary;

import de.bibercraft.bccore.message.BCMessage;

/**
 * Besides messages sent to players, CLONE_SIGN resolves to the text the listener compares with a
 * sign's first line, so changing that text changes which signs count.
 */
public enum BookLibraryMessage implements BCMessage {
    
    CMD_BOOK,
    CMD_COPY,
    CMD_INFO,
    CMD_COMMIT,
    CMD_UNCOMMIT,
    CMD_DELETE,
    CMD_UNSIGN,
    CMD_SETPRICE,
    CMD_SETFLAGS,
    CMD_BUY,
    CMD_RATE,
    CMD_SEARCH,
    CMD_TOP,
    CMD_BESTSELLER,
    CMD_NEWEST,
    CMD_MYBOOKS,
    CMD_ADDHINT,
    CMD_REMHINT,
    CMD_ADDSHELF,
    CMD_REMSHELF,
    NO_PERMISSION,
    ENTER_ID,
    INVALID_ID,
    ID_NOT_EXISTS,
    UNKNOWN_ERROR,
    DATABASE_ERROR,
    NOT_ENOUGH_MONEY,
    NO_PLAYER,
    NO_NUMBER,
    TO_BIG_NUMBER,
    FIRST_JOIN_MESSAGE,
    TOO_FEW_ARGUMENTS,
    CORRECT_USAGE,
    FULL_INV,
    
    NO_BOOK_FOUND_WITH_KEYWORD,
    NO_BOOKS_FOUND,
    MORE_BOOKS_FOUND,
    BOOK_COPIED,
    UNSIGNED_BOOK,
    BOOK_EXISTS_ALREADY,
    BOOK_LENT,
    BOOK_COMMITED,
    BOOK_DELETED,
    BOOK_SOLD,
    BOOK_BOUGHT,
    COPY_PROTECTION,
    SHOW_NEWEST,
    SHOW_TOP,
    NO_AUTHOR,
    FLAGS_SET,
    PRICE_SET,
    INVALID_PRICE,
    SHOW_BESTSELLER,
    SHOW_INFO,
    SHOW_PLAYERBOOKS,
    BOOK_UNSIGNED,
    START_SEARCH,
    HELP_COMMIT,
    HELP_LIBRARY,
    HELP_BOOK,
    HELP_BOOKRATE,
    HELP_ADDHINT,
    FOR_HELP,
    ALREADY_RATED,
    BOOK_RATED,
    BOOK_RATING,
    YOU_CANT_RATE_YOUR_OWN,
    HINT_CREATED,
    HINT_DELETED,
    HINT_NOT_FOUND,
    HINT_NOT_OWNER,
    HAS_ITEM_IN_HAND,
    WRONG_ITEM_FRAME,
    HINT_ALREADY_EXISTS,
    ALREADY_GOT_HINT,
    SHELF_CREATED,
    SHELF_DESTOREYED,
    SHELF_NOT_OWNER,
    SHELF_EDITED,
    NOT_A_BOOKSHELF,
    RANK,
    ID,
    TITLE,
    AUTHOR,
    DATE,
    PAGESCOUNT,
    RATING,
    OFFER,
    SOLD,
    PRICE,
    MINUTE,
    HOUR,
    DAY,
    MINUTES,
    HOURS,
    DAYS,
    FLAGS,
    PAGE,
    OF,
    BUY,
    CLONE_SIGN;
    
    /**
     * Derived from the constant name, so renaming a constant changes its id: FULL_INV yields
     * full_inv and CLONE_SIGN yields clone_sign.
     */
    @Override
    public String getId() {
        return this.name().toLowerCase();
    }

}
