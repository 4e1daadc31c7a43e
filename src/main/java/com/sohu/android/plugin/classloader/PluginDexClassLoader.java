package com.sohu.android.plugin.classloader;

import com.sohu.android.plugin.content.PluginInfo;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Loads pluginFile with dataDir as the optimized dex directory and libraryDir as the native
 * library path. The parent is also kept for native library lookups.
 */
public class PluginDexClassLoader extends DexClassLoader {
    private PluginInfo pluginInfo;

    private ClassLoader parentLoader;

    public PluginDexClassLoader(PluginInfo pluginInfo, ClassLoader parent) {
        super(pluginInfo.pluginFile, pluginInfo.dataDir, pluginInfo.libraryDir, parent);
        this.pluginInfo = pluginInfo;
        this.parentLoader = parent;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    /**
     * Looks first for libraryDir/lib<name>.so; for example, "foo" becomes libraryDir/libfoo.so. If
     * that file is missing, the lookup is passed on according to the parent's type, so a plugin
     * can resolve libraries held by its parent's loaders.
     */
    String resolveLibrary(String libName) {
        String libraryFullName = "lib" + libName + ".so";
        String libPath = pluginInfo.libraryDir + "/" + libraryFullName;
        File libFile = new File(libPath);
        if (libFile.exists()) {
            return libPath;
        } else {
            if (parentLoader == null) {
                // super.findLibrary searches this loader's own native library path.
                return super.findLibrary(libName);
            } else if (parentLoader instanceof CompositeClassLoader) {
                return ((CompositeClassLoader) parentLoader).findLibraryFromLoaders(libName);
            } else if (parentLoader instanceof PluginDexClassLoader) {
                return ((PluginDexClassLoader) parentLoader).resolveLibrary(libName);
            } else if (parentLoader instanceof BaseDexClassLoader){
                return ((BaseDexClassLoader) parentLoader).findLibrary(libName);
            } else {
                return super.findLibrary(libName);
            }
        }
    }

    @Override
    public String findLibrary(String name) {
        return resolveLibrary(name);
    }
}
