// Stand-in for Vault's Economy: the economy service that an economy plugin provides.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    boolean has(OfflinePlayer player, double amount);

    /**
     * Vault returns an EconomyResponse here, not a boolean.
     */
    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
