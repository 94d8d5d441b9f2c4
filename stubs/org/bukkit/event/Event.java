// Stand-in for the Bukkit API's Event: something that happens, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
