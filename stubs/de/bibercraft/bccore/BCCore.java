// Stand-in for the core library's BCCore, written from its callers: the base of a plugin that
// keeps its message handler, permission handler and command executor.
package de.bibercraft.bccore;

import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.command.BCCommandExecutor;
import de.bibercraft.bccore.message.BCMessageHandler;
import de.bibercraft.bccore.permission.BCPermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BCCore extends JavaPlugin {

    public static final int API_VERSION = 5;

    private BCMessageHandler messageHandler;
    private BCPermissionHandler permissionHandler;
    private BCCommandExecutor commandExecutor;

    /**
     * False when this core is older than the plugin's minimum API version; else keeps the
     * handlers and saves the default config into the data folder.
     */
    public boolean initCore(String pluginName, BCMessageHandler messageHandler, int minApiVersion) {
        if (minApiVersion > API_VERSION) {
            return false;
        }
        this.messageHandler = messageHandler;
        this.permissionHandler = new BCPermissionHandler(this);
        saveDefaultConfig();
        return true;
    }

    public BCMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public BCPermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public BCCommandExecutor getCommandExecutor() {
        return commandExecutor;
    }

    public void setCommandExecutor(BCCommandExecutor executor) {
        this.commandExecutor = executor;
        for (BCCommand command : executor.getCommands()) {
            for (String head : command.getHeadCommands()) {
                getCommand(head).setExecutor(executor);
            }
        }
    }
}
