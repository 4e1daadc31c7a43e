/*
 * Loads one named plugin archive and gives the host its code, resources and manifest components.
 * It deploys the bundled copy into a deploy directory when needed, builds a class loader whose
 * parents are the loaders of the plugins it depends on, and creates the plugin application,
 * receivers, views and stub activities from that loader. Most state is created lazily and cached
 * per loader: package info, asset manager, base context, class loader, application and receiver
 * instances. onFileCopied clears several of these caches so that the next access rebuilds them
 * from a freshly copied archive. init fixes the start-up order, and getApplication runs init
 * before it builds and attaches the application. Intents aimed at plugin components are resolved
 * against the parsed manifest and rewritten into intents for host proxy components, and download
 * progress reaches registered listeners through posts to the main handler.
 */
package com.sohu.android.plugin.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import com.sohu.android.plugin.app.PluginActivity;
import com.sohu.android.plugin.app.PluginActivityTracker;
import com.sohu.android.plugin.app.PluginApplication;
import com.sohu.android.plugin.classloader.PluginDexClassLoader;
import com.sohu.android.plugin.content.PluginBaseContext;
import com.sohu.android.plugin.content.PluginDeployInfo;
import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.exception.STeamerException;
import com.sohu.android.plugin.helper.ManifestParser.ComponentFilter;
import com.sohu.android.plugin.helper.PluginAssetHelper;
import com.sohu.android.plugin.helper.PluginHostHelper;
import com.sohu.android.plugin.reflect.PluginContextPatcher;
import com.sohu.android.plugin.utils.CPResourceUtil;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.IOUtils;
import com.sohu.android.plugin.utils.PackageInfoUtils;
import com.sohu.android.plugin.utils.STeamerUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SHPluginLoader extends PluginDeployer {

    /**
     * Set once installBuildInPlugin has confirmed or written a usable deployed archive, so later
     * calls return early. onFileCopied clears it, but only while no class loader exists.
     */
    private boolean buildInInstalled;
    /**
     * Names of the plugins this one depends on, read from the deploy properties. It stays null
     * when none are declared, and every loop over it checks for null first.
     */
    private String[] dependNames;
    /**
     * Parsed manifest of the deployed archive, filled lazily by loadPackageInfo. Null means it has
     * not been parsed yet or parsing failed, and component lookups then return null.
     */
    private PackageInfo packageInfo;
    /**
     * Context built by PluginContextPatcher in getApplication and wrapped by PluginBaseContext. A
     * base context created before getApplication runs is built while this field is still null.
     */
    private Context baseContext;
    private PluginBaseContext pluginBaseContext;
    private AssetManager assetManager;
    private PluginApplication application;
    private PluginPackageManager pluginPackageManager;
    private int defaultLoadingLayoutId;
    /**
     * Receiver instances keyed by component class name. Each receiver class is instantiated once
     * per loader and then reused by registerReceivers and handleBroadcastIntent.
     */
    private Map<String, BroadcastReceiver> receiverCache = new HashMap<String, BroadcastReceiver>();
    private PluginDexClassLoader classLoader;
    /**
     * Maps plugin resource ids to host ids for getHostResourceId. SparseIntArray returns 0 for a
     * missing key, so 0 also means "not cached". Ids that have no mapping are stored as themselves
     * so that later calls still hit the cache.
     */
    private SparseIntArray resourceIdCache = new SparseIntArray();
    /**
     * Starts with all low 16 bits set and is replaced in getApplication by the application's
     * pluginFeatureFlags. When bit 4 is set, getHostResourceId passes ids through unchanged.
     */
    public int featureFlags = 65535;

    /**
     * Set only by onFileCopied, and nothing in this class clears it again.
     */
    private boolean newDeploy;
    private int installedVersion;
    /**
     * Cached deploy info. When it is set, loadPluginUpdateInfo answers from it without asking the
     * upgrade manager. emptyUUID clears it, and so do state codes 5 and 7.
     */
    private PluginDeployInfo updateInfo;

    /**
     * Keyed by the caller's own listener and holding its DefaultPluginStateListener wrapper, so
     * unregistering with the caller's object removes the wrapper. The concurrent map lets
     * main-thread notification loops run while listeners are added or removed.
     */
    private Map<PluginStateListener, PluginStateListener> stateListeners = new ConcurrentHashMap<PluginStateListener, PluginStateListener>();

    /**
     * Created only from inside the package. The context is narrowed to the host application
     * context first, so the inherited setup steps and every later file and resource call use it.
     */
    SHPluginLoader(Context context, String pluginName) {
        this.context = PluginHostHelper.getApplicationContext(context);
        initPluginInfo(pluginName);
        loadBuildInInfo();
        resolveDeployDir();
    }

    /**
     * Matches an implicit intent through the plugin package manager and takes only the first
     * match. As a side effect it sets the intent's component to that match, so the caller can read
     * the target from the intent afterwards. When nothing matches it returns null and leaves the
     * intent unchanged.
     */
    private ComponentFilter queryBundle(Intent intent, int componentType) {
        List<PluginPackageManager.PluginComponentBundle> bundles = getPluginPackageManager().queryPluginIntentBundle(intent, componentType);
        if (bundles.size() > 0) {
            intent.setComponent(bundles.get(0).componentName);
            return bundles.get(0).filter;
        }
        return null;
    }

    /**
     * Always calls the callback on the main thread: directly when already on it, otherwise posted
     * to the main handler. The callback therefore never runs on the background init thread.
     */
    private void postInitResult(final OnPluginInitCallback callback, final boolean inited) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onPluginInited(this, inited);
        } else {
            PluginHandlerThread.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onPluginInited(SHPluginLoader.this, inited);
                }
            });
        }
    }

    /**
     * Extracts shared libraries for the device CPU architecture from an archive into the flat
     * library directory. Without override, an existing library directory means nothing is done.
     */
    private void copyNativeLibs(File deployFile, boolean override) throws IOException {
        File libDir = new File(pluginInfo.libraryDir);
        if (!override && libDir.exists()) {
            return;
        }
        FileUtils.mkdirs(libDir);
        ZipFile file = new ZipFile(deployFile);
        try {
            // Entries must start with lib/, then the architecture, then a slash or dash, and end
            // in .so. For example, if the architecture were x86, lib/x86/libfoo.so would match and
            // be written as libfoo.so in the library directory.
            Pattern p = Pattern.compile(String.format(Locale.getDefault(), "^lib/%s[/-].*\\.so$", SHPluginMananger.mananger.getCpuArch()));
            Enumeration<? extends ZipEntry> en = file.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                String entryName = entry.getName();
                if (p.matcher(entryName).find()) {
                    // Keeps only the text after the last separator, dropping the lib/<arch>/
                    // prefix.
                    String name = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
                    File libFile = new File(pluginInfo.libraryDir + File.separator + name);
                    // Skips an entry whose time equals the existing file's modification time, so
                    // unchanged libraries are not rewritten. A missing file reports 0 and is
                    // therefore copied unless the entry time is also 0.
                    if (entry.getTime() == libFile.lastModified()) {
                        continue;
                    }
                    InputStream in = file.getInputStream(entry);
                    FileUtils.copyToFile(in, libFile);
                    in.close();
                }
            }
        } finally {
            // The zip is closed even when a copy throws; the exception then reaches the caller.
            file.close();
        }
    }

    /**
     * Resolves an intent to component info and rewrites its component as a side effect. An
     * explicit component from this plugin's package or the host package is looked up in this
     * manifest. The intent then points at the plugin package when the component is found, or at
     * the host package with the same class name when it is not, in which case null is returned. An
     * implicit intent is matched through the package manager instead.
     */
    private <T extends ComponentInfo> T getComponentInfo(Intent intent, int componentType) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null && (componentName.getPackageName().equals(pluginInfo.pluginName) || componentName.getPackageName().equals(context.getPackageName()))) {
            ComponentInfo componentInfo = getPluginComponentInfo(componentName.getClassName(), componentType);
            intent.setComponent(componentInfo == null ? new ComponentName(context.getPackageName(), componentName.getClassName()) : new ComponentName(pluginInfo.pluginName, componentName.getClassName()));
            return (T) componentInfo;
        } else {
            List<PluginPackageManager.PluginComponentBundle> bundles = getPluginPackageManager().queryPluginIntentBundle(intent, componentType);
            if (bundles.size() > 0) {
                ComponentName bundleConponentName = bundles.get(0).componentName;
                intent.setComponent(bundleConponentName);
                // The first match may belong to another plugin, so that plugin's loader, obtained
                // through the manager, supplies the component info.
                return SHPluginMananger.sharedInstance(context).loadPlugin(bundleConponentName.getPackageName()).getPluginComponentInfo(bundleConponentName.getClassName(), componentType);
            } else {
                return null;
            }
        }
    }

    /**
     * Goes through getClassLoader, which first installs the bundled copy and builds the loader if
     * needed. The raw Class is returned as Class<T> without a check.
     */
    private <T> Class<T> loadClass2(String className) throws ClassNotFoundException {
        Class clz = getClassLoader().loadClass(className);
        return clz;
    }

    /**
     * Reads deploy_plugin.properties from the deployed archive into pluginInfo. Any failure, such
     * as a missing entry or a non-numeric value, is caught and logged. Keys read before the
     * failure keep their new values, and the remaining keys keep their old values.
     */
    private void loadDeployProperties() {
        InputStream in = null;
        ZipFile file = null;
        Properties deployProp = new Properties();
        try {
            file = new ZipFile(pluginInfo.pluginFile);
            in = file.getInputStream(file.getEntry("deploy_plugin.properties"));
            deployProp.load(in);
            String depends = deployProp.getProperty("deploy.plugin.depends");
            if (!TextUtils.isEmpty(depends)) {
                // Dependencies are separated by colons, so "a:b" gives two names. Each name is
                // loaded through the manager right away, so reading these properties also creates
                // loaders for the dependencies.
                dependNames = depends.split(":");
                PluginInfo[] dependPluginInfos = new PluginInfo[dependNames.length];
                for (int i = 0, N = dependNames.length; i < N; i++) {
                    dependPluginInfos[i] = SHPluginMananger.mananger.loadPlugin(dependNames[i]).getPluginInfo();
                }
                pluginInfo.depends = dependPluginInfos;
            }
            // Overwritten on every read; it becomes null when the key is absent.
            pluginInfo.pluginUUID = deployProp.getProperty("deploy.plugin.uuid", null);
            Log.e("steamer", "uuid = " + pluginInfo.pluginUUID);
            String hostVer = deployProp.getProperty("deploy.plugin.hostVer", null);
            if (!TextUtils.isEmpty(hostVer)) {
                pluginInfo.hostVersion = Integer.valueOf(hostVer);
            }
            String minSTeamerVersion = deployProp.getProperty("deploy.plugin.minSTeamerVersion");
            if (!TextUtils.isEmpty(minSTeamerVersion)) {
                pluginInfo.minSTeamerVersion = Integer.valueOf(minSTeamerVersion);
            }
            String isLibrary = deployProp.getProperty("deploy.plugin.library");
            if (!TextUtils.isEmpty(isLibrary)) {
                pluginInfo.isLibrary = Boolean.valueOf(isLibrary);
            }
            String buildTime = deployProp.getProperty("deploy.plugin.buildTime", null);
            if (!TextUtils.isEmpty(buildTime)) {
                try {
                    // A bad build time is ignored on its own, so it does not stop the patch keys
                    // below from being read.
                    pluginInfo.buildTime = Long.valueOf(buildTime);
                } catch (Exception ignore) {
                }
            }
            String isPatch = deployProp.getProperty("deploy.plugin.patch");
            if (!TextUtils.isEmpty(isPatch)) {
                // True only for the exact value 1: "1" gives true, while "0" or "2" give false.
                pluginInfo.isPatch = Integer.valueOf(isPatch) == 1;
            }
            // The patch version is read only for patches. getCurrentVersion falls back to it when
            // the manifest cannot be parsed.
            if (pluginInfo.isPatch) {
                String patchVersion = deployProp.getProperty("deploy.plugin.version");
                if (!TextUtils.isEmpty(patchVersion)) {
                    pluginInfo.patchVersion = Integer.valueOf(patchVersion);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            Log.w("SHPluginLoader", "Plugin: " + pluginInfo.pluginName + "do not has plugin_deploy.properties");
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(file);
        }
    }

    /**
     * Parses the deployed archive once and caches the result. A failed parse leaves the field null
     * and is tried again on the next call, and onFileCopied clears the cache so that a new file is
     * parsed afresh.
     */
    private PackageInfo loadPackageInfo() {
        if (packageInfo == null) {
            packageInfo = PackageInfoUtils.getPackageArchiveInfo(context.getPackageManager(), new File(pluginInfo.pluginFile), 65535);
        }
        return packageInfo;
    }

    /**
     * Finds the loader that owns a class by checking whether the class was defined by a plugin
     * class loader, then looking that plugin up by name through the manager. Host and system
     * classes give null.
     */
    public static SHPluginLoader getPluginLoader(Class<?> clz) {
        if (clz.getClassLoader() instanceof PluginDexClassLoader) {
            return SHPluginMananger.mananger.loadPlugin(((PluginDexClassLoader) clz.getClassLoader()).getPluginInfo().pluginName);
        }
        return null;
    }

    /**
     * Library plugins are only initialised. Other plugins get their application created, which
     * also runs init.
     */
    private void ensureLoaded() {
        if (!pluginInfo.isLibrary) {
            getApplication();
        } else {
            init();
        }

    }

    /**
     * Registers this plugin's manifest receivers on its application at runtime, skipping any
     * receiver that cannot be instantiated. For host-proxied filters the receiver is created but
     * not registered; handleBroadcastIntent delivers to those. It is called from getApplication
     * after the application field is set, so the getApplication call inside newComponent returns
     * at once instead of recursing.
     */
    private void registerReceivers() {
        Set<ComponentFilter> receiverFilters = getPluginPackageManager().getReceiverIntentFilters(pluginInfo.pluginName);

        if (receiverFilters == null) {
            return;
        }

        for (ComponentFilter filter : receiverFilters) {
            BroadcastReceiver receiver = getBroadcastReceiver(filter.componentName);
            if (receiver == null || application == null) {
                continue;
            }
            getPluginComponentInfo(filter.componentName, 2);
            if (filter.hostProxy) {
                continue;
            }

            application.registerReceiver(receiver, filter.intentFilter);
        }
    }

    /**
     * Runs after a new archive has been written to deployFile. It deletes the old dex output in
     * the data directory and the whole library directory, then extracts the libraries again with
     * override, ignoring failures.
     */
    @Override
    protected void onFileCopied(File deployFile) throws IOException {
        String deployBabelPath = pluginInfo.dataDir + File.separator + "deploy_plugin_v2.dex";
        File deployBabelFile = new File(deployBabelPath);
        deployBabelFile.delete();

        FileUtils.deleteRecyle(new File(pluginInfo.libraryDir));
        try {
            copyNativeLibs(deployFile, true);
        } catch (Exception ignore) {
        }
        // Caches are reset only while no class loader exists. Once classes have been loaded from
        // the old file, the loader keeps its package info, contexts and inited flag.
        synchronized (this) {
            if (classLoader == null) {
                pluginBaseContext = null;
                packageInfo = null;
                assetManager = null;
                inited = false;
                newDeploy = true;
                buildInInstalled = false;
            }
        }
    }

    /**
     * Builds a PluginActivity that is attached to the plugin base context and not started through
     * the system. It then copies every field declared on Activity from the owner activity by
     * reflection, except mApplication, which is set to the plugin application. Fields that refuse
     * access are skipped silently. The theme is applied after copying, and the pair is registered
     * with PluginActivityTracker.
     */
    public PluginActivity createStubPluginActivity(Activity ownerActivity, int theme) {
        ensureLoaded();
        PluginActivity pluginActivity = new PluginActivity(this);
        pluginActivity.attachBaseContext(getPluginBaseContext());
        for (Field field : Activity.class.getDeclaredFields()) {
            if (field == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object fieldValue = "mApplication".equals(field.getName()) ? getApplication() : field.get(ownerActivity);
                field.set(pluginActivity, fieldValue);
            } catch (IllegalAccessException ignore) {
            }
        }

        pluginActivity.setTheme(theme);
        PluginActivityTracker.getInstance().register(ownerActivity, pluginActivity);
        return pluginActivity;
    }

    public void downloadPlugin() {
        downloadPlugin(true);
    }

    /**
     * Fetches update info, either cached or from the upgrade manager, and passes any result to the
     * upgrade manager to apply. A null result is dropped. initOrDownloadPluginFromServer passes
     * its forceUpdate value in as useWifi.
     */
    public void downloadPlugin(final boolean useWifi) {
        loadPluginUpdateInfo(new SHPluginMananger.LoadPluginInfoListener() {
            @Override
            public void onPluginInfoLoaded(PluginDeployInfo[] infos) {
                if (infos == null) {
                    return;
                }
                PluginUpgradeManager.getInstance(context).applyUpdateInfos(infos, useWifi);
            }
        });
    }

    /**
     * Clears the identifier and the cached update info, so the next loadPluginUpdateInfo asks the
     * upgrade manager again. The next loadDeployProperties sets the UUID again from the archive.
     */
    public void emptyUUID() {
        pluginInfo.pluginUUID = null;
        updateInfo = null;
    }

    /**
     * Creates the plugin application once, under the loader lock. init runs first to build the
     * class loader and package info. The applications of non-library dependencies are then created
     * before this one. The class named in the manifest is instantiated, or a plain
     * PluginApplication when none is named. Then the loaded apk and context are patched, the
     * feature flags read, the base context attached and receivers registered, with onCreate called
     * last.
     */
    public synchronized PluginApplication getApplication() {
        if (application != null) {
            return application;
        }

        init();

        if (dependNames != null) {
            for (String dependName : dependNames) {
                SHPluginLoader plugin = SHPluginMananger.mananger.loadPlugin(dependName);
                if (!plugin.pluginInfo.isLibrary) {
                    plugin.getApplication();
                }
            }
        }
        if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.className != null) {
            try {
                // The class must be a PluginApplication with a no-argument constructor. Any
                // failure calls installBuildInPlugin(true), which rebuilds the deployed archive
                // only for bundled plugins, and then the error is rethrown; errors from that
                // reinstall are ignored.
                application = (PluginApplication) loadClass2(packageInfo.applicationInfo.className).newInstance();
            } catch (Exception e) {

                try {
                    installBuildInPlugin(true);
                } catch (Throwable ignore) {
                }
                throw new RuntimeException(packageInfo.applicationInfo.className + " class can not be loaded", e);
            }
        } else {
            application = new PluginApplication();
        }
        // The patching runs before attachBaseContext, so a base context first created on that line
        // wraps the patched context.
        PluginContextPatcher.replaceLoadedApk(context, application);
        baseContext = PluginContextPatcher.createPluginContext(context, application);
        // Read before the base context is attached and before onCreate, so resource mapping done
        // during onCreate sees the plugin's own flags.
        featureFlags = application.pluginFeatureFlags();
        application.attachBaseContext(getPluginBaseContext());
        registerReceivers();
        application.onCreate();

        return application;
    }

    /**
     * Returns the host application context the loader was built with, not the plugin application;
     * the same as getHostApplicationContext.
     */
    public Context getApplicationContext() {
        return context;
    }

    /**
     * Builds an AssetManager over the plugin archive path alone, once. Unlike the other lazy
     * getters it does not call installBuildInPlugin first. A null build result is not cached, so
     * the next call tries again, and this call throws a RuntimeException.
     */
    public AssetManager getAsset() {
        if (assetManager == null) {
            PluginAssetHelper pluginAssetHelper = new PluginAssetHelper();
            pluginAssetHelper.addPath(pluginInfo.pluginFile);
            assetManager = pluginAssetHelper.build();
        }

        if (assetManager == null) {
            throw new RuntimeException("can not get plugin assets");
        }
        return assetManager;
    }

    /**
     * Returns the cached receiver for a class name, creating it through newComponent on first use.
     * A creation failure is printed, nothing is cached and null is returned, so the next call
     * tries again.
     */
    public BroadcastReceiver getBroadcastReceiver(String componentName) {
        BroadcastReceiver recv = receiverCache.get(componentName);
        if (recv == null) {
            try {
                recv = newComponent(componentName);
                receiverCache.put(componentName, recv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recv;
    }

    /**
     * Double-checked lazy creation under the loader lock. installBuildInPlugin runs first so that
     * the archive and dependNames are in place. The parent loaders are the manager's loaders for
     * those dependencies, or none when dependNames is null.
     */
    public PluginDexClassLoader getClassLoader() {
        if (classLoader == null) {
            synchronized (this) {
                if (classLoader == null) {
                    installBuildInPlugin(false);
                    classLoader = new PluginDexClassLoader(pluginInfo, SHPluginMananger.mananger.getClassLoaderOfPlugins(dependNames));
                }
            }
        }

        return classLoader;
    }

    /**
     * Returns the higher of the bundled version and the installed one. For an installed plugin the
     * manifest version code is used. If the manifest cannot be parsed, a patch archive's patch
     * version is used instead, and otherwise 0. Example: bundled 3 with installed code 5 gives 5,
     * and a plugin that is not installed gives 3.
     */
    public int getCurrentVersion() {
        int currentVer = 0;
        if (isInstalled()) {
            PackageInfo packageInfo = loadPackageInfo();
            if (packageInfo != null) {
                currentVer = packageInfo.versionCode;
            } else {
                loadDeployProperties();
                if (pluginInfo.isPatch) {
                    currentVer = pluginInfo.patchVersion;
                }
            }
        }
        return Math.max(pluginInfo.buildInVersion, currentVer);
    }

    /**
     * Looks the loading layout up first through CPResourceUtil under the plugin name plus ".api",
     * then in the host package. It gives 0 when neither has the layout. The value is recomputed on
     * every call, and the field only holds the last result.
     */
    public int getDefaultLoadingLayoutId() {
        defaultLoadingLayoutId = CPResourceUtil.getIdentifier("sohu_plugin_default_loading", "layout", pluginInfo.pluginName + ".api");
        if (defaultLoadingLayoutId == 0) {
            defaultLoadingLayoutId = context.getResources().getIdentifier("sohu_plugin_default_loading", "layout", context.getPackageName());
        }
        return defaultLoadingLayoutId;
    }

    /**
     * These typed wrappers only fix the expected type for getHostResourceId, so an id of any other
     * type comes back unchanged.
     */
    public int getHostAnimId(int animId) {
        return getHostResourceId("anim", animId);
    }

    public Context getHostApplicationContext() {
        return context;
    }

    public int getHostDrawableId(int drawableId) {
        return getHostResourceId("drawable", drawableId);
    }

    public int getHostId(int id) {
        return getHostResourceId("id", id);
    }

    public int getHostLayoutId(int layoutId) {
        return getHostResourceId("layout", layoutId);
    }

    /**
     * Maps a plugin resource id to the host id of the resource with the same type and name. It
     * does this by swapping the package in the plugin's full resource name and looking the result
     * up in the host resources. Example: with plugin name com.example.plugin and host package
     * com.example.host, com.example.plugin:layout/main is looked up as
     * com.example.host:layout/main. A wrong type, an unknown id or a missing host resource returns
     * the input id, and the result is cached either way.
     */
    public int getHostResourceId(String expectedType, int inputId) {
        if ((featureFlags & 4) != 0) {
            return inputId;
        }

        // 0 is not a resource id and is also the cache's empty value, so it is returned before any
        // lookup.
        if (inputId == 0) {
            return 0;
        }

        int outputId = resourceIdCache.get(inputId);
        if (outputId != 0) {
            return outputId;
        }

        try {
            Resources pluginResources = getPluginBaseContext().getResources();
            String type = pluginResources.getResourceTypeName(inputId);
            if (TextUtils.isEmpty(type) || !expectedType.equals(type)) {
                outputId = 0;
            } else {
                String name = pluginResources.getResourceName(inputId).replace(pluginInfo.pluginName, context.getPackageName());
                outputId = context.getResources().getIdentifier(name, null, null);
            }
        } catch (Resources.NotFoundException ignore) {
            outputId = 0;
        }
        if (outputId == 0) {
            outputId = inputId;
        }

        resourceIdCache.put(inputId, outputId);
        return outputId;
    }

    public int getHostStyleId(int styleId) {
        return getHostResourceId("style", styleId);
    }

    /**
     * Only setInstalledVersion assigns this field.
     */
    public int getInstalledVersion() {
        return installedVersion;
    }

    /**
     * The Intent variants go through getComponentInfo, so they may resolve to another plugin and
     * rewrite the intent. The String variants search only this plugin's manifest.
     */
    public ActivityInfo getPluginActivityInfo(Intent intent) {
        return getComponentInfo(intent, 0);
    }

    public ActivityInfo getPluginActivityInfo(String className) {
        return getPluginComponentInfo(className, 0);
    }

    /**
     * Double-checked lazy creation under the loader lock. The bundled copy is installed first, and
     * the current baseContext, which may still be null, is wrapped.
     */
    public Context getPluginBaseContext() {
        if (pluginBaseContext == null) {
            synchronized (this) {
                if (pluginBaseContext == null) {
                    installBuildInPlugin(false);
                    pluginBaseContext = new PluginBaseContext(this, baseContext);
                }
            }
        }

        return pluginBaseContext;
    }

    // componentType: 0 activity, 1 service, 2 receiver, 3 provider
    public
    @SuppressWarnings("unchecked")
    <T extends ComponentInfo> T getPluginComponentInfo(String componentName, int componentType) {
        // Parses the manifest on demand and searches the list for the given type by exact class
        // name. A name starting with "." is prefixed with the plugin name, so ".Main" in plugin
        // com.a becomes com.a.Main. An unknown type, an empty list or an unparsed archive gives
        // null.
        loadPackageInfo();
        if (packageInfo == null) {
            return null;
        }

        ComponentInfo[] components;
        switch (componentType) {
            case 0:
                components = packageInfo.activities;
                break;
            case 1:
                components = packageInfo.services;
                break;
            case 2:
                components = packageInfo.receivers;
                break;
            case 3:
                components = packageInfo.providers;
                break;
            default:
                return null;
        }

        if (components == null) {
            return null;
        }
        if (componentName.startsWith(".")) {
            componentName = pluginInfo.pluginName + componentName;
        }

        for (ComponentInfo cInfo : components) {
            if (cInfo.name.equals(componentName)) {
                return (T) cInfo;
            }
        }
        return null;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    /**
     * Unlike loadPackageInfo, this makes sure the bundled copy is installed before the first
     * parse. A cached result is returned without that step.
     */
    public PackageInfo getPluginPackageInfo() {
        if (packageInfo != null) {
            return packageInfo;
        }
        installBuildInPlugin(false);
        return loadPackageInfo();
    }

    /**
     * Created lazily without a lock. init creates it up front, and intent matching and receiver
     * registration reach it through here.
     */
    public PluginPackageManager getPluginPackageManager() {
        if (pluginPackageManager == null) {
            pluginPackageManager = new PluginPackageManager(context, this);
        }
        return pluginPackageManager;
    }

    public ProviderInfo getPluginProviderInfo(String className) {
        return getPluginComponentInfo(className, 3);
    }

    public ProviderInfo getPluginProviderInfo(Intent intent) {
        return getComponentInfo(intent, 3);
    }

    public ActivityInfo getPluginReceiverInfo(Intent intent) {
        return getComponentInfo(intent, 2);
    }

    public ActivityInfo getPluginReceiverInfo(String className) {
        return getPluginComponentInfo(className, 2);
    }

    public ServiceInfo getPluginServiceInfo(Intent intent) {
        return getComponentInfo(intent, 1);
    }

    public ServiceInfo getPluginServiceInfo(String className) {
        return getPluginComponentInfo(className, 1);
    }

    /**
     * Turns an intent for a plugin activity into one for a host proxy activity that the manager
     * chooses from the activity info. Transparency comes from the TRANSPARENT extra when present,
     * otherwise from the activity meta-data, and it selects the transparent proxy class. Returns
     * null when no activity matches; by then getComponentInfo has already pointed the intent at
     * the host package.
     */
    public Intent getProxyActivityIntent(Intent pluginIntent) {
        ActivityInfo activityInfo = getComponentInfo(pluginIntent, 0);
        SHPluginMananger mananger = SHPluginMananger.mananger;
        if (activityInfo != null) {
            boolean transparent = false;
            PluginActivityStack pas = TaskAffinityFactory.getStack(mananger.getTaskAffinity(activityInfo));

            Class<?> proxyClazz;
            if (pluginIntent.hasExtra("TRANSPARENT")) {
                transparent = pluginIntent.getBooleanExtra("TRANSPARENT", false);
            } else if (activityInfo.metaData != null) {
                transparent = activityInfo.metaData.getBoolean("TRANSPARENT");
            }

            if (transparent) {
                proxyClazz = mananger.getProxyTransparentActivityOfActivityInfo(activityInfo);
            } else {
                proxyClazz = mananger.getProxyActivityOfActivityInfo(activityInfo);
            }

            Intent proxyIntent = PluginHostHelper.createProxyIntent(context, proxyClazz.getName(),
                    pluginIntent.getComponent().getPackageName(), pluginIntent);

            // Copies the caller's flags onto the proxy intent, leaving out the bits that are clear
            // in this mask.
            proxyIntent.addFlags(pluginIntent.getFlags() & 0xDBFDFFFF);

            // Launch-mode flags are added to the plugin intent after its flags were copied, so the
            // proxy intent does not get them, but the check below does see them.
            switch (activityInfo.launchMode) {
                case ActivityInfo.LAUNCH_SINGLE_TOP:
                    pluginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case ActivityInfo.LAUNCH_SINGLE_TASK:
                case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                    pluginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    break;
            }
            // When the plugin intent has any bit of this mask set, possibly one just added above,
            // and the target is already in its affinity stack, the proxy launch runs without
            // animation.
            if ((pluginIntent.getFlags() & 0x24020000) != 0
                    && pas.findActivity(pluginIntent.getComponent()) != null) {
                proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            proxyIntent.putExtra("TRANSPARENT", transparent);
            proxyIntent.putExtra("pluginTaskAffinity", mananger.getTaskAffinity(activityInfo));
            return proxyIntent;
        } else {
            return null;
        }
    }

    /**
     * Builds an explicit intent for the manager's proxy receiver class and copies the action and
     * categories. It also adds the original intent and its plugin package name as extras. The
     * component read for the package name was set by getComponentInfo to the matched plugin.
     */
    public Intent getProxyBroadcastIntent(Intent pluginIntent) {
        ActivityInfo activityInfo = getComponentInfo(pluginIntent, 2);
        if (activityInfo != null) {
            Intent proxyIntent = new Intent(context, SHPluginMananger.mananger.getProxyBroadcastReceiver(activityInfo));
            proxyIntent.setAction(pluginIntent.getAction());
            if (pluginIntent.getCategories() != null) {
                for (String category : pluginIntent.getCategories()) {
                    proxyIntent.addCategory(category);
                }
            }
            proxyIntent.setData(pluginIntent.getData());
            proxyIntent.setType(pluginIntent.getType());

            proxyIntent.putExtra("pluginName", pluginIntent.getComponent().getPackageName());
            proxyIntent.putExtra("pluginIntent", pluginIntent);

            return proxyIntent;
        }
        return null;
    }

    /**
     * Builds an explicit intent for the manager's proxy service class and adds the original intent
     * and its plugin package name as extras. Returns null when no service matches.
     */
    public Intent getProxyServiceIntent(Intent pluginIntent) {
        ServiceInfo serviceInfo = getComponentInfo(pluginIntent, 1);
        if (serviceInfo != null) {
            Intent proxyIntent = new Intent(context, SHPluginMananger.mananger.getProxyService(serviceInfo));
            proxyIntent.putExtra("pluginName", pluginIntent.getComponent().getPackageName());
            proxyIntent.putExtra("pluginIntent", pluginIntent);
            return proxyIntent;
        }
        return null;
    }

    /**
     * Delivers a broadcast to one plugin receiver by calling onReceive directly on the cached
     * instance, with the plugin application as its context. An implicit intent is matched first,
     * which sets its component. It is dropped when it still names no component or names a
     * different plugin. The plugin's class loader is set for extras so plugin types in them can be
     * read.
     */
    public void handleBroadcastIntent(Intent pluginIntent) {
        ComponentName componentName = pluginIntent.getComponent();

        if (componentName == null) {
            ComponentFilter filter = queryBundle(pluginIntent, 2);
            if (filter == null || !filter.hostProxy) {
                // receivers not proxied by the host are registered on the running application itself
                if (application != null) {
                    return;
                }
            }
            componentName = pluginIntent.getComponent();
            if (componentName == null || !componentName.getPackageName().equals(pluginInfo.pluginName)) {
                return;
            }
        }
        // Brings the application up before delivery, so the receiver's classes and state exist.
        getApplication();
        pluginIntent.setExtrasClassLoader(getClassLoader());
        BroadcastReceiver broadReceiver = getBroadcastReceiver(componentName.getClassName());
        if (broadReceiver != null) {
            broadReceiver.onReceive(getApplication(), pluginIntent);
        } else {
            Log.e("SOHUPLUGIN", "handle Intent but pluginBroadcastRecevier is null. pluginIntent:" + pluginIntent);
        }
    }

    /**
     * Runs once under the loader lock. applyUpgrade runs before the bundled install and the parse,
     * so those see whatever archive it leaves in place. Dependencies are initialised after
     * installBuildInPlugin has read the properties that name them. The plugin name is added to the
     * manager's list and the inited flag set only after every step succeeds, so an exception
     * leaves the loader uninitialised and the next call tries again.
     */
    public synchronized void init() {
        if (isInited()) {
            return;
        }

        FileUtils.mkdirs(pluginInfo.dataDir);

        applyUpgrade();

        installBuildInPlugin(false);

        loadPackageInfo();

        if (dependNames != null) {
            for (String dependName : dependNames) {
                SHPluginMananger.mananger.loadPlugin(dependName).init();
            }
        }

        registerUpdateReceiver();
        getPluginPackageManager();
        getClassLoader();
        SHPluginMananger.mananger.getAllPlugins().add(pluginInfo.pluginName);

        inited = true;
    }

    /**
     * Runs init on the default handler thread and reports the result on the main thread through
     * postInitResult. A loader that is already inited answers at once without posting. Exceptions
     * from init are logged, saved through CrashReporter together with the directories in use, and
     * reported as false; Errors are not caught.
     */
    public void initInBackground(final OnPluginInitCallback callback) {
        if (isInited()) {
            postInitResult(callback, true);
            return;
        }

        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                try {
                    init();
                } catch (Exception e) {
                    Log.e("SOHUPLUGIN", "e " + e.toString());
                    CrashReporter.saveError(new STeamerException("this exception should not restart tha app. Using dir:" + pluginInfo.deployDir + ", internal dir:" + STeamerUtils.getSTeamerDir(context) + ", external dir:" + STeamerUtils.getExternalSTeamerDir(context), e));
                    result = false;
                }

                postInitResult(callback, result);
            }
        });
    }

    public void initOrDownloadPluginFromServer(OnPluginInitCallback callback) {
        initOrDownloadPluginFromServer(false, callback);
    }

    /**
     * Starts background init at once when the plugin is bundled or already installed. Otherwise it
     * registers a listener that starts init on state code 6 and then begins a download. The
     * wrapper unregisters that listener on code 6 after forwarding it, so the callback runs once,
     * and it runs only if code 6 arrives.
     */
    public void initOrDownloadPluginFromServer(boolean forceUpdate, final OnPluginInitCallback callback) {
        if (isBuildIn() || isInstalled()) {
            initInBackground(callback);
        } else {
            registerPluginStateListener(new PluginStateListener() {
                @Override
                public void onPluginProgress(SHPluginLoader loader, long cur, long max) {
                }

                @Override
                public void onPluginStateChanged(SHPluginLoader loader, int stateCode) {
                    switch (stateCode) {
                        case 6:
                            initInBackground(callback);
                            break;
                        default:
                            break;
                    }
                }
            }).downloadPlugin(forceUpdate);
        }
    }

    /**
     * Same as above without the download. When the plugin is neither bundled nor installed, the
     * callback is never called.
     */
    public void initPluginInBackground(final OnPluginInitCallback callback) {
        if (isBuildIn() || isInstalled()) {
            initInBackground(callback);
        }
    }

    /**
     * Ensures a deployed archive exists, marked by an ok file beside it. A plugin that is not
     * bundled only has its properties read, and only when both files exist; it is never copied. A
     * bundled plugin keeps an existing deploy that parses, passes the version check below and has
     * extractable libraries, unless force is set.
     */
    public synchronized void installBuildInPlugin(boolean force) {
        File deployPluginFile = new File(pluginInfo.pluginFile);
        File deployPluginOK = new File(pluginInfo.deployDir, "deploy_plugin_v2.ok");

        if (!isBuildIn()) {
            if (buildInInstalled) {
                return;
            }

            if (deployPluginOK.exists() && deployPluginFile.exists()) {
                loadDeployProperties();
                buildInInstalled = true;
            }
            return;
        }

        if ((!force && deployPluginOK.exists() && deployPluginFile.exists() && loadPackageInfo() != null)) {
            if (buildInInstalled) {
                return;
            }
            loadDeployProperties();
            // keep the deployed plugin when it is not older than the build-in one and this loader (version 32) supports it
            if ((pluginInfo.buildInVersion < packageInfo.versionCode || pluginInfo.buildInVersion == packageInfo.versionCode && pluginInfo.buildInBuildTime <= pluginInfo.buildTime) && pluginInfo.minSTeamerVersion <= 32) {
                try {
                    copyNativeLibs(deployPluginFile, false);
                    buildInInstalled = true;
                    return;
                } catch (Exception ignore) {
                }
            }

        }

        try {
            // Both files are deleted first and the ok file is created last, so a copy interrupted
            // partway is never marked complete.
            deployPluginFile.delete();
            deployPluginOK.delete();
            // Each part i is read from the resource named with toLetterCode(i) and written to the
            // deploy file in index order.
            for (int i = 0; i < pluginInfo.buildInSplit; i++) {
                InputStream in = getPluginResource("deploy_plugin.jet" + toLetterCode(i));
                try {
                    FileUtils.copyToFile(in, deployPluginFile, true);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
            loadDeployProperties();
            onFileCopied(deployPluginFile);
            deployPluginOK.createNewFile();
            // The flag follows the ok file actually existing on disk.
            buildInInstalled = deployPluginOK.exists();
        } catch (Exception e) {
            throw new STeamerException("Error when install build-in plugin. plugin name: " + pluginInfo.pluginName, e);
        }
    }

    public boolean isNewDeploy() {
        return newDeploy;
    }

    public boolean isPluginPackageInfoLoaded() {
        return packageInfo != null;
    }

    public boolean isPluginPackageManagerLoaded() {
        return pluginPackageManager != null;
    }

    /**
     * Resolves an id resource by name in the plugin resources under the plugin package; gives 0
     * when absent.
     */
    public int loadIdResource(String resouceName) {
        return getPluginBaseContext().getResources().getIdentifier(resouceName, "id", pluginInfo.pluginName);
    }

    /**
     * Unlike newComponent, this does not call ensureLoaded first. Any failure is wrapped in a
     * RuntimeException.
     */
    public <T> Class<T> loadPluginClass(String className) {
        try {
            return loadClass2(className);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cached info is delivered on the UI thread. Otherwise the upgrade manager is asked about this
     * plugin alone, and its answer is forwarded with no thread switch here.
     */
    public void loadPluginUpdateInfo(final SHPluginMananger.LoadPluginInfoListener listener) {
        if (updateInfo != null) {
            PluginHandlerThread.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPluginInfoLoaded(new PluginDeployInfo[]{updateInfo});
                }
            });
            return;
        }
        List<String> plugins = new ArrayList<String>();
        plugins.add(pluginInfo.pluginName);
        PluginUpgradeManager.getInstance(context).loadPluginInfos(plugins, new SHPluginMananger.LoadPluginInfoListener() {
            @Override
            public void onPluginInfoLoaded(PluginDeployInfo[] infos) {
                listener.onPluginInfoLoaded(infos);
            }
        });
    }

    /**
     * Needs a public constructor that takes a Context and is given the caller's context. A missing
     * class becomes a plugin exception, and other reflection errors propagate as declared.
     */
    public <T> T loadViewByClassName(String className, Context context) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        ensureLoaded();
        Class<?> clz;
        try {
            clz = loadClass2(className);
        } catch (ClassNotFoundException e) {
            throw new STeamerException("this is cause of Dexclassloader when loading dex file, and this exception should not crash app", e);
        }
        Constructor<?> constructor = clz.getConstructor(Context.class);
        return (T) constructor.newInstance(context);
    }

    public <T> T loadViewByLayoutResource(String resourceName, Context context) {
        ensureLoaded();
        // The layout id comes from the plugin resources, but the view is inflated with the
        // caller's context and no parent.
        return (T) View.inflate(context, getPluginBaseContext().getResources().getIdentifier(resourceName, "layout", pluginInfo.pluginName), null);
    }

    /**
     * Needs a public no-argument constructor. A missing class becomes a plugin exception after the
     * plugin has been fully loaded.
     */
    public <T> T newComponent(String componentClassName) throws InstantiationException, IllegalAccessException {
        ensureLoaded();
        Class<?> componentClass;
        try {
            componentClass = loadClass2(componentClassName);
        } catch (ClassNotFoundException e) {
            throw new STeamerException("this is cause of Dexclassloader when loading dex file, and this exception should not crash app", e);
        }
        return (T) componentClass.newInstance();
    }

    /**
     * Skips ensureLoaded. Every failure, including a missing class, becomes a RuntimeException.
     */
    public <T> T newPluginInstance(String className) {
        try {
            return (T) loadClass2(className).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Listeners are notified on the main thread by a posted task, while the broadcast for code 6,
     * which carries the plugin name, is sent at once from the calling thread. Receivers may
     * therefore see the broadcast before the listeners run.
     */
    public void notifyUpdateStateChanged(final int stateCode) {
        PluginHandlerThread.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The values are the wrappers. A wrapper that removes itself during this loop does
                // not disturb the concurrent map's iteration.
                for (PluginStateListener listener : stateListeners.values()) {
                    listener.onPluginStateChanged(SHPluginLoader.this, stateCode);
                }
            }
        });
        if (stateCode == 6) {
            Intent intent = new Intent("com.sohu.steamer.action.UPDATE_SUCCESS");
            intent.putExtra("pluginName", pluginInfo.pluginName);
            context.sendBroadcast(intent);
        }
    }

    public void onProgress(final long progress, final long length) {
        PluginHandlerThread.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (PluginStateListener listener : stateListeners.values()) {
                    listener.onPluginProgress(SHPluginLoader.this, progress, length);
                }
            }
        });
    }

    /**
     * Wraps the listener before storing it. Registering the same object again replaces its wrapper
     * rather than adding a second one. Returns this loader for chaining.
     */
    public SHPluginLoader registerPluginStateListener(PluginStateListener listener) {
        stateListeners.put(listener, new DefaultPluginStateListener(listener));
        return this;
    }

    public void setInstalledVersion(int installedVersion) {
        this.installedVersion = installedVersion;
    }

    public void setPluginUpdateInfo(PluginDeployInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void unregisterPluginStateListener(PluginStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Applies loader-side effects before forwarding each event. Codes 5 and 7 clear the cached
     * update info. Code 6 unregisters the wrapped listener, which still receives that code 6 and
     * then no further events.
     */
    public static class DefaultPluginStateListener implements PluginStateListener {

        private final PluginStateListener listener;

        public DefaultPluginStateListener(PluginStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPluginProgress(SHPluginLoader loader, long cur, long max) {
            listener.onPluginProgress(loader, cur, max);
        }

        @Override
        public void onPluginStateChanged(SHPluginLoader loader, int stateCode) {
            switch (stateCode) {
                case 5:
                    loader.setPluginUpdateInfo(null);
                    break;
                case 7:
                    loader.setPluginUpdateInfo(null);
                    break;
                case 6:
                    loader.unregisterPluginStateListener(listener);
                    break;
                default:
                    break;
            }
            listener.onPluginStateChanged(loader, stateCode);
        }
    }

    /**
     * Called on the main thread by postInitResult, with false when background init threw.
     */
    public interface OnPluginInitCallback {
        void onPluginInited(SHPluginLoader loader, boolean result);
    }

    /**
     * Both callbacks run on the main thread through the posts in notifyUpdateStateChanged and
     * onProgress.
     */
    public interface PluginStateListener {
        void onPluginProgress(SHPluginLoader loader, long cur, long max);

        void onPluginStateChanged(SHPluginLoader loader, int stateCode);
    }
}
