// Stand-in for the core library's BCSQLiteDatabaseIO, written from its callers: storage in the
// SQLite file <name>.db of the plugin's data folder.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;

import java.io.File;
import java.util.Properties;

public abstract class BCSQLiteDatabaseIO extends BCDatabaseIO {

    public BCSQLiteDatabaseIO(BCCore plugin, String prefix, String name) throws BCDatabaseException {
        super(plugin, prefix, "jdbc:sqlite:" + file(plugin, name), new Properties());
    }

    private static File file(BCCore plugin, String name) {
        plugin.getDataFolder().mkdirs();
        return new File(plugin.getDataFolder(), name + ".db");
    }
}
