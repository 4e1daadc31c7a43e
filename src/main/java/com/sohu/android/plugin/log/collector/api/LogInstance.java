/*
 * Process-wide holder that lazily loads a log collector from a plugin and falls back to
 * LogCollectEmpty when it cannot.
 */
package com.sohu.android.plugin.log.collector.api;

import android.content.Context;

import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

public class LogInstance {
	/**
	 * This field is static, so one fallback collector and its thread pool serve every caller.
	 */
	private static final ILogCollect emptyCollector = new LogCollectEmpty();

	private ILogCollect logCollect;
	private Context appContext;
	private static LogInstance instance = null;

	private LogInstance(Context context) {
		appContext = context.getApplicationContext();
	}

	public static LogInstance getLogInstance(Context context) {
		if (instance == null)
			synchronized (LogInstance.class) {
				if (instance == null)
					instance = new LogInstance(context.getApplicationContext());
			}
		return instance;
	}

	public ILogCollect getLogCollect() {
		if (logCollect != null)
			return logCollect;
		// Only a successful load is cached; after a fallback, each later call tries the plugin
		// again.
		String pluginPkgName = "com.sohu.news.log";
		SHPluginLoader plugin = SHPluginMananger.sharedInstance(appContext).loadPlugin(pluginPkgName);
		try {
			// Any Throwable here, such as a failed load or a failed cast, returns the shared
			// fallback collector.
			if (!plugin.isBuildIn() && !plugin.isInstalled()) {
				return emptyCollector;
			}
			logCollect = (ILogCollect) plugin.newComponent("com.sohu.news.log.LogManager");
			return logCollect;
		} catch (Throwable e) {
			return emptyCollector;
		}
	}
}
