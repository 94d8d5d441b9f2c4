// Stand-in for the core library's database storage, written from its callers: one connection,
// queries prepared with the table prefix, and a version record so that a new database gets
// onFirstCreate() and an older one onUpgrade(version) for each step until one fails.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public abstract class BCDatabaseIO {

    public static final class Database {

        private final Connection connection;

        Database(Connection connection) {
            this.connection = connection;
        }

        public Connection getConnection() {
            return connection;
        }
    }

    protected BCCore plugin;
    protected final String prefix;
    protected final Database db;

    protected BCDatabaseIO(BCCore plugin, String prefix, String url, Properties properties) throws BCDatabaseException {
        this.plugin = plugin;
        this.prefix = prefix == null ? "" : prefix;
        try {
            this.db = new Database(DriverManager.getConnection(url, properties));
            checkVersion();
        } catch (SQLException ex) {
            throw new BCDatabaseException(ex.getMessage());
        }
    }

    private void checkVersion() throws SQLException {
        try (Statement stat = db.getConnection().createStatement()) {
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "bcversion (version INTEGER NOT NULL)");
        }
        Integer stored = null;
        try (PreparedStatement ps = db.getConnection().prepareStatement("SELECT version FROM " + prefix + "bcversion");
                ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                stored = rs.getInt("version");
            }
        }
        int reached = stored == null ? getVersion() : stored;
        if (stored == null) {
            onFirstCreate();
        }
        // A step that fails stops the upgrade at the version before it.
        while (reached < getVersion() && onUpgrade(reached)) {
            reached++;
        }
        try (PreparedStatement ps = db.getConnection().prepareStatement(stored == null
                ? "INSERT INTO " + prefix + "bcversion (version) VALUES (?)" : "UPDATE " + prefix + "bcversion SET version=?")) {
            ps.setInt(1, reached);
            ps.executeUpdate();
        }
    }

    /**
     * The query with the prefix in place of %s; MANIPULATION_WITH_RESULT returns generated keys.
     */
    protected PreparedStatement prepare(BCQuery query) throws SQLException, BCDatabaseException {
        Connection connection = db.getConnection();
        if (connection.isClosed()) {
            throw new BCDatabaseException("The database connection is closed");
        }
        String sql = String.format(query.getRawQuery(), prefix);
        return query.getType() == BCQuery.BCQueryType.MANIPULATION_WITH_RESULT
                ? connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : connection.prepareStatement(sql);
    }

    public abstract void onFirstCreate();

    public abstract boolean onUpgrade(int fromVersion);

    public abstract boolean onDowngrade(int fromVersion);

    public abstract int getVersion();
}
