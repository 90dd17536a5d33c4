/*
 * Keeps plug-ins in insertion order, gives each its id as it is added, and initializes them in
 * that order. findPluginByClass returns a new list, empty when nothing matches.
 */
package com.daldetor.libawbase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plug-ins that the activity registers, in the order they were added.
 */
public class PluginManager {
    private final List<IPlugin> plugins = new ArrayList<>();

    public void addPlugin(String id, IPlugin plugin) {
        // No duplicate check: a plug-in added twice is stored and initialized twice.
        plugin.setId(id);
        plugins.add(plugin);
    }

    public void initialize() {
        for (IPlugin plugin : plugins) {
            plugin.initialize();
        }
    }

    public List<IPlugin> findPluginByClass(Class<?> clazz) {
        List<IPlugin> found = new ArrayList<>();
        for (IPlugin plugin : plugins) {
            if (clazz.isInstance(plugin)) {
                found.add(plugin);
            }
        }
        return found;
    }
}
