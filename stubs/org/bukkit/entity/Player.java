// Stand-in for the Bukkit API's player: a sender with a level, an experience total and given permissions.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final boolean op;
    private final Set<String> permissions;
    private int level;
    private int totalExperience;
    private int progress;

    public Player(String name, int level, int totalExperience, boolean op, Set<String> permissions) {
        super(name);
        this.level = level;
        this.totalExperience = totalExperience;
        this.op = op;
        this.permissions = permissions;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(getName().getBytes());
    }

    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores op status, unlike Bukkit, where ops hold op-default permissions.
        return permissions.contains(permission);
    }

    public int getLevel() {
        return level;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        // Points taken below the start of the level drop levels, each at the game's cost of the level below.
        progress += amount;
        while (progress < 0 && level > 0) {
            level--;
            progress += level < 16 ? 2 * level + 7 : level < 31 ? 5 * level - 38 : 9 * level - 158;
        }
    }
}
