package eu.lorritix.booklibrary;

import static eu.lorritix.booklibrary.StandInRun.says;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Enabling the plugin on the stand-in server. */
class StartTest {

    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void enableCreatesTheStorageAndReadsTheDataFolderConfig(String dbtype) throws Exception {
        // bookCommitPrice 2.0 makes alice's commit cost 2, so her 100 becomes 98.0.
        StandInRun run = new StandInRun(folder, dbtype, true, "bookCommitPrice: 2.0");
        assertTrue(run.server.getPlugin().isEnabled());
        if (dbtype.equals("sqlite")) {
            assertTrue(Files.exists(folder.resolve("plugins/BookLibrary/book.db")));
        } else {
            assertTrue(StandInRun.mysqlTables().contains("bl_books"));
        }
        says(run.run(StandInRun.LIBRARY), "[alice] [BookLibrary] The book was stored in the library.");
        says(run.run("inv alice"), "balance: 98.0");
    }

    @Test
    void withoutAnEconomyNothingIsCharged() throws Exception {
        StandInRun run = new StandInRun(folder, "sqlite", false);
        says(run.run("join alice", "perm alice *", "write alice Tales|one", "alice /book commit", "alice /book buy 1"),
                "The book was stored in the library.", "You bought book 1.");
    }

    @Test
    void aDatabaseThatCannotBeReachedDisablesThePlugin() throws Exception {
        // Only the plugin's config points at port 1; before starting, StandInRun still drops the
        // tables over MYSQL_URL.
        StandInRun run = new StandInRun(folder, "mysql", true, "port: 1");
        assertFalse(run.server.getPlugin().isEnabled());
        says(run.run("join alice", "perm alice *", "alice /book top"), "plugin is disabled");
        // A separate subfolder gives the second server a data folder of its own.
        run = new StandInRun(folder.resolve("nodb"), "sqlite", true, "use_database: false");
        assertFalse(run.server.getPlugin().isEnabled());
    }
}
