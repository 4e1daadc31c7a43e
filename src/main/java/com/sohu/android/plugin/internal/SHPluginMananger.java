/*
 * Central manager for the plugin framework in the host process. Its constructor prepares process
 * information and indexes the proxy activities, services and receivers declared in the host
 * manifest. It then tries to start the core plugin service, determines the CPU architecture,
 * installs the AMS hook and registers activity tracking. Afterwards, loadPlugin hands out one
 * SHPluginLoader per plugin name, which backs patching, installing, class loading and preloading.
 * Callers also ask it for the proxy component class that stands in for a plugin component in a
 * given task affinity or process. The lists of built-in, installed and all plugins are computed
 * lazily and cached.
 */
package com.sohu.android.plugin.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.app.BaseProxyActivity;
import com.sohu.android.plugin.app.PluginActivityTracker;
import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyBroadcastReceiver;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.app.ProxyTransparentActivity;
import com.sohu.android.plugin.classloader.CompositeClassLoader;
import com.sohu.android.plugin.content.PluginDeployInfo;
import com.sohu.android.plugin.helper.PluginHostHelper;
import com.sohu.android.plugin.hook.AmsHookInstaller;
import com.sohu.android.plugin.sohufix.SHPatchLoader;
import com.sohu.android.plugin.utils.JniUtils;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.ProcessUtils;
import com.sohu.android.plugin.utils.STeamerUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A manager offered to manage all the services of plugins
 */
@SuppressLint("NewApi")
public class SHPluginMananger {

	public interface LoadPluginInfoListener {
		void onPluginInfoLoaded(PluginDeployInfo[] pluginInfoArr);
	}

	@Deprecated
	public interface InitPluginFeatureResult {
		void onPluginLoaded(SHPluginLoader shPluginLoader);
	}

	private Context appContext;

	private String cpuArch;

	private List<String> allBuildInPlugins;

	private List<String> allInstalledPlugins;

	/**
	 * True when startService found the core service. When it is false, loadPlugin requests an
	 * update check from PluginUpgradeManager itself.
	 */
	private boolean coreServiceStarted;

	private String hostPackageName;

	private Map<String, SHPluginLoader> loaderMap = new HashMap<String, SHPluginLoader>();

	/**
	 * Keyed by the set of plugin names, so the same names given in any order or repeated share one
	 * CompositeClassLoader.
	 */
	private Map<Set<String>, ClassLoader> classLoaderCache = new HashMap<Set<String>, ClassLoader>();

	//生命周期中代理的Activity信息
	private Map<String, Class<?>> proxyActivityMap = new HashMap<String, Class<?>>();
	/**
	 * Proxy activities with a translucent theme, keyed like the opaque ones by task affinity and
	 * process suffix.
	 */
	private Map<String, Class<?>> transparentActivityMap = new HashMap<String, Class<?>>();

	/**
	 * Keyed by process suffix; a null key stands for a component with no process name at all.
	 */
	private Map<String, Class<?>> proxyServiceMap = new HashMap<String, Class<?>>();

	private Map<String, Class<?>> receiverMap = new HashMap<String, Class<?>>();

	private Set<String> allPlugins;
	public static SHPluginMananger mananger;

	private Resources resources;

