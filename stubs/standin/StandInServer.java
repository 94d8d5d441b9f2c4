// The stand-in server (no Minecraft server): starts on a server folder, registers the stand-in
// economy and a SQLibrary plugin entry (the database stand-in takes its part), loads the plugin
// from plugin.yml with its data folder in <server>/plugins/<name>, enables it, runs console lines
// from standard input to its end, then disables the plugin. Each line is one verb; messages to a
// player print as "[name] text".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives the plugin with Bukkit-style events built from console verbs. Each event is delivered at
 * once on the calling thread, so whatever a verb prints comes out before the next line is read.
 */
public class StandInServer {

    /**
     * The stand-in economy plugin: balances in memory, set by the "money" verb.
     */
    public static class StandInEconomy implements Economy {

        private final Map<UUID, Double> balances = new HashMap<>();

        public double getBalance(UUID uuid) {
            return balances.getOrDefault(uuid, 0.0);
        }

        public void setBalance(UUID uuid, double amount) {
            balances.put(uuid, amount);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player.getUniqueId()) >= amount;
        }

        /**
         * Returns a plain boolean, where Vault's withdrawPlayer returns an EconomyResponse; a
         * balance that is too small stays unchanged and gives false.
         */
        @Override
        public boolean withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) {
                return false;
            }
            setBalance(player.getUniqueId(), getBalance(player.getUniqueId()) - amount);
            return true;
        }
    }

    private final Server server;
    private final StandInEconomy economy;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public StandInServer(File folder, PrintStream out, boolean withEconomy) throws Exception {
        server = new Server(out);
        economy = withEconomy ? new StandInEconomy() : null;
        if (economy != null) {
            server.getServicesManager().register(Economy.class, economy);
        }
        server.getPluginManager().addPlugin(() -> "SQLibrary");
        plugin = new PluginLoader(server).loadPlugin(new File(folder, "plugins"));
        server.getPluginManager().enablePlugin(plugin);
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File(args.length > 0 ? args[0] : "server"), System.out, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            standIn.run(line);
        }
        standIn.stop();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
    }

    /**
     * Runs one console line; a line that can't be run says why.
     */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (line.isBlank() || line.trim().startsWith("#")) {
            return;
        }
        try {
            switch (w[0]) {
                case "join":
                    boolean returning = server.hasJoined(w[1]);
                    Player joined = server.getPlayer(w[1]);
                    joined.setPlayedBefore(returning);
                    server.getPluginManager().callEvent(new PlayerJoinEvent(joined));
                    break;
                case "perm":
                    player(w[1]).addPermission(w[2]);
                    break;
                case "money":
                    economy.setBalance(player(w[1]).getUniqueId(), Double.parseDouble(w[2]));
                    break;
                case "write":
                    List<String> parts = new ArrayList<>(Arrays.asList(rest(line, 2).split("\\|")));
                    ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
                    BookMeta meta = (BookMeta) book.getItemMeta();
                    meta.setTitle(parts.remove(0));
                    meta.setAuthor(w[1]);
                    meta.setPages(parts);
                    book.setItemMeta(meta);
                    player(w[1]).setItemInHand(book);
                    break;
                case "hold":
                    player(w[1]).setItemInHand(new ItemStack(Material.valueOf(w[2])));
                    break;
                case "block":
                    block(w, 1).setType(Material.valueOf(w[4]));
                    break;
                case "sign":
                    placeSign(player(w[1]), block(w, 2), rest(line, 5));
                    break;
                case "look":
                    player(w[1]).lookAt(location(w, 2));
                    break;
                case "move":
                    player(w[1]).teleport(location(w, 2));
                    break;
                case "right":
                case "left":
                    click(player(w[1]), w[0].equals("right"), w.length > 2 ? block(w, 2) : null);
                    break;
                case "frame":
                    server.getWorld().addEntity(new ItemFrame(location(w, 1), new ItemStack(Material.valueOf(w[4]))));
                    break;
                case "clickframe":
                    server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player(w[1]), frame(w, 2)));
                    break;
                case "put":
                    openInventory(player(w[1])).setItem(Integer.parseInt(w[2]), player(w[1]).getItemInHand());
                    player(w[1]).setItemInHand(null);
                    break;
                case "take":
                    Inventory from = openInventory(player(w[1]));
                    player(w[1]).setItemInHand(from.getItem(Integer.parseInt(w[2])));
                    from.setItem(Integer.parseInt(w[2]), null);
                    break;
                case "close":
                    // The open inventory is read before closeInventory, so the close event is
                    // given the inventory that was open.
                    Inventory closed = openInventory(player(w[1]));
                    player(w[1]).closeInventory();
                    server.getPluginManager().callEvent(new InventoryCloseEvent(player(w[1]), closed));
                    break;
                case "inv":
                    printInventory(player(w[1]));
                    break;
                default:
                    if (w.length < 2 || !w[1].startsWith("/")) {
                        throw new IllegalArgumentException("unknown verb " + w[0]);
                    }
                    server.dispatchCommand(w[0].equals("console") ? console : player(w[0]), rest(line, 1).substring(1));
            }
        } catch (RuntimeException ex) {
            server.print("[server] can't run '" + line.trim() + "': " + ex.getMessage());
        }
    }

    private static String rest(String line, int words) {
        return line.trim().split("\\s+", words + 1)[words];
    }

    private Player player(String name) {
        if (!server.hasJoined(name)) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return server.getPlayer(name);
    }

    private Location location(String[] w, int at) {
        return new Location(server.getWorld(), Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private Block block(String[] w, int at) {
        Location location = location(w, at);
        return server.getWorld().getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    private ItemFrame frame(String[] w, int at) {
        Location location = location(w, at);
        for (Entity entity : server.getWorld().getChunkAt(location).getEntities()) {
            // A frame matches only at exactly the given whole-block coordinates, among the
            // entities of that chunk.
            if (entity instanceof ItemFrame && entity.getLocation().distance(location) == 0) {
                return (ItemFrame) entity;
            }
        }
        throw new IllegalArgumentException("no item frame there");
    }

    private static Inventory openInventory(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        return player.getOpenInventory();
    }

    private void placeSign(Player player, Block block, String firstLine) {
        block.setType(Material.SIGN_POST);
        // Only the first line comes from the console and the other three start empty. If a
        // listener changes the block's type, the sign prints as broken and the event's lines are
        // not copied onto it.
        SignChangeEvent event = new SignChangeEvent(block, player, new String[]{firstLine, "", "", ""});
        server.getPluginManager().callEvent(event);
        if (block.getType() != Material.SIGN_POST) {
            server.print("[sign] broke");
            return;
        }
        Sign sign = (Sign) block.getState();
        for (int i = 0; i < 4; i++) {
            sign.setLine(i, event.getLine(i));
        }
        server.print("[sign] " + String.join(" | ", sign.getLines()));
    }

    private void click(Player player, boolean right, Block block) {
        Action action = right ? (block != null ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR)
                : (block != null ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR);
        ItemStack hand = player.getItemInHand();
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, hand.getType() == Material.AIR ? null : hand, block));
    }

    private void printInventory(Player player) {
        String tag = "[inv " + player.getName() + "] ";
        server.print(tag + "hand: " + describe(player.getInventory().getItem(0)));
        server.print(tag + "inventory: " + describe(player.getInventory().getContents()));
        Inventory open = player.getOpenInventory();
        server.print(tag + "open: " + (open == null ? "none" : open.getTitle() + ": " + describe(open.getContents())));
        server.print(tag + "balance: " + (economy == null ? "no economy" : economy.getBalance(player.getUniqueId())));
    }

    private static String describe(ItemStack[] items) {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                slots.add(i + ": " + describe(items[i]));
            }
        }
        return slots.isEmpty() ? "empty" : String.join(", ", slots);
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        String text = item.getType().name();
        if (item.getItemMeta() instanceof BookMeta) {
            BookMeta meta = (BookMeta) item.getItemMeta();
            text += " \"" + meta.getTitle() + "\" by " + meta.getAuthor() + ", " + meta.getPages().size() + " pages";
        }
        return text + " x" + item.getAmount();
    }
}
