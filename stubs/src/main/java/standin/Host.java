// Stand-in for a Minecraft server, not the real one: it loads a Bukkit plug-in jar and runs it from console lines.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager {
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final Map<String, Object> commands;
	private final Map<String, Map<String, Object>> permissions;
	private final JavaPlugin plugin;
	private final PrintStream out;
	private final CommandSender console = new Sender("console");

	/** Reads the plugin.yml that the loader holds, creates its main class and enables it. */
	public Host(ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Host.class.getClassLoader()), System.out);
		Scanner in = new Scanner(System.in);
		for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop");) {
			host.run(line);
		}
		host.stop();
	}

	public void run(String line) throws Exception {
		String[] words = line.trim().split(" +");
		int at = words[0].startsWith("/") ? 0 : 1;
		CommandSender sender = at == 0 ? console : getPlayer(words[0]);
		String label = words.length > at && words[at].startsWith("/") ? words[at].substring(1).toLowerCase() : null;
		if (words.length == 2 && words[0].equals("join")) {
			join(words[1]);
		} else if (words.length == 2 && words[0].equals("op")) {
			ops.add(words[1].toLowerCase());
			out.println("Made " + words[1] + " a server operator");
		} else if (sender == null || label == null) {
			out.println("Not understood: " + line);
		} else if (!commands.containsKey(label)) {
			sender.sendMessage("Unknown command");
		} else {
			try {
				// The boolean from onCommand is ignored here. Bukkit prints the command's
				// plugin.yml usage when onCommand returns false.
				plugin.onCommand(sender, new Command(label) {}, label, Arrays.copyOfRange(words, at + 1, words.length));
			} catch (RuntimeException e) {
				e.printStackTrace();
				sender.sendMessage("An internal error occurred while attempting to perform this command");
			}
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	/** world/playerdata records who has played before. */
	private void join(String name) throws Exception {
		File record = new File("world/playerdata", name.toLowerCase());
		Player player = new OnlinePlayer(name, record.exists());
		record.getParentFile().mkdirs();
		record.createNewFile();
		players.put(name.toLowerCase(), player);
		out.println(name + " joined the game");
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}

	/**
	 * This needs the exact name, ignoring case. Bukkit's getPlayer also matches an online player
	 * whose name starts with the given text.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				method.setAccessible(true);
				handlers.put(method, listener);
			}
		}
	}

	private class Sender implements CommandSender {
		private final String name;

		Sender(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		/** The console and ops have every permission; players what plugin.yml grants by default. */
		public boolean hasPermission(String name) {
			Map<String, Object> permission = permissions.get(name);
			// Ops get every permission here, even one whose default is false, and other players
			// get only permissions whose default is true. In Bukkit, ops lack false-default
			// permissions, and non-ops also get permissions marked not op.
			return this == console || ops.contains(this.name.toLowerCase()) || permission != null && Boolean.TRUE.equals(permission.get("default"));
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		private final boolean playedBefore;

		OnlinePlayer(String name, boolean playedBefore) {
			super(name);
			this.playedBefore = playedBefore;
		}

		public boolean hasPlayedBefore() {
			return playedBefore;
		}
	}
}