	/**
	 * ProcessUtils is initialised before initProxyClassInfo, which derives its process suffixes
	 * through ProcessUtils.
	 */
	public SHPluginMananger(Context context) {
		this.appContext = context;
		resources = appContext.getResources();

		ProcessUtils.init(appContext);
		initProxyClassInfo();
		//启动插件服务
		Intent intent = new Intent("com.sohu.plugin.action.CORE_SERVICE");
		// The subAction extra is sent to the core service, and setPackage limits the intent to the
		// host's own package.
		intent.putExtra("subAction", 1);
		intent.setPackage(appContext.getPackageName());

		coreServiceStarted = appContext.startService(intent) != null;

		initCpuArch();

		AmsHookInstaller.install();

		registerActivityCallbacks();

		PluginInitializer.init(appContext);
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * A name beginning with "." is relative to the host package, e.g. ".ProxyA" in package "com.x"
	 * becomes "com.x.ProxyA". Returns null instead of throwing when the host lacks the class.
	 */
	private Class<?> loadComponentClass(ComponentInfo componentInfo) {
		String className = componentInfo.name;

		if (className.startsWith(".")) {
			className = appContext.getPackageName() + className;
		}

		try {
			return appContext.getClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			Log.w("STeamer", "ComponentInfo class not found in host: " + componentInfo);
			return null;
		}
	}

	/**
	 * Joins task affinity and process suffix with a colon, e.g. affinity "com.x" with suffix
	 * "remote" gives "com.x:remote"; a missing part appears as the text "null".
	 */
	private String activityKey(ActivityInfo activityInfo) {
		return getTaskAffinity(activityInfo) + ":" + processSuffixOf(activityInfo);
	}

	private void registerActivityCallbacks() {
		if (appContext != null && appContext instanceof Application) {
			((Application) appContext).registerActivityLifecycleCallbacks(PluginActivityTracker.getInstance());
		}
	}

	/**
	 * Uses the component's own process name, else the application's; with neither, it returns
	 * null.
	 */
	private String processSuffixOf(ComponentInfo ci) {
		String processName = ci.processName;
		if (TextUtils.isEmpty(processName)) {
			processName = ci.applicationInfo.processName;
			if (TextUtils.isEmpty(processName)) {
				return null;
			}
		}
		return ProcessUtils.getProcessSuffix(processName);
	}

	/**
	 * From API 21, the native library supplies the ABI when libsteamer.so is usable. Otherwise the
	 * native library directory name is checked, and only an "arm64" prefix is taken from it; any
	 * other case uses Build.CPU_ABI. The result is cut at the first hyphen, so "arm64-v8a" gives
	 * "arm64" and "armeabi-v7a" gives "armeabi".
	 */
	private void initCpuArch() {
		String abi;
		if (Build.VERSION.SDK_INT >= 21) {
			if (isSteamerLibAvailable()) {
				abi = JniUtils.getApkRunningArc();
			} else {
				final String nativeLibDir = appContext.getApplicationInfo().nativeLibraryDir;
				Log.e("steamer", "系统版本为：" + Build.VERSION.SDK_INT + ",没有找到libsteamer.so");
				File file = new File(nativeLibDir);
				cpuArch = file.getName();
				if (cpuArch.startsWith("arm64")) {
					abi = "arm64";
				} else {
					abi = Build.CPU_ABI;
				}
			}
		} else {
			abi = Build.CPU_ABI;
		}
		cpuArch = abi;
		cpuArch = cpuArch.split("-")[0];
	}

	/**
	 * Double-checked creation under the class lock; the first caller's context decides which
	 * application context is used.
	 */
	public static SHPluginMananger sharedInstance(Context appContext) {
		if (mananger == null) {
			synchronized (SHPluginMananger.class) {
				if (mananger == null) {
					mananger = new SHPluginMananger(PluginHostHelper.getApplicationContext(appContext));
				}
			}
		}
		return mananger;
	}

	/**
	 * Rebuilds a plugin with JniUtils.apply from its deployed deploy_plugin_v2.jar plus the patch
	 * file at path, writing newPluginName into the same deploy directory. The new file is returned
	 * only if its MD5 matches newPluginMd5, ignoring case. If an input is missing or the result
	 * does not match, the loader's UUID is cleared, a full download is started and a
	 * RuntimeException is thrown. A hashing failure leaves the MD5 null, which also counts as a
	 * mismatch.
	 */
	public File applyPatch(String pluginName, String path, String newPluginMd5, String newPluginName) {
		SHPluginLoader loader = loadPlugin(pluginName);
		String oldPlugin = loader.getPluginInfo().deployDir + File.separator + "deploy_plugin_v2.jar";

		if (!new File(oldPlugin).exists() || !new File(path).exists()
				|| TextUtils.isEmpty(newPluginMd5) || TextUtils.isEmpty(newPluginName)) {
			// 发起强制下载，然后抛异常
			loader.emptyUUID();
			loader.downloadPlugin(false);
			throw new RuntimeException("Can not apply patch : " + path);
		}
		String newPlugin = loader.getPluginInfo().deployDir + File.separator + newPluginName;
		Log.e("steamer", "oldPath = " + oldPlugin);
		Log.e("steamer", "patchPath = " + path);
		Log.e("steamer", "newPlugin = " + newPlugin);
		JniUtils.apply(oldPlugin, newPlugin, path);

		File file = new File(newPlugin);
		String fileMd5 = null;
		try {
			fileMd5 = MD5Utils.md5File(file);
		} catch (Exception e) {
		}
		if (newPluginMd5.equalsIgnoreCase(fileMd5)) {
			return file;
		} else {
			// 发起强制下载，然后抛异常
			loader.emptyUUID();
			loader.downloadPlugin(false);
			throw new RuntimeException("Can not apply patch : " + path);
		}
	}

	/**
	 * Lists the "SHPlugins" asset directory. A failure returns null without caching, so the next
	 * call tries again. The list comes from Arrays.asList and cannot grow.
	 */
	public List<String> getAllBuildInPlugins() {
		if (allBuildInPlugins == null) {
			try {
				allBuildInPlugins = Arrays.asList(appContext.getAssets().list("SHPlugins"));
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		return allBuildInPlugins;
	}

	/**
	 * Merges the names found in the internal and external STeamer directories, dropping
	 * duplicates, into a growable list that installPlugin appends to.
	 */
	public List<String> getAllInstalledPlugins() {
		if (allInstalledPlugins == null) {
			Set<String> strSet = new HashSet<String>();
			String[] stringArray = STeamerUtils.getSTeamerDir(appContext).list();
			if (stringArray != null) {
				strSet.addAll(Arrays.asList(stringArray));
			}
			stringArray = STeamerUtils.getExternalSTeamerDir(appContext).list();
			if (stringArray != null) {
				strSet.addAll(Arrays.asList(stringArray));
			}
			allInstalledPlugins = new ArrayList<String>(strSet);
		}
		return allInstalledPlugins;
	}

	/**
	 * A CopyOnWriteArraySet that tolerates a null built-in list; installPlugin adds to it later.
	 */
	public Collection<String> getAllPlugins() {
		if (allPlugins == null) {
			allPlugins = new CopyOnWriteArraySet<String>();
			List<String> buildInPlugins = getAllBuildInPlugins();
			if (buildInPlugins != null) {
				allPlugins.addAll(buildInPlugins);
			}
			allPlugins.addAll(getAllInstalledPlugins());
		}
		return allPlugins;
	}

	/**
	 * With no names, the manager's own class loader is returned; with one name, that plugin's
	 * loader. With several names, a CompositeClassLoader over them is created once per name set,
	 * under the cache lock with a re-check.
	 */
	public ClassLoader getClassLoaderOfPlugins(String... packageName) {
		if (packageName == null || packageName.length == 0) {
			return SHPluginMananger.this.getClass().getClassLoader();
		}
		if (packageName.length == 1) {
			return loadPlugin(packageName[0]).getClassLoader();
		}
		Set<String> key = new HashSet<String>(Arrays.asList(packageName));
		ClassLoader classLoader = classLoaderCache.get(key);
		if (classLoader == null) {
			synchronized (classLoaderCache) {
				classLoader = classLoaderCache.get(key);
				if (classLoader == null) {
					classLoader = new CompositeClassLoader(
							SHPluginMananger.this,
							SHPluginMananger.this.getClass().getClassLoader(),
							packageName);
					classLoaderCache.put(key, classLoader);
				}
			}
		}
		return classLoader;
	}

	public String getCpuArch() {
		return cpuArch;
	}

	public String getHostPackageName() {
		return hostPackageName;
	}

	public Collection<String> getLoadedPlugins() {
		return loaderMap.keySet();
	}

	/**
	 * Falls back to the default ProxyActivity class when no manifest proxy matches the affinity
	 * and process key.
	 */
	public Class<?> getProxyActivityOfActivityInfo(ActivityInfo activityInfo) {
		Class<?> proxyActivity = proxyActivityMap.get(activityKey(activityInfo));
		if (proxyActivity == null) {
			proxyActivity = ProxyActivity.class;
		}
		return proxyActivity;
	}

	/**
	 * Returns any entry whose key ends with ":" plus the process, e.g. "remote" matches
	 * "com.x:remote". With several matches, the one returned depends on HashMap order; null means
	 * none matched.
	 */
	public Class<?> getProxyActivityOfProcess(String process) {
		process = ":" + process;
		for (String key : proxyActivityMap.keySet()) {
			if (key.endsWith(process)) {
				return proxyActivityMap.get(key);
			}
		}
		return null;
	}

	/**
	 * Receivers are described by ActivityInfo; with no proxy registered for the process suffix,
	 * the default ProxyBroadcastReceiver is used.
	 */
	public Class<?> getProxyBroadcastReceiver(ActivityInfo activityInfo) {
		String process = processSuffixOf(activityInfo);
		Class<?> proxyReceiver = receiverMap.get(process);
		if (proxyReceiver == null) {
			proxyReceiver = ProxyBroadcastReceiver.class;
		}
		return proxyReceiver;
	}

	public Class<?> getProxyService(ServiceInfo serviceInfo) {
		String process = processSuffixOf(serviceInfo);
		Class<?> proxyService = proxyServiceMap.get(process);
		if (proxyService == null) {
			proxyService = ProxyService.class;
		}
		return proxyService;
	}

	/**
	 * Falls back to the default ProxyTransparentActivity when no translucent manifest proxy
	 * matches the key.
	 */
	public Class<?> getProxyTransparentActivityOfActivityInfo(ActivityInfo activityInfo) {
		Class<?> proxyActivity = transparentActivityMap.get(activityKey(activityInfo));
		if (proxyActivity == null) {
			proxyActivity = ProxyTransparentActivity.class;
		}
		return proxyActivity;
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * When the activity has no affinity, the application's affinity is copied into activityInfo
	 * itself, so the argument is changed. Without applicationInfo it returns null.
	 */
	public String getTaskAffinity(ActivityInfo activityInfo) {
		if (TextUtils.isEmpty(activityInfo.taskAffinity)) {
			if (activityInfo.applicationInfo == null) {
				return null;
			}
			activityInfo.taskAffinity = activityInfo.applicationInfo.taskAffinity;
		}
		return activityInfo.taskAffinity;
	}

	/**
	 * Only a built-in or installed plugin is initialised; otherwise the callback is never called.
	 */
	@Deprecated
	public void initOrUpgradePluginFromServer(String pluginName, SHPluginLoader.OnPluginInitCallback initCallback) {
		SHPluginLoader loader = loadPlugin(pluginName);
		if (loader.isBuildIn() || loader.isInstalled()) {
			loader.initInBackground(initCallback);
		}
	}

	/**
	 * The result callback runs only when initialisation succeeded.
	 */
	@Deprecated
	public void initPluginInBackground(String pluginName, final InitPluginFeatureResult initPluginFeatureResult) {
		initOrUpgradePluginFromServer(pluginName, new SHPluginLoader.OnPluginInitCallback() {
			@Override
			public void onPluginInited(SHPluginLoader loader, boolean success) {
				if (success) {
					initPluginFeatureResult.onPluginLoaded(loader);
				}
			}
		});
	}

	/**
	 * Once any proxy activity has been recorded, later calls return at once. Only classes
	 * extending BaseProxyActivity, ProxyService or ProxyBroadcastReceiver are kept. An activity
	 * whose theme is one of the three translucent platform themes goes to the transparent map.
	 * When two components share a key, the later one in the manifest wins. Package manager and
	 * runtime errors are printed and leave the maps as filled so far.
	 */
	public void initProxyClassInfo() {
		if (!proxyActivityMap.isEmpty()) {
			return;
		}
		try {
			PackageInfo packageInfo;
			synchronized (appContext) {
				packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
						PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);

				if (packageInfo.applicationInfo != null) {
					String taskAffinity = packageInfo.applicationInfo.taskAffinity;
				}
			}
			if (packageInfo.activities != null) {
				for (ActivityInfo activityInfo : packageInfo.activities) {
					Class<?> cls = loadComponentClass(activityInfo);
					if (cls == null || !BaseProxyActivity.class.isAssignableFrom(cls)) {
						continue;
					}
					String key = activityKey(activityInfo);
					if (activityInfo.theme != android.R.style.Theme_Translucent
							&& activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar
							&& activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
						proxyActivityMap.put(key, cls);
					} else {
						transparentActivityMap.put(key, cls);
					}
				}
			}
			if (packageInfo.services != null) {
				for (ServiceInfo serviceInfo : packageInfo.services) {
					Class<?> cls = loadComponentClass(serviceInfo);
					if (cls != null && ProxyService.class.isAssignableFrom(cls)) {
						String process = processSuffixOf(serviceInfo);
						proxyServiceMap.put(process, cls);
					}
				}
			}

			if (packageInfo.receivers != null) {
				for (ActivityInfo activityInfo : packageInfo.receivers) {
					Class<?> cls = loadComponentClass(activityInfo);
					if (cls != null && ProxyBroadcastReceiver.class.isAssignableFrom(cls)) {
						String process = processSuffixOf(activityInfo);
						receiverMap.put(process, cls);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A path equal to the host package name plus ".fix.patch" is installed by SHPatchLoader;
	 * anything else goes to that plugin's loader. The name is then added to the installed list
	 * without duplicates and to the all-plugins set. If installation throws, neither list changes.
	 */
	public void installPlugin(String path, InputStream is) throws Exception {
		if (path.equals(appContext.getPackageName() + ".fix.patch")) {
			SHPatchLoader.newInstance(appContext).installFromStream(is);
		} else {
			SHPluginLoader loader = loadPlugin(path);
			loader.installFromStream(is);
		}
		if (!getAllInstalledPlugins().contains(path)) {
			getAllInstalledPlugins().add(path);
		}
		getAllPlugins().add(path);
	}

	public boolean isPluginLoaded(String packageName) {
		return loaderMap.containsKey(packageName);
	}

	/**
	 * Requires libsteamer.so in the native library directory and no exception recorded by JniUtils
	 * so far.
	 */
	public boolean isSteamerLibAvailable() {
		File file = new File(appContext.getApplicationInfo().nativeLibraryDir, "libsteamer.so");
		return file.exists() && JniUtils.exceptionCount == 0;
	}

	// 加载插件
	public SHPluginLoader loadPlugin(String packageName) {
		// One loader per name, created under the loaderMap lock with a re-check. When the core
		// service did not start, creating a loader also triggers an update check for that plugin.
		SHPluginLoader loader = loaderMap.get(packageName);
		if (loader == null) {
			synchronized (loaderMap) {
				loader = loaderMap.get(packageName);
				if (loader == null) {
					loader = new SHPluginLoader(appContext, packageName);
					loaderMap.put(packageName, loader);
					if (!coreServiceStarted) {
						PluginUpgradeManager.getInstance(appContext).checkUpdate(packageName);
					}
				}
			}
		}
		return loader;
	}

	/**
	 * 预加载插件
	 *
	 * @param listener    Receives the loaded plugin infos; may be null.
	 * @param packageName The package names.
	 */
	public void preloadPlugins(final LoadPluginInfoListener listener, String... packageName) {
		// Does nothing without names. The listener, when given, is told first, even when the infos
		// are null; non-null infos are then passed to applyUpdateInfos with false.
		if (packageName == null || packageName.length <= 0) {
			return;
		}

		List<String> packageNames = new ArrayList<String>();
		Collections.addAll(packageNames, packageName);
		PluginUpgradeManager.getInstance(appContext).loadPluginInfos(packageNames, new LoadPluginInfoListener() {
			@Override
			public void onPluginInfoLoaded(PluginDeployInfo[] pluginDeployInfos) {
				if (listener != null) {
					listener.onPluginInfoLoaded(pluginDeployInfos);
				}
				if (pluginDeployInfos == null) {
					return;
				}
				PluginUpgradeManager.getInstance(appContext).applyUpdateInfos(pluginDeployInfos, false);
			}
		});
	}

	public void setHostPackageName(String hostPackageName) {
		this.hostPackageName = hostPackageName;
	}
}
