// Stand-in for the Bukkit API's Listener: a class with event handler methods.
package org.bukkit.event;

public interface Listener {
}
