// Stand-in for the Bukkit API's Plugin: a plugin known to the server by name.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
