/*
 * Maps each plugin right to its full permission node, which the core permission handler checks
 * through BCPermission.
 */
package eu.lorritix.booklibrary;

import de.bibercraft.bccore.permission.BCPermission;

public enum BookLibraryPermission implements BCPermission {
    HELP("booklibrary.book.help"),
    COPY("booklibrary.book.copy"),
    COPYEXT("booklibrary.book.copyext"),
    COMMIT("booklibrary.book.commit"),
    UNCOMMIT("booklibrary.book.uncommit"),
    UNCOMMITALL("booklibrary.book.uncommitall"),
    INFO("booklibrary.book.info"),
    BUY("booklibrary.book.buy"),
    SEARCH("booklibrary.book.search"),
    UNSIGN("booklibrary.book.unsign"),
    UNSIGNALL("booklibrary.book.unsignall"),
    SETFLAGS("booklibrary.book.setflags"),
    SETPRICE("booklibrary.book.setprice"),
    TOP("booklibrary.book.top"),
    NEWEST("booklibrary.book.newest"),
    BESTSELLER("booklibrary.book.bestseller"),
    /**
     * Checked when a player writes a clone sign; without it the sign is broken.
     */
    CREATESIGN("booklibrary.book.createsign"),
    RATE("booklibrary.book.rate"),
    SUBSCRIBE("booklibrary.book.subscribe"),
    UNSUBSCRIBE("booklibrary.book.unsubscribe"),
    ADDHINT("booklibrary.book.addhint"),
    REMHINT("booklibrary.book.remhint"),
    REMALLHINTS("booklibrary.book.remallhints"),
    MYBOOKS("booklibrary.book.mybooks"),
    MYABOS("booklibrary.book.myabos"),
    ADDSHELF("booklibrary.book.addshelf"),
    REMSHELF("booklibrary.book.remshelf");
    
    /**
     * Full node, every one under the booklibrary.book prefix, fixed per constant at construction.
     */
    private final String fullString;
    
    private BookLibraryPermission(String fullString) {
        this.fullString = fullString;
    }

    /**
     * Returns the stored node unchanged, for example booklibrary.book.copy for COPY.
     */
    @Override
    public String getFullPermissionString() {
        return this.fullString;
    }
    
}
