// Stand-in for the core library's BCCommand, written from its callers: a subcommand under head
// commands, with usage, permissions, help text and bounds on its arguments.
package de.bibercraft.bccore.command;

import de.bibercraft.bccore.message.BCMessage;
import de.bibercraft.bccore.permission.BCPermission;

public interface BCCommand {

    String[] getHeadCommands();

    String getCommandHelp();

    int getMinArgs();

    int getMaxArgs();

    BCPermission[] getRequiredPermissions();

    BCMessage getHelpMessage();

    String getName();

    boolean isMustBePlayer();
}
