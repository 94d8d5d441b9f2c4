package eu.lorritix.booklibrary;

import static eu.lorritix.booklibrary.StandInRun.LIBRARY;
import static eu.lorritix.booklibrary.StandInRun.says;
import static eu.lorritix.booklibrary.StandInRun.saysNot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Clone signs and the first join. */
class ListenerTest {

    @TempDir
    Path folder;

    @Test
    void placingACloneSignNeedsCreatesign() throws Exception {
        StandInRun run = new StandInRun(folder, "sqlite");
        run.run("join alice", "join bob", "perm alice booklibrary.book.createsign");
        // alice has createsign, so her [CloneBook] sign stays, with its lines rewritten by the
        // plugin.
        says(run.run("sign alice 5 64 5 [CloneBook]"), "[sign] [CloneBook] | zertifiziert |  | ");
        String out = run.run("sign bob 6 64 5 [CloneBook]");
        // Without the permission, bob gets an error and his sign is broken.
        says(out, "[bob] [BookLibrary] You don't have permission to do that.", "[sign] broke");
        says(run.run("sign bob 7 64 5 Shop"), "[sign] Shop |  |  | ");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void usingACloneSignCopiesTheWrittenBookInHand(String dbtype) throws Exception {
        StandInRun run = new StandInRun(folder, dbtype);
        run.run(LIBRARY);
        run.run("sign alice 5 64 5 [CloneBook]");
        // bob holds no book permissions, yet the sign copies for him; the 5 charged leaves him
        // 95.0 of 100.
        says(run.run("write bob Notes|a", "right bob 5 64 5", "inv bob"), "[bob] [BookLibrary] The book was copied.",
                "1: WRITTEN_BOOK \"Notes\" by bob, 1 pages x1", "balance: 95.0");
        says(run.run("hold bob AIR", "right bob 5 64 5"), "[bob] [BookLibrary] You need a written book in your hand.");
        says(run.run("write alice Locked|x", "alice /book commit copyprotection", "right alice 5 64 5"), "This book is copy protected.");
        says(run.run("money bob 4", "write bob Notes|a", "right bob 5 64 5"), "You don't have enough money.");
        run.run("money bob 1000");
        // After 34 more copies at 5 each no slot is free, and the refused copy costs nothing: 1000
        // - 34 * 5 = 830.
        for (int i = 0; i < 34; i++) {
            run.run("right bob 5 64 5");
        }
        says(run.run("right bob 5 64 5", "inv bob"), "Your inventory is full.", "balance: 830.0");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void aNewPlayerGetsTheFirstJoinBook(String dbtype) throws Exception {
        StandInRun run = new StandInRun(folder, dbtype);
        run.run(LIBRARY);
        // The restart rewrites config.yml with these settings and keeps the stored book 1.
        run.restart("giveBookOnFirstJoin: true", "firstJoinBookID: 1");
        says(run.run("join carol", "inv carol"), "[carol] [BookLibrary] Welcome! Here is a book for you.",
                "hand: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1");
        // carol's second join, with her hand emptied first, neither greets her nor hands her
        // another book.
        String out = run.run("hold carol AIR", "join carol", "inv carol");
        saysNot(out, "Welcome");
        says(out, "inventory: empty");
    }
}
