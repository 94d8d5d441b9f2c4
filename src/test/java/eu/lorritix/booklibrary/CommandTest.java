/*
 * Drives each /book subcommand through StandInRun and checks the chat lines and inventory dumps
 * that each call prints. Every test first builds the shared library, where alice holds every
 * permission and has committed book 1. Where a case needs it, perms then grants bob single nodes.
 * Most tests run once on SQLite and once on MySQL, so both storages must print the same messages;
 * only the help, error-message and unsign tests run on SQLite alone. Each expected text only has
 * to appear somewhere in the output of its call.
 */
package eu.lorritix.booklibrary;

import static eu.lorritix.booklibrary.StandInRun.LIBRARY;
import static eu.lorritix.booklibrary.StandInRun.perms;
import static eu.lorritix.booklibrary.StandInRun.says;
import static eu.lorritix.booklibrary.StandInRun.saysNot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The /book commands as players type them. */
class CommandTest {

    @TempDir
    Path folder;

    /**
     * Each call starts a new server on the test's temporary folder, and for MySQL empties the test
     * database first, so no book or balance carries over between tests.
     */
    private StandInRun library(String dbtype) throws Exception {
        StandInRun run = new StandInRun(folder, dbtype);
        run.run(LIBRARY);
        return run;
    }

    @Test
    void helpListsTheCommandsThePlayerMayUseByPage() throws Exception {
        StandInRun run = library("sqlite");
        // alice holds *, so the help runs to four pages; page 2 includes the unsign line but not
        // the help line.
        String out = run.run("alice /book help 2");
        says(out, "[alice] [BookLibrary] Page 2 of 4", "[alice] /book unsign - Makes the book in your hand editable again");
        saysNot(out, "/book help [page]");
        says(run.run("alice /book help x"), "That is no number.");
        // bob gets just help and top, so the help lists only those two commands and fits on one
        // page.
        run.run(perms("bob", "help", "top"));
        out = run.run("bob /book help");
        says(out, "Page 1 of 1", "/book help [page] - Shows the commands", "/book top - Shows the best rated books");
        saysNot(out, "/book copy");
    }

