// Stand-in for the core library's ItemStackSerialization, written from its callers: item arrays,
// empty slots included, to Base64 text and back.
package de.bibercraft.bccore.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;

public final class ItemStackSerialization {

    private ItemStackSerialization() {
    }

    public static String serializeToBase64(ItemStack[] items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(items);
        } catch (IOException ex) {
            throw new IllegalStateException("Unable to save item stacks", ex);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static ItemStack[] deserializeFromBase64(String data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return (ItemStack[]) in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException ex) {
            throw new IOException("Unable to decode item stacks", ex);
        }
    }
}
