// Stand-in for the Bukkit API's Player: name, offline-mode UUID, first join or not, permission
// nodes, inventory with the hand in slot 0, the block looked at and the inventory open. Messages
// print to the server's output as "[name] text", colour codes stripped.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean playedBefore;
    private Location target;
    private Inventory openInventory;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public void setPlayedBefore(boolean playedBefore) {
        this.playedBefore = playedBefore;
    }

    public boolean hasPermission(String node) {
        // Here "*" grants every node, while plain Bukkit gives it no such meaning.
        return permissions.contains(node) || permissions.contains("*");
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    /**
     * This does nothing here, while Bukkit resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public void lookAt(Location target) {
        this.target = target;
    }

    /**
     * The block set by lookAt, or the air where the player stands when none is set.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Here transparent and maxDistance are ignored, while Bukkit traces along the player's
        // view.
        Location at = target != null ? target : getLocation();
        return getWorld().getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }
}
