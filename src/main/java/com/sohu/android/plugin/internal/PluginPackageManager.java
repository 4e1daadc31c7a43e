/*
 * Resolves intents to a plugin's components. query matches an intent against one component type's
 * filters from the plugin manifest and adds a bundle for each match. queryPluginIntentBundle runs
 * query on this plugin and falls back to other loaded plugins through the shared SHPluginMananger.
 * Every lookup reads the manifest through getParser, which parses it lazily on first use.
 */
package com.sohu.android.plugin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.helper.ManifestParser;
import com.sohu.android.plugin.helper.ManifestParser.ComponentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Finds a plugin's components from the intent filters and provider authorities of its manifest,
 * parsed once by ManifestParser.
 */
public class PluginPackageManager {

    /**
     * A component of a plugin together with the intent filter that matched.
     */
    public static class PluginComponentBundle {
        public ComponentName componentName;
        public ComponentFilter filter;
    }

    private final Context context;
    private final SHPluginLoader loader;
    private ManifestParser parser;

    public PluginPackageManager(Context context, SHPluginLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    /**
     * Synchronized so that concurrent first lookups parse only once; the field is set only after
     * parse returns, so a parse that throws leaves it null and the next call tries again.
     */
    private synchronized ManifestParser getParser() {
        if (parser == null) {
            ManifestParser manifestParser = new ManifestParser(loader.getAsset());
            manifestParser.parse();
            parser = manifestParser;
        }
        return parser;
    }

    private String getPluginName() {
        return loader.getPluginInfo().pluginName;
    }

    private void query(Intent intent, int componentType, List<PluginComponentBundle> result) {
        String pluginName = getPluginName();
        // A null package matches any plugin; an explicit package must be the plugin name or the
        // host's package, otherwise nothing here matches.
        String targetPackage = intent.getPackage();
        if (targetPackage != null && !targetPackage.equals(pluginName)
                && !targetPackage.equals(context.getPackageName())) {
            return;
        }
        // The filter sets are indexed by component type, the same index the caller passes in.
        for (ComponentFilter filter : getParser().getFiltersByType()[componentType]) {
            // IntentFilter.match returns a negative code on a mismatch, so any non-negative match
            // category counts as a hit.
            if (filter.intentFilter.match(intent.getAction(), intent.resolveType(context), intent.getScheme(),
                    intent.getData(), intent.getCategories(), "STeamer") >= 0) {
                PluginComponentBundle bundle = new PluginComponentBundle();
                // The component is named under the plugin name as package, not the host's package.
                bundle.componentName = new ComponentName(pluginName, filter.componentName);
                bundle.filter = filter;
                result.add(bundle);
            }
        }
    }

    /**
     * componentType: 0 activity, 1 service, 2 receiver. This plugin is asked first, then the other
     * loaded plugins whose manifests are already read. Providers are found by authority only.
     */
    public List<PluginComponentBundle> queryPluginIntentBundle(Intent intent, int componentType) {
        List<PluginComponentBundle> result = new ArrayList<PluginComponentBundle>();
        // An out-of-range type returns an empty list instead of indexing past the filter sets.
        if (componentType < 0 || componentType > 2) {
            return result;
        }
        query(intent, componentType, result);
        SHPluginMananger mananger = SHPluginMananger.mananger;
        // Other plugins are asked only when this plugin matched nothing, and matches from several
        // of them can all end up in the list.
        if (result.isEmpty() && mananger != null) {
            for (String name : mananger.getLoadedPlugins()) {
                if (name.equals(getPluginName())) {
                    continue;
                }
                SHPluginLoader other = mananger.loadPlugin(name);
                if (other.isPluginPackageManagerLoaded() && other.isPluginPackageInfoLoaded()) {
                    other.getPluginPackageManager().query(intent, componentType, result);
                }
            }
        }
        return result;
    }

    /**
     * The receiver filters of the named plugin's manifest.
     */
    public Set<ComponentFilter> getReceiverIntentFilters(String pluginName) {
        // Filters for this plugin come from this manager; for any other name the plugin is loaded
        // through the shared manager.
        PluginPackageManager manager = pluginName.equals(getPluginName()) ? this
                : SHPluginMananger.sharedInstance(context).loadPlugin(pluginName).getPluginPackageManager();
        try {
            return manager.getParser().getFiltersByType()[2];
        } catch (RuntimeException e) {
            return Collections.emptySet();
        }
    }

    /**
     * The provider of the named plugin that serves the authority, or null.
     */
    public static ComponentName queryPluginProviderInfo(Context context, String authority, String pluginName) {
        SHPluginLoader loader = SHPluginMananger.sharedInstance(context).loadPlugin(pluginName);
        // A plugin that is neither built in nor installed has no manifest to read, so no provider
        // is reported.
        if (!loader.isBuildIn() && !loader.isInstalled()) {
            return null;
        }
        try {
            // The component map is keyed by authority; an authority with no entry gives null.
            return loader.getPluginPackageManager().getParser().getComponentMap().get(authority);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
