// Stand-in for the Bukkit API's static access to the running server.
package org.bukkit;

public final class Bukkit {
    static Server server;

    /**
     * Returns the server here; Bukkit's returns a PluginManager.
     */
    public static Server getPluginManager() {
        return server;
    }
}
