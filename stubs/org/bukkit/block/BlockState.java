// Stand-in for the Bukkit API's BlockState: the state of one block.
package org.bukkit.block;

public class BlockState {
}
