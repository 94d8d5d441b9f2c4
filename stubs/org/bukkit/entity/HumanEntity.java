// Stand-in for the Bukkit API's HumanEntity: the entity behind a player.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class HumanEntity extends Entity {

    protected HumanEntity(Location location) {
        super(location);
    }
}
