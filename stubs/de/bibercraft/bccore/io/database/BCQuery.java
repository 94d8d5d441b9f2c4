// Stand-in for the core library's BCQuery, written from its callers: a query with "%s" where the
// table prefix goes, and its kind.
package de.bibercraft.bccore.io.database;

public interface BCQuery {

    enum BCQueryType {
        QUERY, MANIPULATION, MANIPULATION_WITH_RESULT
    }

    String getRawQuery();

    BCQueryType getType();
}
