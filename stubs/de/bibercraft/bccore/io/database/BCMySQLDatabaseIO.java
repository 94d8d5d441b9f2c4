// Stand-in for the core library's BCMySQLDatabaseIO, written from its callers: storage in a MySQL
// (or MariaDB) database.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;

import java.util.Properties;

public abstract class BCMySQLDatabaseIO extends BCDatabaseIO {

    public BCMySQLDatabaseIO(BCCore plugin, String prefix, String database, String user, String password, String host, int port)
            throws BCDatabaseException {
        super(plugin, prefix, "jdbc:mariadb://" + host + ":" + port + "/" + database, credentials(user, password));
    }

    private static Properties credentials(String user, String password) {
        Properties properties = new Properties();
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        return properties;
    }
}
