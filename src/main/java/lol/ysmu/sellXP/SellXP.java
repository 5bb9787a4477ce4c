/*
 * Lets players trade their experience for Vault economy money through the sellxp command. onEnable
 * looks up an Economy provider and records whether one was found. onCommand handles help and
 * reload for any sender. For players it checks a per-player cooldown, parses the amount as points
 * or levels, applies the config limits and the highest multiplier permission, then removes the XP
 * and deposits the payment. Level sales are converted to points with getTotalXpForLevels and
 * getXpToNextLevel, so removal and pricing always work in points.
 */
package lol.ysmu.sellXP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class SellXP extends JavaPlugin implements TabExecutor, Listener {
    /**
     * Set only by setupEconomy and used only after vaultEnabled has been checked true.
     */
    private static Economy economy;
    private boolean vaultEnabled = false;
    /**
     * Maps each player's UUID to the millisecond time of their last accepted sale attempt; entries
     * are overwritten, never removed.
     */
    private final Map<UUID, Long> sellCooldowns = new HashMap<>();
    private long cooldownMillis = 5000;  // default 5 seconds

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only if none exists, so the getConfig
        // calls below see its defaults.
        saveDefaultConfig();
        // vaultEnabled gates every sale and the operator warning in onJoin.
        vaultEnabled = setupEconomy();

        if (!vaultEnabled) {
            getLogger().warning("Vault not found! Economy features will not work.");
            getLogger().warning("Please install Vault and an economy plugin (e.g., EssentialsX)!");
        }

        // Routes the sellxp command to onCommand and onTabComplete in this class; registerEvents
        // below hooks up onJoin.
        getCommand("sellxp").setExecutor(this);
        getCommand("sellxp").setTabCompleter(this);
        Bukkit.getPluginManager().registerEvents(this, this);

        getLogger().info("SellXP enabled successfully!");
    }

    @Override
    public void onDisable() {
        getLogger().info("SellXP disabled.");
    }

    /**
     * Returns true only when the Vault plugin is loaded and a registered Economy service yields a
     * non-null provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        economy = rsp.getProvider();
        return economy != null;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // warn-ops-on-join counts as true when the key is absent.
        if (!vaultEnabled && player.isOp() && getConfig().getBoolean("warn-ops-on-join", true)) {
            player.sendMessage(color("&c[SellXP] Vault was not found!"));
            player.sendMessage(color("&7This plugin will not function without Vault and an economy plugin."));
            player.sendMessage(color("&7Download Vault: &ehttps://www.spigotmc.org/resources/vault.34315/"));
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration config = getConfig();

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Upper-casing makes subcommands case-insensitive: "all" and "All" both match "ALL", and
        // "5l" becomes "5L".
        String arg = args[0].toUpperCase();

        if (arg.equals("HELP")) {
            sendHelp(sender);
            return true;
        }

        if (arg.equals("RELOAD")) {
            // Reloading needs sellxp.reload, but help and selling have no permission check here.
            if (!sender.hasPermission("sellxp.reload")) {
                sender.sendMessage(color(config.getString("messages.no-permission")));
                return true;
            }
            reloadConfig();
            sender.sendMessage(color(config.getString("messages.reload-success")));
            return true;
        }

        if (sender instanceof Player player) {
            if (!vaultEnabled) {
                player.sendMessage(color(config.getString("messages.no-vault")));
                return true;
            }

            long now = System.currentTimeMillis();
            // Example: last sale at time t, now t + 1200 ms, cooldown 5000 ms, so remaining is
            // (5000 - 1200) / 1000 = 3 after integer division.
            if (sellCooldowns.containsKey(player.getUniqueId()) && now - sellCooldowns.get(player.getUniqueId()) < cooldownMillis) {
                long remaining = (cooldownMillis - (now - sellCooldowns.get(player.getUniqueId()))) / 1000;
                player.sendMessage(color("&cYou must wait " + remaining + " seconds before selling again."));
                return true;
            }
            // The timestamp is stored before the amount is parsed or checked, so a rejected
            // request also starts a new cooldown.
            sellCooldowns.put(player.getUniqueId(), now);

            // An argument ending in L is a level sale, except "ALL", which sells every point.
            boolean isLevel = arg.endsWith("L") && !arg.equals("ALL");
            // "ALLL", typed as "alll", sells all levels; it also sets isLevel because it ends in L
            // and is not "ALL".
            boolean sellAll = arg.equals("ALL") || arg.equals("ALLL");

            int xpToSell = 0, levelsToSell = 0;

            try {
                if (sellAll) {
                    if (isLevel) {
                        levelsToSell = player.getLevel();
                        xpToSell = getTotalXpForLevels(player, levelsToSell);
                    } else {
                        xpToSell = player.getTotalExperience();
                        // -1 marks a point sale, so the sold message reports points instead of
                        // levels.
                        levelsToSell = -1;
                    }
                } else {
                    // Strips the trailing L, so "5L" parses as 5; text that is not a number, like
                    // "ABC", throws and takes the invalid-number path.
                    if (isLevel) arg = arg.substring(0, arg.length() - 1);
                    int value = Integer.parseInt(arg);
                    // Zero and negative amounts reuse the invalid-number message.
                    if (value <= 0) throw new NumberFormatException();
                    if (isLevel) {
                        // Clamps to what the player has: asking for 10 levels at level 4 sells 4.
                        levelsToSell = Math.min(value, player.getLevel());
                        xpToSell = getTotalXpForLevels(player, levelsToSell);
                    } else {
                        xpToSell = Math.min(value, player.getTotalExperience());
                        levelsToSell = -1;
                    }
                }
            } catch (NumberFormatException e) {
                player.sendMessage(color(config.getString("messages.invalid-number")));
                return true;
            }

            // Max sell limits per command
            if (isLevel && levelsToSell > config.getInt("max-levels-per-sell", 50)) {
                player.sendMessage(color("&cYou can only sell up to " + config.getInt("max-levels-per-sell") + " levels at a time!"));
                return true;
            }
            if (!isLevel && xpToSell > config.getInt("max-xp-per-sell", 500)) {
                player.sendMessage(color("&cYou can only sell up to " + config.getInt("max-xp-per-sell") + " XP points at a time!"));
                return true;
            }

            // Check for top multiplier permission
            double multiplier = config.getDouble("multiplier", 1.0);
            // Counting down from 10 means the highest sellxp.multiplier.N held wins and replaces
            // the configured multiplier, which defaults to 1.0.
            for (int i = 10; i >= 1; i--) {
                if (player.hasPermission("sellxp.multiplier." + i)) {
                    multiplier = i;
                    break;
                }
            }

            double pricePerUnit = config.getDouble("price-per-level");
            // Payment is per XP point even for level sales: 20 points at a price of 0.5 with
            // multiplier 2 pays 20.0.
            double totalEarned = xpToSell * pricePerUnit * multiplier;

            // Remove XP and pay the player
            removePlayerXp(player, xpToSell, levelsToSell);
            economy.depositPlayer(player, totalEarned);

            // %levels% shows levels for a level sale and points when levelsToSell is -1; money and
            // multiplier are shown with two decimals.
            String message = config.getString("messages.sold")
                    .replace("%levels%", String.valueOf(levelsToSell > 0 ? levelsToSell : xpToSell))
                    .replace("%money%", String.format("%.2f", totalEarned))
                    .replace("%multiplier%", String.format("%.2f", multiplier))
                    .replace("%player%", player.getName());
            player.sendMessage(color(message));
            return true;
        }

        // Reached only by senders that are not players, such as the console.
        sender.sendMessage("Only players can sell XP.");
        return true;
    }

    private void sendHelp(CommandSender sender) {
        FileConfiguration config = getConfig();
        sender.sendMessage(color(config.getString("messages.help-header")));
        // getStringList gives an empty list when the key is missing, so only the header is sent.
        List<String> helpList = config.getStringList("messages.help-list");
        for (String line : helpList) {
            sender.sendMessage(color(line));
        }
    }

    private String color(String msg) {
        // Turns & colour codes into section-sign codes; a null from a missing config key becomes
        // an empty string.
        return msg == null ? "" : msg.replace("&", "§");
    }

    private void removePlayerXp(Player player, int xp, int levels) {
        // giveExp takes the points and drops the levels they span, so a level sale loses just
        // the levels paid for.
        player.giveExp(-xp);
    }

    /**
     * Callers pass at most the player's current level, so currentLevel - 1 - i never drops below
     * zero.
     */
    private int getTotalXpForLevels(Player player, int levels) {
        int totalXp = 0;
        int currentLevel = player.getLevel();
        for (int i = 0; i < levels; i++) {
            // Sums the cost of each level being given up, counting down from the current level: at
            // level 3, selling 2 levels costs getXpToNextLevel(2) + getXpToNextLevel(1) = 11 + 9
            // = 20 points.
            totalXp += getXpToNextLevel(currentLevel - 1 - i);
        }
        return totalXp;
    }

    /**
     * XP needed to go from this level to the next, piecewise by level band: level 0 needs 7, level
     * 16 needs 42, level 17 needs 47, level 32 needs 130.
     */
    private int getXpToNextLevel(int level) {
        if (level >= 0 && level <= 15) return 2 * level + 7;
        else if (level >= 16 && level <= 30) return 5 * level - 38;
        else return 9 * level - 158;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Suggests only the first argument, in lower case; onCommand upper-cases it, so the case
        // does not matter.
        if (args.length == 1) {
            completions.add("help");
            completions.add("reload");
            completions.add("all");
        }
        return completions;
    }
}
