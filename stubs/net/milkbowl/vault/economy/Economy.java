// Stand-in for Vault's economy service.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    /**
     * Vault's deposit returns an EconomyResponse; this one returns nothing.
     */
    void depositPlayer(Player player, double amount);
}
