// Stand-in for the Bukkit API's ChatColor: colour codes put before chat text.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), GOLD('6'), WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[]{COLOR_CHAR, code});
    }

    public static String stripColor(String text) {
        // This drops § and any character after it, while Bukkit drops only valid colour codes.
        return text == null ? null : text.replaceAll(COLOR_CHAR + ".", "");
    }
}
