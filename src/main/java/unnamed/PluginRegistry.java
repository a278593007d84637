/*
 * Keeps one plugin per class and attaches each one to the engine as it is added.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

/** The engine's plugins, by class. */
public final class PluginRegistry {
    public final HashMap<Class<?>, Plugin> plugins = new HashMap<>();

    public void add(Plugin plugin, Context context, BinaryMessenger messenger) {
        // A second plugin of the same class replaces the first in the map, but the new one is
        // still attached.
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(context, messenger);
    }
}
