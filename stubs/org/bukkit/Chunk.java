// Stand-in for the Bukkit API's Chunk: a 16 x 16 column of a world and the entities in it.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
