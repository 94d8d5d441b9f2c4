// Stand-in for the Bukkit API's Block: a block of the world with its type, and the four lines it
// holds while it is a sign.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {

    private final Location location;
    private Material type = Material.AIR;
    private final String[] lines = {"", "", "", ""};

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public BlockState getState() {
        // Sign edits here change the block at once, while Bukkit's state is a snapshot that needs
        // update().
        return type == Material.SIGN_POST ? new Sign(lines) : new BlockState();
    }

    public boolean breakNaturally() {
        type = Material.AIR;
        java.util.Arrays.fill(lines, "");
        return true;
    }
}
