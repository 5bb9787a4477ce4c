// Stand-in for the Bukkit API's plug-in command, run and completed by the server stand-in.
package org.bukkit.command;

import java.util.List;

public class Command {
    private TabExecutor executor;
    private TabExecutor tabCompleter;

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabExecutor tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // An unset completer fails here; Bukkit falls back instead.
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
