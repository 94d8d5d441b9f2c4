// Stand-in for the Bukkit API's PlayerInteractEvent: a player clicks a block or the air with the
// item in hand (null for an empty hand).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {

    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    /**
     * The flag is only stored and nothing here reads it, unlike Bukkit, where cancelling denies
     * the click.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
