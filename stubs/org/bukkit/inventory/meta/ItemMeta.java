// Stand-in for the Bukkit API's ItemMeta: the data an item carries beside its type.
package org.bukkit.inventory.meta;

import java.io.Serializable;

public class ItemMeta implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
