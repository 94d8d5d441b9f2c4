// Stand-in for the core library's BCCommandExecutor, written from its callers: parses
// "/<head> <name> args" and hands a command that may run to onBCCommand with the remaining args.
package de.bibercraft.bccore.command;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.message.BCMessageHandler;
import de.bibercraft.bccore.permission.BCPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BCCommandExecutor implements CommandExecutor {

    protected final BCCore plugin;
    private final List<BCCommand> commands = new ArrayList<>();

    public BCCommandExecutor(BCCore plugin, BCCommand[]... enums) {
        this.plugin = plugin;
        for (BCCommand[] e : enums) {
            commands.addAll(Arrays.asList(e));
        }
    }

    public List<BCCommand> getCommands() {
        return commands;
    }

    @Override
    public boolean onCommand(CommandSender cs, Command command, String label, String[] args) {
        BCMessageHandler messages = plugin.getMessageHandler();
        BCCommand cmd = null;
        for (BCCommand c : commands) {
            if (args.length > 0 && c.getName().equalsIgnoreCase(args[0]) && Arrays.asList(c.getHeadCommands()).contains(label.toLowerCase())) {
                cmd = c;
            }
        }
        if (cmd == null) {
            messages.sendErrorMsg(() -> "for_help", cs);
            return true;
        }
        if (cmd.isMustBePlayer() && !(cs instanceof Player)) {
            messages.sendErrorMsg(() -> "no_player", cs);
            return true;
        }
        if (cs instanceof Player) {
            for (BCPermission permission : cmd.getRequiredPermissions()) {
                if (!plugin.getPermissionHandler().checkPermission(permission, (Player) cs)) {
                    messages.sendErrorMsg(() -> "no_permission", cs);
                    return true;
                }
            }
        }
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        if (rest.length < cmd.getMinArgs() || rest.length > cmd.getMaxArgs()) {
            messages.sendErrorMsg(() -> "correct_usage", cs, cmd.getCommandHelp());
            return true;
        }
        return onBCCommand(cs, cmd, rest);
    }

    public abstract boolean onBCCommand(CommandSender cs, BCCommand cmd, String[] args);
}
