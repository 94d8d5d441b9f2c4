// Stand-in for the Bukkit API's Location: a point in a world.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * Ignores the worlds, unlike Bukkit, which throws IllegalArgumentException when the two
     * locations lie in different worlds.
     */
    public double distance(Location other) {
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    @Override
    public String toString() {
        return "Location{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=0.0,yaw=0.0}";
    }
}
