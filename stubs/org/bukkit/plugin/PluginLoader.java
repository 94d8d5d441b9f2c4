// Stand-in for the Bukkit API's PluginLoader: makes the plugin that plugin.yml names on the class
// path, with its data folder under the plugins folder, and its commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml from the class path, not from the jar file that Bukkit's loadPlugin is given,
 * and puts the plugin's data folder under the folder passed in, named after the plugin.
 */
public class PluginLoader {

    private final Server server;

    public PluginLoader(Server server) {
        this.server = server;
    }

    public JavaPlugin loadPlugin(File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, this, name, new File(pluginsFolder, name));
        Object commands = description.get("commands");
        if (commands instanceof Map) {
            for (Object command : ((Map<?, ?>) commands).keySet()) {
                server.addPluginCommand(new PluginCommand(command.toString(), plugin));
            }
        }
        server.getPluginManager().addPlugin(plugin);
        return plugin;
    }

    public void disablePlugin(Plugin plugin) {
        server.getPluginManager().disablePlugin(plugin);
    }
}
