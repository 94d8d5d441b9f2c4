// Stand-in for the core library's BCDatabaseException, written from its callers: the database
// can't be reached.
package de.bibercraft.bccore.io.database;

public class BCDatabaseException extends Exception {

    public BCDatabaseException(String message) {
        super(message);
    }
}
