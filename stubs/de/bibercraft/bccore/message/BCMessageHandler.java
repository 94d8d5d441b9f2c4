// Stand-in for the core library's BCMessageHandler, written from its callers: texts by id from the
// plugin's lang/<language>.yml, sent with the prefix, coloured by kind, {0}, {1}... filled from
// the arguments; and the help pages of the commands a sender may use.
package de.bibercraft.bccore.message;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.command.BCCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class BCMessageHandler {

    private static final int HELP_PAGE_SIZE = 5;

    private final BCCore plugin;
    private final String prefix;
    private final ChatColor prefixColor;
    private final ChatColor textColor;
    private final ChatColor successColor;
    private final ChatColor errorColor;
    private final ChatColor infoColor;
    private final Map<String, String> texts = new HashMap<>();

    public BCMessageHandler(BCCore plugin, String language, String prefix, ChatColor prefixColor, ChatColor textColor,
            ChatColor successColor, ChatColor errorColor, ChatColor infoColor) {
        this.plugin = plugin;
        this.prefix = prefix;
        this.prefixColor = prefixColor;
        this.textColor = textColor;
        this.successColor = successColor;
        this.errorColor = errorColor;
        this.infoColor = infoColor;
        try (InputStream in = plugin.getResource("lang/" + language + ".yml")) {
            if (in != null) {
                Map<String, Object> map = new Yaml().load(in);
                map.forEach((id, text) -> texts.put(id, String.valueOf(text)));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Could not read the texts for " + language, ex);
        }
    }

    public String getTextValue(BCMessage message) {
        return texts.getOrDefault(message.getId(), message.getId());
    }

    public void sendErrorMsg(BCMessage message, CommandSender cs, String... args) {
        send(cs, errorColor, message, args);
    }

    public void sendSuccessMsg(BCMessage message, CommandSender cs, String... args) {
        send(cs, successColor, message, args);
    }

    public void sendInfoMsg(BCMessage message, CommandSender cs, String... args) {
        send(cs, infoColor, message, args);
    }

    private void send(CommandSender cs, ChatColor color, BCMessage message, String[] args) {
        String text = getTextValue(message);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i]);
        }
        cs.sendMessage(prefixColor + prefix + color + text);
    }

    public void sendHelp(CommandSender cs, String page) {
        int number;
        try {
            number = Integer.parseInt(page);
        } catch (NumberFormatException ex) {
            sendErrorMsg(() -> "no_number", cs);
            return;
        }
        List<BCCommand> allowed = plugin.getCommandExecutor().getCommands().stream()
                .filter(c -> !(cs instanceof Player) || Arrays.stream(c.getRequiredPermissions())
                        .allMatch(p -> plugin.getPermissionHandler().checkPermission(p, (Player) cs)))
                .collect(Collectors.toList());
        int pages = Math.max(1, (allowed.size() + HELP_PAGE_SIZE - 1) / HELP_PAGE_SIZE);
        cs.sendMessage(prefixColor + prefix + infoColor + texts.get("page") + " " + number + " " + texts.get("of") + " " + pages);
        for (int i = Math.max(0, (number - 1) * HELP_PAGE_SIZE); i < Math.min(number * HELP_PAGE_SIZE, allowed.size()); i++) {
            BCCommand command = allowed.get(i);
            cs.sendMessage(textColor + command.getCommandHelp() + ChatColor.WHITE + " - " + getTextValue(command.getHelpMessage()));
        }
    }
}
