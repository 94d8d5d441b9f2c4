// Stand-in for the Bukkit API's World: blocks by position, and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(new Location(this, x, y, z)));
    }

    public Chunk getChunkAt(Location location) {
        return new Chunk(this, location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /**
     * Gives the live list, so changes made through it change the world, whereas Bukkit's
     * getEntities gives a new list.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }
}
