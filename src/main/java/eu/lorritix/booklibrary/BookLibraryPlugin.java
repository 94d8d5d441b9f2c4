/*
 * Boots the plugin: it starts the shared core with a message handler, hooks an optional Vault
 * economy, registers the command executor and both listeners, creates the book, hint and shelf
 * handlers, then opens a MySQL or SQLite storage backend chosen by config. The economy lookup must
 * come before the listener and BookHandler are built, because both are given the field's current
 * value at construction. The getters hand these objects to listeners and handlers; they stay null
 * if onEnable returned early.
 */
package eu.lorritix.booklibrary;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.message.BCMessageHandler;

import eu.lorritix.booklibrary.book.BookHandler;
import eu.lorritix.booklibrary.command.BookLibraryCommand;
import eu.lorritix.booklibrary.command.BookLibraryCommandExecutor;
import eu.lorritix.booklibrary.hint.HintHandler;
import eu.lorritix.booklibrary.io.BookLibraryIO;
import eu.lorritix.booklibrary.io.database.BookLibraryMySQLIO;
import eu.lorritix.booklibrary.io.database.BookLibrarySQLiteIO;
import eu.lorritix.shelf.BookShelfHandler;
import eu.lorritix.shelf.BookShelfListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.plugin.RegisteredServiceProvider;

public class BookLibraryPlugin extends BCCore {
    
    private static final Logger logger = Logger.getLogger("Minecraft");
    /**
     * Lowest core API version accepted by initCore; if that check fails the plugin disables itself
     * and returns before anything else is set up.
     */
    private static final int minApiVersion = 5;
    
    public static final String PREFIX = "[BookLibrary] ";
    
    private BookLibraryIO bookLibraryIO;
    private BookHandler bookHandler;
    private HintHandler hintHandler;
    private BookShelfHandler shelfHandler;
    private BookShelfListener shelfListener;
    private Economy economy;
    
    @Override
    public void onEnable() {
       // Chat language comes from config, defaulting to en.
       if (!initCore("BookLibrary",
               new BCMessageHandler(this, 
                       getConfig().getString("language", "en"), PREFIX, ChatColor.GOLD,
                       ChatColor.AQUA, ChatColor.GREEN, ChatColor.RED, ChatColor.AQUA), minApiVersion)) {
           getServer().getPluginManager().disablePlugin(this);
           logger.log(Level.SEVERE, "Minimum bcCore version could not be found - disabling BookLibrary.");
           return;
       }
        
        if (!setupEconomy()) {
            logger.log(Level.INFO, "{0}No Economy-Plugin found. Disabling economy.", new Object[]{PREFIX});
        }
        
        // All BookLibraryCommand values are passed as one command group.
        setCommandExecutor(new BookLibraryCommandExecutor(this, new BCCommand[][]{BookLibraryCommand.values()}));
        
        getServer().getPluginManager().registerEvents(new BookLibraryListener(this, economy), this);
        // Assigned inline so getBookShelfListener returns the registered instance.
        getServer().getPluginManager().registerEvents(shelfListener = new BookShelfListener(this), this);
        
        bookHandler = new BookHandler(this, economy);
        hintHandler = new HintHandler(this);
        shelfHandler = new BookShelfHandler(this);
        
        // bookLibraryIO is assigned only inside this database branch. Until then getBccsIO returns
        // null. use_database defaults to false; without a database there is no storage, and the
        // plugin disables itself.
        if (getConfig().getBoolean("use_database", false)) {
            if (getServer().getPluginManager().getPlugin("SQLibrary") != null) {
                try {
                    // Case-insensitive match: MySQL or mysql selects MySQL, and any other dbtype
                    // value selects SQLite.
                    if (getConfig().getString("dbtype").equalsIgnoreCase("mysql")) {
                        bookLibraryIO = new BookLibraryMySQLIO(this);
                    } else {
                        bookLibraryIO = new BookLibrarySQLiteIO(this);
                    }
                } catch (BCDatabaseException e) {
                    logger.log(Level.INFO, "Failed to establish database connection - disabling it. Error was: {0}", e.getMessage());
                    getPluginLoader().disablePlugin(this);
                }
            } else {
                logger.log(Level.INFO, "SQLibrary plugin not found - disabling it.");
                getPluginLoader().disablePlugin(this);
            }
        } else {
            logger.log(Level.INFO, "use_database is false, and there is no other storage - disabling it.");
            getPluginLoader().disablePlugin(this);
        }
        
    }
    
    @Override
    public void onDisable() {
        logger.log(Level.INFO, "{0}BookLibrary has been disabled", new Object[]{PREFIX});
    }
    
    /**
     * Looks up Vault's registered Economy service; returns false when there is no registration or
     * its provider is null, leaving economy null so copying is free.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }
    
    public BookLibraryIO getBccsIO() {
        return bookLibraryIO;
    }
    
    public HintHandler getHintHandler() {
        return hintHandler;
    }
    
    public BookHandler getBookHandler() {
        return bookHandler;
    }
    
    public BookShelfHandler getBookShelfHandler() {
        return shelfHandler;
    }
    
    public BookShelfListener getBookShelfListener() {
        return shelfListener;
    }
    
}
