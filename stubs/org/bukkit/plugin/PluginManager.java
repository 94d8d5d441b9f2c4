// Stand-in for the Bukkit API's PluginManager: the plugins by name, enabling and disabling them,
// and events delivered to the @EventHandler methods of registered listeners by event type.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Calls handlers in the order they were registered, without Bukkit's EventPriority ordering or
 * ignoreCancelled. Disabling a plugin here only turns it off and drops its handlers.
 */
public class PluginManager {

    private static final Logger logger = Logger.getLogger("Minecraft");

    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin && ((JavaPlugin) plugin).isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(h -> h[0] == plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{plugin, listener, method});
            }
        }
    }

    public void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[2];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[1], event);
                } catch (InvocationTargetException | IllegalAccessException ex) {
                    Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName(), cause);
                }
            }
        }
    }
}
