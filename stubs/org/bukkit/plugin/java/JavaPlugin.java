// Stand-in for the Bukkit API's JavaPlugin: a plugin's server, data folder, resources, commands and
// config.yml (the data folder's file over the defaults shipped in the plugin).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;

/**
 * Takes resources from the class loader rather than the plugin's jar. getCommand returns any
 * command the server has by that name, where Bukkit returns only a command that belongs to this
 * plugin and otherwise gives null.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginLoader loader;
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, PluginLoader loader, String name, File dataFolder) {
        this.server = server;
        this.loader = loader;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public PluginLoader getPluginLoader() {
        return loader;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(getResource("config.yml"), new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /**
     * Writes the shipped config.yml into the data folder unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getResource("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException ex) {
                throw new IllegalStateException("Could not save config.yml", ex);
            }
        }
    }
}
