package eu.lorritix.booklibrary;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The stand-in server started on a fresh folder with SQLite or MySQL storage (the test database
 * that .ci/run makes, emptied first), fed console lines as the README's start command is.
 */
final class StandInRun {

    static final String MYSQL_URL = "jdbc:mariadb://localhost:3306/booklibrary_test";
    static final String MYSQL_USER = "booklibrary";
    static final String MYSQL_PASSWORD = "booklibrary";

    /** alice may do everything and has stored book 1, "Tales" (2 pages); bob has joined. */
    static final String[] LIBRARY = {"join alice", "join bob", "perm alice *", "money alice 100", "money bob 100",
        "write alice Tales|one|two", "alice /book commit"};

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Path folder;
    private final String dbtype;
    /**
     * False starts the server without an economy, so commands charge nothing.
     */
    private final boolean economy;
    StandInServer server;

    StandInRun(Path folder, String dbtype, boolean economy, String... config) throws Exception {
        this.folder = folder;
        this.dbtype = dbtype;
        this.economy = economy;
        // Only the constructor drops the MySQL tables; restart keeps them, so a restarted server
        // sees the same books.
        if (dbtype.equals("mysql")) {
            dropTables();
        }
        start(config);
    }

    StandInRun(Path folder, String dbtype) throws Exception {
        this(folder, dbtype, true);
    }

    private void start(String... config) throws Exception {
        Path dataFolder = folder.resolve("plugins/BookLibrary");
        Files.createDirectories(dataFolder);
        // config.yml is written whole at each start, so a restart drops every earlier setting; the
        // file holds only the given lines plus dbtype and, for MySQL, the database name and login.
        List<String> lines = new ArrayList<>(Arrays.asList(config));
        lines.add("dbtype: " + dbtype);
        if (dbtype.equals("mysql")) {
            lines.addAll(List.of("database: booklibrary_test", "username: " + MYSQL_USER, "password: " + MYSQL_PASSWORD));
        }
        Files.write(dataFolder.resolve("config.yml"), lines);
        server = new StandInServer(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), economy);
    }

    /** Stops the server and starts a new one on the same folder and storage with this config. */
    void restart(String... config) throws Exception {
        server.stop();
        start(config);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        // Clearing first keeps the output of earlier calls out of the returned text.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static String[] perms(String player, String... nodes) {
        // For example, perms("bob", "info") gives the single line perm bob booklibrary.book.info.
        return Arrays.stream(nodes).map(node -> "perm " + player + " booklibrary.book." + node).toArray(String[]::new);
    }

    static void says(String output, String... expected) {
        // Each text need only occur somewhere in the output; neither order nor line boundaries are
        // checked.
        for (String text : expected) {
            assertTrue(output.contains(text), "expected \"" + text + "\" in:\n" + output);
        }
    }

    static void saysNot(String output, String text) {
        assertFalse(output.contains(text), "did not expect \"" + text + "\" in:\n" + output);
    }

    static List<String> mysqlTables() throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(MYSQL_URL, MYSQL_USER, MYSQL_PASSWORD);
                ResultSet rs = c.createStatement().executeQuery("SHOW TABLES")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    /**
     * Each table that SHOW TABLES lists is dropped by its name in backquotes, always over
     * MYSQL_URL and never over a port from the config.
     */
    private static void dropTables() throws SQLException {
        try (Connection c = DriverManager.getConnection(MYSQL_URL, MYSQL_USER, MYSQL_PASSWORD); Statement s = c.createStatement()) {
            for (String table : mysqlTables()) {
                s.executeUpdate("DROP TABLE `" + table + "`");
            }
        }
    }
}
