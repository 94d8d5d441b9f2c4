// Stand-in for the Bukkit API's PluginCommand: a command of plugin.yml, run by its plugin's
// executor while the plugin is enabled.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
            return;
        }
        // The result is ignored here, while Bukkit sends the usage message when it is false.
        executor.onCommand(sender, this, label, args);
    }
}