    @Test
    void aCommandThatCannotRunGetsTheMatchingMessage() throws Exception {
        StandInRun run = library("sqlite");
        // Each line fails a different check before the command runs: lend is no known subcommand,
        // bob lacks the top permission, info takes exactly one argument, and top refuses a sender
        // that is no player.
        says(run.run("alice /book lend 1"), "Unknown command. Type /book help for help.");
        says(run.run("bob /book top"), "You don't have permission to do that.");
        says(run.run("alice /book info 1 2"), "Usage: /book info <id>");
        says(run.run("alice /book info"), "Usage: /book info <id>");
        says(run.run("console /book top"), "[console] [BookLibrary] Only players can use this command.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void commitStoresTheBookInHandAndChargesTheCommitPrice(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // Committing book 1 in the setup cost alice 10 of her 100, so her balance reads 90.0; a
        // second commit of the same title is refused and charges nothing.
        says(run.run("alice /book info 1", "inv alice"), "Title: Tales", "Author: alice", "Pages: 2", "Price: 12.0", "Flags: none",
                "balance: 90.0");
        says(run.run("alice /book commit", "inv alice"), "A book with this title exists already.", "balance: 90.0");
        // The flag given after commit is stored with the book, and info shows it to the author as
        // Flags: private.
        says(run.run("write alice Poems|a", "alice /book commit private", "alice /book info 2"), "Flags: private");
        says(run.run("hold alice STONE", "alice /book commit"), "You need a written book in your hand.");
        // money sets the balance rather than adding to it, so 5 is below the commit price of 10
        // and the commit fails.
        says(run.run("money alice 5", "write alice Essays|a", "alice /book commit"), "You don't have enough money.");
        // The oversized page is tried on MySQL alone; the commit must report an error, leave no
        // book 3 and take nothing from the 100.0 set just before.
        if (dbtype.equals("mysql")) {
            // A page longer than the 256 characters of the pages column can't be stored.
            says(run.run("money alice 100", "write alice Long|" + "x".repeat(300), "alice /book commit", "alice /book info 3", "inv alice"),
                    "An unknown error occurred.", "There is no book with that id.", "balance: 100.0");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void copyCopiesTheBookInHand(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // The copy lands in slot 1 and costs 5, which takes alice from 90.0 to 85.0.
        says(run.run("alice /book copy", "inv alice"), "The book was copied.", "1: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1",
                "balance: 85.0");
        // A count argument puts that many copies into one stack in the next slot; 64 fits, and 65
        // is refused as too big.
        says(run.run("alice /book copy 64", "inv alice"), "2: WRITTEN_BOOK \"Tales\" by alice, 2 pages x64", "balance: 85.0");
        says(run.run("alice /book copy 65"), "That number is too big.");
        // Committing with copyprotection makes copy refuse the held book of that title.
        says(run.run("write alice Locked|x", "alice /book commit copyprotection", "alice /book copy"), "This book is copy protected.");
        // Rewriting Tales replaces the protected book in hand; with 1000 to spend, the 33 copies
        // below use up the free slots, so the next copy fails and is not charged: 1000 - 33 * 5 =
        // 835.
        run.run("money alice 1000", "write alice Tales|one|two");
        for (int i = 0; i < 33; i++) {
            run.run("alice /book copy");
        }
        says(run.run("alice /book copy", "inv alice"), "Your inventory is full.", "balance: 835.0");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void infoShowsABookAndItsFlagsToTheAuthorOnly(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "info"));
        // bob is not the author, so info leaves out the Flags line that alice would see.
        String out = run.run("bob /book info 1");
        says(out, "[bob] ID: 1", "[bob] Title: Tales", "[bob] Author: alice", "[bob] Pages: 2", "[bob] Sold: 0",
                "[bob] Rating: 0.0 (ratings: 0)", "[bob] Price: 12.0");
        saysNot(out, "Flags");
        // A missing book and an id that is no number each get their own message.
        says(run.run("bob /book info 7"), "There is no book with that id.");
        says(run.run("bob /book info x"), "That is no valid book id.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void uncommitRemovesABookForItsAuthorOnly(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "uncommit", "info"));
        // The author check comes first, so book 1 survives bob's attempt and alice can still
        // remove it.
        says(run.run("bob /book uncommit 1"), "You are not the author of this book.");
        says(run.run("alice /book uncommit 1"), "Book 1 was removed from the library.");
        says(run.run("bob /book info 1"), "There is no book with that id.");
    }

    @Test
    void unsignMakesTheAuthorsBookEditable() throws Exception {
        StandInRun run = library("sqlite");
        run.run(perms("bob", "unsign", "buy"));
        // Unsigning turns bob's own written book back into a book and quill that keeps its title,
        // author and pages.
        says(run.run("write bob Notes|a|b", "bob /book unsign", "inv bob"), "The book can be edited again.",
                "hand: BOOK_AND_QUILL \"Notes\" by bob, 2 pages x1");
        // The bought book lands in bob's empty hand; its author is alice, so bob may not unsign
        // it.
        says(run.run("hold bob AIR", "bob /book buy 1", "bob /book unsign"), "You are not the author of this book.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void setpriceIsForTheAuthorOnly(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "setprice"));
        // setprice takes an id and a price; afterwards info shows 30.0 in place of the former
        // 12.0.
        says(run.run("alice /book setprice 1 30", "alice /book info 1"), "The price was set.", "Price: 30.0");
        says(run.run("bob /book setprice 1 1"), "You are not the author of this book.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void setflagsIsForTheAuthorOnly(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "setflags"));
        // notop replaces the book's flags, which were none after the plain commit.
        says(run.run("alice /book setflags 1 notop", "alice /book info 1"), "The flags were set.", "Flags: notop");
        says(run.run("bob /book setflags 1 none"), "You are not the author of this book.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void buyChargesThePriceCountsTheSaleAndHandsACopy(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "buy", "info"));
        // Book 1 costs 12.0, which leaves bob 88.0 of his 100; the copy goes into his empty hand
        // and Sold rises to 1.
        says(run.run("bob /book buy 1", "inv bob", "bob /book info 1"), "You bought book 1.",
                "hand: WRITTEN_BOOK \"Tales\" by alice, 2 pages x1", "balance: 88.0", "Sold: 1");
        says(run.run("bob /book buy 9"), "There is no book with that id.");
        run.run("money bob 1000");
        // The first purchase filled the hand, and 35 more take the remaining free room, so the
        // next purchase is refused.
        for (int i = 0; i < 35; i++) {
            run.run("bob /book buy 1");
        }
        says(run.run("bob /book buy 1"), "Your inventory is full.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void rateIsOncePerPlayerAndNotForOnesOwnBook(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "rate", "info"));
        // A first rating of 4 gives an average of 4.0 over one rating.
        says(run.run("bob /book rate 1 4", "bob /book info 1"), "The book was rated.", "Rating: 4.0 (ratings: 1)");
        run.run("join carol", "perm carol booklibrary.book.rate");
        // carol's 5 joins bob's 4, so the average is (4 + 5) / 2 = 4.5 over two ratings.
        says(run.run("carol /book rate 1 5", "bob /book info 1"), "Rating: 4.5 (ratings: 2)");
        // Each player may rate a book only once, and an author may never rate their own book.
        says(run.run("bob /book rate 1 5"), "You have rated this book already.");
        says(run.run("alice /book rate 1 5"), "You can't rate your own book.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void searchFindsTitlesAndAuthorsButNotHiddenBooks(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // Both added titles also contain "ales", but nosearch and private keep them out of the
        // results.
        run.run("write alice Hidden Tales|a", "alice /book commit nosearch", "write alice Private Tales|a", "alice /book commit private");
        String out = run.run("alice /book search ales");
        says(out, "[alice] ID Title Author", "[alice] 1 Tales alice");
        saysNot(out, "Hidden");
        saysNot(out, "Private");
        // The search matches authors as well: "lic" is part of alice.
        says(run.run("alice /book search lic"), "1 Tales alice");
        says(run.run("alice /book search Hidden"), "No book found for \"Hidden\".");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void topListsBooksByAverageRating(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // Book 1 exists but has no rating yet, and top prints No books found.
        says(run.run("alice /book top"), "No books found.");
        run.run("write alice Poems|a", "alice /book commit");
        run.run("join carol");
        run.run(perms("bob", "rate"));
        run.run(perms("carol", "rate"));
        // Poems gets 4 and 5, an average of 4.5, and Tales gets 4, so Poems ranks first.
        String out = run.run("bob /book rate 1 4", "bob /book rate 2 4", "carol /book rate 2 5", "alice /book top");
        says(out, "[alice] Rank ID Title Author Sold Rating Price\n[alice] 1 2 Poems alice 0 4.5 11.0\n[alice] 2 1 Tales alice 0 4.0 12.0");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void bestsellerListsBooksBySalesWithoutNotopAndPrivateOnes(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        // The books are 1 Tales, 2 Poems and 3 Hidden with notop; alice buys Poems, so it leads
        // with one sale, and Hidden is left out.
        run.run("write alice Poems|a", "alice /book commit", "write alice Hidden|a", "alice /book commit notop", "alice /book buy 2");
        String out = run.run("alice /book bestseller");
        says(out, "[alice] Rank ID Title Author Sold Price\n[alice] 1 2 Poems alice 1 11.0\n[alice] 2 1 Tales alice 0 12.0");
        saysNot(out, "Hidden");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void newestListsTheNewestBooksFirstWithoutPrivateOnes(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run("write alice Poems|a", "alice /book commit", "write alice Diary|a", "alice /book commit private");
        String out = run.run("alice /book newest");
        // The date column is not checked, so each expected row stops at the space before it.
        says(out, "[alice] Rank ID Title Author Sold Date\n[alice] 1 2 Poems alice 0 ", "[alice] 2 1 Tales alice 0 ");
        saysNot(out, "Diary");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void mybooksListsThePlayersOwnBooks(String dbtype) throws Exception {
        StandInRun run = library(dbtype);
        run.run(perms("bob", "mybooks"));
        // mybooks lists the player's own books with their flags; bob has committed nothing, so his
        // list is empty.
        says(run.run("alice /book mybooks"), "[alice] ID Title Sold Price Rating Flags\n[alice] 1 Tales 0 12.0 0.0 none");
        says(run.run("bob /book mybooks"), "No books found.");
    }
}
