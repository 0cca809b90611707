/*
 * Keeps the started plugins in one process-wide map keyed by id, in load order. load builds the
 * plugin from a class name through its no-argument constructor and starts it before recording it,
 * so a plugin whose start throws is never listed. unload stops a plugin before removing it. Every
 * method locks the class, so the map is only read or changed under that one lock.
 */
package com.zendavia.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The started plugins by id.
 */
public final class PluginsRegistry {

    private static final Logger log = Logger.getLogger(PluginsRegistry.class);
    private static final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    private PluginsRegistry() {
    }

    /**
     * Creates and starts the plugin of this class name.
     */
    public static synchronized void load(String className) throws Exception {
        Plugin plugin = (Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
        plugin.start();
        plugins.put(plugin.getId(), plugin);
        log.info("Plugin started: " + plugin.getId());
    }

    public static synchronized Plugin[] getPlugins() {
        // A fresh array is returned, so a caller can unload plugins while looping over it.
        return plugins.values().toArray(new Plugin[0]);
    }

    public static synchronized boolean isRegisteredId(String id) {
        return plugins.containsKey(id);
    }

    public static synchronized Plugin getById(String id) {
        return plugins.get(id);
    }

    /**
     * Stops the plugin and forgets it.
     */
    public static synchronized void unload(Plugin plugin) throws Exception {
        plugin.stop();
        plugins.remove(plugin.getId());
    }
}
