// Stand-in for the core library's LocationConverter, written from its callers: one string per
// block of a world.
package de.bibercraft.bccore.utils;

import org.bukkit.Location;

public final class LocationConverter {

    private LocationConverter() {
    }

    public static String getString(Location location) {
        return location.getWorld().getName() + ";" + location.getBlockX() + ";" + location.getBlockY() + ";" + location.getBlockZ();
    }
}
