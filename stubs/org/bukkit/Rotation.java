// Stand-in for the Bukkit API's Rotation: how an item frame turns its item.
package org.bukkit;

public enum Rotation {
    NONE, COUNTER_CLOCKWISE
}
