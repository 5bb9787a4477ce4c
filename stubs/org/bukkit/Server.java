// Stand-in for a Minecraft server with Vault, an economy and its plug-in and services managers (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Double> balances = new HashMap<>();

    /**
     * Returns the server itself, where Bukkit returns a separate PluginManager; getServicesManager
     * does the same, so both managers share this object's maps.
     */
    public Server getPluginManager() {
        return this;
    }

    public Server getServicesManager() {
        return this;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plug-in argument is ignored, unlike Bukkit, which registers each handler under its
     * plug-in.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    public static void main(String[] args) throws Exception {
        String folder = args.length > 0 && !args[0].startsWith("--") ? args[0] : "plugins";
        Server server = new Server();
        Bukkit.server = server;
        if (!Arrays.asList(args).contains("--no-vault")) {
            server.plugins.put("Vault", new JavaPlugin());
            server.services.put(Economy.class, (Economy) (player, amount) -> server.balances.merge(player.getName(), amount, Double::sum));
        }

        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, Command> commands = new HashMap<>();
        ((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put((String) name, new Command()));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        server.plugins.put(name, plugin);
        plugin.init(server, new File(folder, name), commands);
        plugin.onEnable();

        Map<String, CommandSender> senders = new HashMap<>(Map.of("console", new CommandSender("console")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            boolean tab = line.startsWith("tab ");
            String[] words = line.split(" ", tab ? -1 : 0);
            if (words[0].equals("join")) {
                Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(4, words.length));
                boolean op = permissions.remove("op");
                Player player = new Player(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]), op, permissions);
                senders.put(player.getName(), player);
                for (Listener listener : server.listeners) {
                    for (Method method : listener.getClass().getMethods()) {
                        // Join events are the only ones delivered here, by reflection over public
                        // annotated methods whose first parameter is PlayerJoinEvent.
                        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class) {
                            method.invoke(listener, new PlayerJoinEvent(player));
                        }
                    }
                }
                continue;
            }
            int at = tab ? 1 : 0;
            CommandSender sender = senders.get(words[at]);
            String label = words[at + 1].substring(1);
            String[] commandArgs = Arrays.copyOfRange(words, at + 2, words.length);
            if (tab) {
                sender.sendMessage("completions: " + commands.get(label).tabComplete(sender, label, commandArgs));
            } else {
                commands.get(label).execute(sender, label, commandArgs);
                if (sender instanceof Player player) {
                    sender.sendMessage("level " + player.getLevel() + ", " + player.getTotalExperience() + " points, balance "
                            + server.balances.getOrDefault(player.getName(), 0.0));
                }
            }
        }
        plugin.onDisable();
    }
}
