// Stand-in for the Bukkit API's Server: one world, the players who joined, the plugin and
// services managers, the scheduler and the plugins' commands. Messages go to one output stream.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private static final Logger logger = Logger.getLogger("Minecraft");

    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.println(line);
    }

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The player of this name; a name never seen before makes a new player.
     */
    public Player getPlayer(String name) {
        // Unlike Bukkit, whose getPlayer(String) gives null when no online player matches the name
        // or a prefix of it, this never gives null.
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0)));
    }

    public boolean hasJoined(String name) {
        return players.containsKey(name);
    }

    /**
     * Every player made so far counts as online here, while Bukkit finds only players who are
     * online now.
     */
    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : () -> uuid;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void addPluginCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    /**
     * Runs a typed command line (without its slash) as the given sender.
     */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Only exact, lower-cased command names are found, whereas Bukkit's command map also
        // resolves aliases and "plugin:name" labels.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", ex);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }
}
