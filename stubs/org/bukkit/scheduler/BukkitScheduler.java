// Stand-in for the Bukkit API's BukkitScheduler: runs each task at once, logging what it throws.
package org.bukkit.scheduler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final Logger logger = Logger.getLogger("Minecraft");

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        try {
            // Runs on the caller's thread, not asynchronously.
            task.run();
        } catch (RuntimeException ex) {
            logger.log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task", ex);
        }
    }
}
