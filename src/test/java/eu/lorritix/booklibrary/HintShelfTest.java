package eu.lorritix.booklibrary;

import static eu.lorritix.booklibrary.StandInRun.LIBRARY;
import static eu.lorritix.booklibrary.StandInRun.perms;
import static eu.lorritix.booklibrary.StandInRun.says;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Hint frames and bookshelves. */
class HintShelfTest {

    @TempDir
    Path folder;

    /** The library with a paper frame at 1 64 1, beside alice and bob at 0 64 0. */
    private StandInRun library(String dbtype) throws Exception {
        StandInRun run = new StandInRun(folder, dbtype);
        run.run(LIBRARY);
        run.run("frame 1 64 1 PAPER");
        return run;
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void addhintMakesTheNearbyPaperFrameAHint(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // addhint takes a book id and a second number; an id with no book is refused.
        says(run.run("alice /book addhint 9 1"), "There is no book with that id.");
        says(run.run("alice /book addhint 1 1"), "The hint was created.");
        // A frame holds one hint at most, whatever the second number.
        says(run.run("alice /book addhint 1 0"), "There is a hint at this item frame already.");
        // A frame without paper doesn't count, even when it is the only one near alice.
        says(run.run("frame 40 64 40 STONE", "move alice 40 64 40", "alice /book addhint 1 1"),
                "There is no item frame with paper near you.");
        // A frame one block off on the x axis counts as near.
        says(run.run("frame 15 64 40 PAPER", "move alice 16 64 40", "alice /book addhint 1 1"), "The hint was created.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void remhintRemovesTheOwnersHint(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "addhint", "remhint"));
        run.run("alice /book addhint 1 1");
        // Only the hint's owner may remove it; once alice has, bob can create his own hint on the
        // same frame and remove that.
        says(run.run("bob /book remhint"), "You don't own this hint.");
        says(run.run("alice /book remhint", "bob /book addhint 1 1"), "The hint was deleted.", "[bob] [BookLibrary] The hint was created.");
        says(run.run("bob /book remhint"), "[bob] [BookLibrary] The hint was deleted.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void aHintFrameHandsItsBookOncePerPlayer(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run("alice /book addhint 1 0");
        // A hint hands its book only into an empty hand.
        says(run.run("hold bob STONE", "clickframe bob 1 64 1"), "Empty your hand first.");
        says(run.run("hold bob AIR", "clickframe bob 1 64 1", "inv bob"), "hand: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1");
        // With 0 as the second number, the frame refuses a second copy even though bob's hand is
        // empty again.
        says(run.run("hold bob AIR", "clickframe bob 1 64 1", "inv bob"), "You got this hint already.", "hand: empty");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void openingAnAutodeleteHintBookTakesItOutOfTheHand(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // carol takes a copy of book 1 from a hint made with 1 as the second number and never
        // opens it.
        run.run("join carol", "alice /book addhint 1 1", "clickframe carol 1 64 1");
        // A second hint of that kind, for Poems, goes on a new frame at 6 64 1, which is near
        // alice after her move.
        run.run("write alice Poems|a", "alice /book commit", "frame 6 64 1 PAPER", "move alice 6 64 0", "alice /book addhint 2 1");
        run.run("clickframe bob 6 64 1", "hold bob AIR", "clickframe bob 1 64 1");
        // Opening the Tales copy with a right click takes it out of bob's hand.
        says(run.run("right bob", "inv bob"), "hand: empty");
        // Once he has opened it, bob may collect Tales from the same frame again.
        says(run.run("clickframe bob 1 64 1", "inv bob"), "hand: WRITTEN_BOOK \"Tales\" by alice");
        // bob never opened Poems and carol never opened her Tales, so both frames still refuse
        // them.
        says(run.run("hold bob AIR", "clickframe bob 6 64 1", "hold carol AIR", "clickframe carol 1 64 1"),
                "[bob] [BookLibrary] You got this hint already.", "[carol] [BookLibrary] You got this hint already.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void addshelfMakesTheBookshelfLookedAtALibraryShelf(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // addshelf acts on the block the player looks at, and here that block is no bookshelf.
        says(run.run("look alice 3 64 3", "alice /book addshelf"), "That is no bookshelf.");
        // Creating the shelf opens its empty inventory for alice at once.
        says(run.run("block 3 64 3 BOOKSHELF", "alice /book addshelf", "inv alice"), "open: BookShelf: empty");
        // alice places a book in slot 4, and closing the inventory stores it, so bob's right click
        // opens the shelf with that book.
        says(run.run("put alice 4", "close alice", "right bob 3 64 3", "inv bob"), "open: BookShelf: 4: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void remshelfRemovesTheShelfLookedAt(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run("block 3 64 3 BOOKSHELF", "look alice 3 64 3", "alice /book addshelf", "close alice");
        // remshelf acts on the shelf alice still looks at; afterwards bob's right click opens no
        // inventory.
        says(run.run("alice /book remshelf"), "The bookshelf was removed.");
        says(run.run("right bob 3 64 3", "inv bob"), "open: none");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void aShelfIsEditedByItsOwnerAndReadByOthers(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run("block 3 64 3 BOOKSHELF", "look alice 3 64 3", "alice /book addshelf", "close alice");
        // A left click opens the shelf for its owner to edit, and closing it saves the change.
        says(run.run("left alice 3 64 3", "put alice 4", "close alice"), "[alice] [BookLibrary] The bookshelf was saved.");
        says(run.run("right bob 3 64 3", "inv bob"), "open: BookShelf: 4: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1");
        // A left click by anyone other than the owner is refused.
        says(run.run("close bob", "left bob 3 64 3"), "[bob] [BookLibrary] You don't own this bookshelf.");
        // While alice and bob both have the shelf open for reading, bob takes the book out of slot
        // 4; carol opens the shelf afterwards and finds it empty.
        run.run("join carol", "right alice 3 64 3", "right bob 3 64 3", "take bob 4", "close bob", "close alice");
        says(run.run("right carol 3 64 3", "inv carol"), "open: BookShelf: empty");
    }
}
