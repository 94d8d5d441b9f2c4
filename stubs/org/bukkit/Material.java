// Stand-in for the Bukkit API's Material: the kinds of blocks and items.
package org.bukkit;

public enum Material {
    AIR, STONE, BOOKSHELF, SIGN_POST, PAPER, WRITTEN_BOOK, BOOK_AND_QUILL
}
