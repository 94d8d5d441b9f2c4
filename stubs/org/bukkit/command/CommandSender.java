// Stand-in for the Bukkit API's CommandSender: a player or the console, who types commands and
// reads messages.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();
}
