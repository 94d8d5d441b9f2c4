// Stand-in for the Bukkit API's Entity: something that stands at a location of a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {

    private Location location;

    protected Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Bukkit's teleport returns whether it succeeded, while this returns nothing.
     */
    public void teleport(Location location) {
        this.location = location;
    }
}
