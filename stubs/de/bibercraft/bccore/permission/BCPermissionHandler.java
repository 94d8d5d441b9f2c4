// Stand-in for the core library's permission handler, written from its callers: checks a
// permission on the player's nodes.
package de.bibercraft.bccore.permission;

import de.bibercraft.bccore.BCCore;

import java.util.UUID;

import org.bukkit.entity.Player;

public class BCPermissionHandler {

    private final BCCore plugin;

    public BCPermissionHandler(BCCore plugin) {
        this.plugin = plugin;
    }

    public boolean checkPermission(BCPermission permission, UUID uuid) {
        Player player = plugin.getServer().getPlayer(uuid);
        return player != null && checkPermission(permission, player);
    }

    public boolean checkPermission(BCPermission permission, Player player) {
        return player.hasPermission(permission.getFullPermissionString());
    }
}
