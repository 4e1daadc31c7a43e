package com.sohu.android.plugin.classloader;

import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * The parent is the host loader. Classes and native libraries are looked up in the plugin loaders
 * in the order of pluginNames, and the first match wins.
 */
public class CompositeClassLoader extends ClassLoader {
    private PluginDexClassLoader[] loaders;

    public CompositeClassLoader(SHPluginMananger pluginManager, ClassLoader hostLoader, String[] pluginNames) {
        super(hostLoader);
        loaders = new PluginDexClassLoader[pluginNames.length];

        for (int i = 0, len = loaders.length; i < len; i++) {
            SHPluginLoader pluginLoader = pluginManager.loadPlugin(pluginNames[i]);
            // The second lookup uses the name stored in the loaded plugin's info, not the
            // requested name.
            pluginLoader = pluginManager.loadPlugin(pluginLoader.getPluginInfo().pluginName);
            loaders[i] = pluginLoader.getClassLoader();
        }
    }

    String findLibraryFromLoaders(String libName) {
        for (PluginDexClassLoader loader : loaders) {
            String libPath = loader.resolveLibrary(libName);
            if (libPath != null) {
                return libPath;
            }
        }

        // Falls back to ClassLoader.findLibrary, which returns null unless overridden.
        return super.findLibrary(libName);
    }

    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        for (PluginDexClassLoader classLoader : loaders) {
            try {
                // Passing false finds the class without running its static initializers.
                return Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException e) {
                // not in this plugin, try the next one
            }
        }

        return super.findClass(className);
    }

    @Override
    protected String findLibrary(String libName) {
        return findLibraryFromLoaders(libName);
    }
}
