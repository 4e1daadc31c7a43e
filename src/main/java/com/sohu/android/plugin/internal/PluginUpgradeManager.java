/*
 * Drives plugin upgrades: it asks a server for update info on one or all plugins, queues downloads
 * of full files or patches together with their dependencies, and installs them once a
 * download-success broadcast arrives. The singleton, built on the first getInstance call,
 * registers a receiver for "pluginupgrade" download broadcasts and date changes, and a handler on
 * the plugin handler thread that runs delayed checks posted as message 1. PluginPrefs is the
 * shared state: enqueueUpdate stores download ids, target versions, patch md5 and target file, and
 * the names queued for a top-level plugin, and installDownloaded reads them back. Stored
 * next-check times set how long scheduleUpdateCheck waits, and each plugin loader is told of
 * progress through numeric update states.
 */
package com.sohu.android.plugin.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.content.PluginDeployInfo;
import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.download.DownloadManager.DownloadProgressInfo;
import com.sohu.android.plugin.download.DownloadManager.DownloadRequest;
import com.sohu.android.plugin.helper.PluginHostHelper;
import com.sohu.android.plugin.helper.PluginPrefs;
import com.sohu.android.plugin.helper.PluginPrefs.PrefsEditor;
import com.sohu.android.plugin.internal.SHPluginMananger.LoadPluginInfoListener;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.network.BaseHttpClient.HttpErrorCallBack;
import com.sohu.android.plugin.network.BaseHttpClient.HttpSuccessCallBack;
import com.sohu.android.plugin.network.PluginHttpClient;
import com.sohu.android.plugin.network.PluginHttpClient.PluginUpdateInfo;
import com.sohu.android.plugin.utils.LogUploadHelper;
import com.sohu.android.plugin.utils.NetWorkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Steamer API to manage plugins upgrade.
 */
public class PluginUpgradeManager implements NetworkMonitor.NetChangeListener {

	/**
	 * Created once inside getInstance under the class lock; every later call returns the same
	 * object.
	 */
	private static PluginUpgradeManager instance;
	private Context appContext;
	private PluginPrefs upgradeStore;
	/**
	 * Handles download broadcasts plus the date change; apart from the date change, each intent's
	 * data scheme-specific part is read as the plugin name, e.g. "news" from "pluginupgrade:news",
	 * the same form enqueueUpdate uses for its request tag.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction().toString();
			if (Intent.ACTION_DATE_CHANGED.equals(action)) {
				// this action is sent when the date changes,
				// at that time, we check updates.
				checkAllUpdatesNow();
				// Date-change intents carry no data, so returning here keeps getData() from being
				// read for them.
				return;
			}
			final String pluginName = intent.getData().getSchemeSpecificPart();
			// Loaded before branching because the progress and mobile-network branches report
			// through this loader.
			SHPluginLoader loader = SHPluginMananger.sharedInstance(context).loadPlugin(pluginName);

			if ("com.sohu.plugin.action.DOWNLOAD_FAILED".equals(action)) {
				String errCode = intent
						.getStringExtra("extra_download_err_code");
				// A missing error code is reported as "errCode:-1"; reportUpdateFailure also bumps
				// the failed count for the pending version, which enqueueUpdate uses to change the
				// network type once it passes 1.
				reportUpdateFailure(pluginName, TextUtils.isEmpty(errCode) ? "errCode:-1" : errCode);
				Collection<String> depends = upgradeStore.getUpgradingDepends(pluginName);
				// Out-of-space failures send state 10 first and then the general failure state 5,
				// so listeners receive both.
				if (intent.getBooleanExtra("extra_download_out_of_space", false)) {
					notifyPluginsState(depends, 10);
				}
				notifyPluginsState(depends, 5);
			} else if ("com.sohu.plugin.action.DOWNLOAD_SUCCESS".equals(action)) {
				// Installing runs on the plugin handler thread; the queued-names list is cleared
				// only afterwards, because installDownloaded needs it, and it is cleared whether
				// or not the install succeeded.
				PluginHandlerThread.defaultHandler().post(
						new Runnable() {

							@Override
							public void run() {
								installDownloaded(pluginName);
								clearPendingDownload(pluginName);
							}
						});
			} else if ("com.sohu.plugin.action.DOWNLOAD_PROGRESS".equals(action)) {
				// Arguments are total size then downloaded bytes, each defaulting to 0 when the
				// extra is absent.
				loader.onProgress(
						intent.getLongExtra("extra_download_total", 0L),
						intent.getLongExtra("extra_download_progress", 0L));
			} else if("com.sohu.plugin.action.DOWNLOAD_MOBILE".equals(action)){
				loader.notifyUpdateStateChanged(11);
			}
		}
	};
	private SHPluginMananger pluginManager;

	/**
	 * gets the unique initialized instance.
	 *
	 * @param context any valid context available.
	 * @return the initialized PluginUpgradeManager instance.
	 */
	public static PluginUpgradeManager getInstance(Context context) {
		// Double-checked locking; only the first caller's context is used, later contexts are
		// ignored.
		if (instance == null) {
			synchronized (PluginUpgradeManager.class) {
				if (instance == null) {
					instance = new PluginUpgradeManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Runs on the plugin handler thread; message 1 carries a plugin name, or null to check all
	 * plugins.
	 */
	private Handler handler;

	private PluginUpgradeManager(Context context) {
		appContext = PluginHostHelper.getApplicationContext(context);
		pluginManager = SHPluginMananger.sharedInstance(context);
		upgradeStore = PluginPrefs.getInstance(context);
		// Registering as a network listener makes onNetChanged schedule a check whenever a
		// connection appears.
		NetworkMonitor.getInstance(context).addListener(this);
		// Delayed checks from scheduleUpdateCheck arrive here and run a full requestUpdate on this
		// thread.
		handler = new Handler(PluginHandlerThread.handlerThread().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						if (msg.obj != null) {
							checkUpdateNow((String) msg.obj);
						} else {
							checkUpdateNow(null);
						}
						break;
					default:
						break;
				}

			}

		};

		IntentFilter filter = new IntentFilter("com.sohu.plugin.action.DOWNLOAD_SUCCESS");
		filter.addAction("com.sohu.plugin.action.DOWNLOAD_START");
		filter.addAction("com.sohu.plugin.action.DOWNLOAD_PROGRESS");
		filter.addAction("com.sohu.plugin.action.DOWNLOAD_CLICK");
		filter.addAction("com.sohu.plugin.action.DOWNLOAD_FAILED");
		filter.addAction("com.sohu.plugin.action.DOWNLOAD_MOBILE");
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// A filter with a data scheme only matches intents carrying "pluginupgrade:" data;
		// date-change broadcasts have no data, which is why a separate date-change filter is
		// registered below.
		filter.addDataScheme("pluginupgrade");
		// From Android 13 the flagged overload is used so the receiver is registered as not
		// exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			appContext.registerReceiver(downloadReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(downloadReceiver, filter);
			appContext.registerReceiver(downloadReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		}
	}

	/**调用下载更新包，
	 * @throws Exception
	 */
	private List<String> enqueueUpdate(PluginUpdateInfo info, boolean dependency, boolean force)
			throws Exception {
		// Returns the names queued for this info, dependencies first and then the plugin itself;
		// it is empty when the plugin is filtered out or the download manager refuses the request.
		// Example: A depends on B, both newer than installed, gives [B, A].
		List<String> updates = new LinkedList<String>();
		SHPluginLoader loader = pluginManager.loadPlugin(info.pluginName);
		loader.getPluginInfo();
		DownloadManager downloadManager = DownloadManager.getDownloadManager(appContext);

		/*
		APK版本过滤，min_apk_ver 表示对这个插件来讲，必要的最小 apk 版本
		（同 android:versionCode）
		 */
		if (info.minSdkVer > appContext.getPackageManager()
				.getPackageInfo(appContext.getPackageName(), 0).versionCode) {
			return updates;
		}
		/*
		插件版本过滤，这里 versionCode 表示插件版本。服务器版本不大于当前版本直接返回
		 */
		if (info.versionCode <= loader.getCurrentVersion()){ 
			return updates;
		}
		
		/*
		估算剩余下载大小（结果未被使用）
		 */
		if (!dependency) {
			long length = info.fileSize;
			DownloadRequest request = downloadManager.getDownloadRequestOfUrl(info.url);
			if (request != null) {
				length -= request.getProgressInfo().downloadedSize;
			}
			if (info.depends != null) {
				for (PluginUpdateInfo depend : info.depends) {
					length += depend.fileSize;
					request = downloadManager.getDownloadRequestOfUrl(depend.url);
					if (request != null) {
						DownloadProgressInfo progressInfo = request.getProgressInfo();
						if (progressInfo.totalSize > 0) {
							length -= progressInfo.totalSize - progressInfo.downloadedSize;
						}
					}
				}
			}

		}
		// Dependencies are queued first and with dependency=true, so they get no tag and no stored
		// list of their own, and appear before this plugin in the list that installDownloaded
		// walks.
		if (info.depends != null) {
			updates.addAll(enqueueUpdates(info.depends, true, force));
		}

		int netType = info.netType;
		// A forced request with net type 2 is relaxed to 1, alongside setUsingMobile(force) below.
		if (force && info.netType == 2) {
			netType = 1;
		}

		/*
		网络类型，由调用端传入；失败超过 1 次且类型不是 3 时，改用类型 2
		 */
		if (netType != 3
				&& upgradeStore.getFailedCount(info.pluginName, info.versionCode) > 1) {
			netType = 2;
		}

		/*调用下载API，加入队列
		 */
		DownloadRequest request = new DownloadRequest(
				TextUtils.isEmpty(info.patchUrl) ? info.url : info.patchUrl).setAllowedNetType(
				netType).setUsingMobile(force).setMd5(
				TextUtils.isEmpty(info.patchUrl) ? info.md5 : info.patchMd5).setExpTime(
				259200000L).setFileSize(info.fileSize);
		if (!dependency) {
			// Only top-level requests are tagged, in the "pluginupgrade:<name>" form the receiver
			// parses back into a plugin name.
			request.setTag("pluginupgrade:" + info.pluginName);
		}
		long downloadId = downloadManager.enqueue(request);


		/*将插件的相关的信息都存入字段了
		 */
		if (downloadId != -1L) {
			updates.add(info.pluginName);
			PrefsEditor editor = upgradeStore.edit();
			if (!dependency) {
				// The stored list includes the dependencies and the plugin itself, e.g. [B, A]; it
				// drives install order and which loaders get failure states.
				editor.putUpgradingDepends(info.pluginName, updates);
			}

			// Both values are saved only when both are present; installDownloaded passes them to
			// applyPatch when the downloaded file ends in ".patch".
			if (!TextUtils.isEmpty(info.md5) && !TextUtils.isEmpty(info.newPluginFile)) {
				editor.putNewPluginMd5(info.pluginName, info.md5)//
						.putNewPluginFile(info.pluginName, info.newPluginFile);
			}
			// The download id and target version let installDownloaded find the file and skip it
			// if an equal or newer version is already there.
			editor.putDownloadId(info.pluginName, downloadId).putPluginVersion(
					info.pluginName, info.versionCode).commit();
		}
		return updates;
	}

	/**下载插件资源更新
	 * @throws Exception
	 */
	private List<String> enqueueUpdates(PluginUpdateInfo[] infos, boolean dependency, boolean force)
			throws Exception {
		// Infos with non-zero rollback are not downloaded; an installed plugin is uninstalled when
		// its current version differs from its built-in version. An exception from enqueueUpdate
		// stops the remaining infos.
		List<String> updates = new LinkedList<String>();
		List<String> rollbacks = new LinkedList<String>();
		for (PluginUpdateInfo info : infos) {
			if (info.rollback == 0) {
				updates.addAll(enqueueUpdate(info, dependency, force));
			} else {
				if (pluginManager.getAllPlugins().contains(info.pluginName)) {
					SHPluginLoader loader = pluginManager.loadPlugin(info.pluginName);
					if (loader.getCurrentVersion() != loader.getPluginInfo().buildInVersion) {
						pluginManager.loadPlugin(info.pluginName).uninstall();
						rollbacks.add(info.pluginName);
					}
				}
			}
		}
		// Rollbacks are announced with state 6 only when nothing else was queued in this batch.
		if (updates.size() == 0 && rollbacks.size() > 0) {
			notifyPluginsState(rollbacks, 6);
		}
		return updates;
	}

	/**修改时间偏移
	 */
	private void postponeCheck(long postpone, String pluginName) {
		// An empty name moves the global next-check time, otherwise that plugin's. Example:
		// postpone 86400000 (24 h) makes the following scheduleUpdateCheck wait about a day rather
		// than 5 s.
		PrefsEditor editor = TextUtils.isEmpty(pluginName) ? 
				upgradeStore.edit().putGlobalUpdateTime(System.currentTimeMillis() + postpone)
				: upgradeStore.edit().putPluginUpdateTime(pluginName, System.currentTimeMillis() + postpone);
		editor.commit();
		checkUpdate(pluginName);
	}

	/**插件更新失败统计
	 */
	private void reportUpdateFailure(String pluginName, String error) {
		// The failed count is keyed by plugin and pending version, so a new server version starts
		// from zero.
		int current = pluginManager.loadPlugin(pluginName).getCurrentVersion();
		int pending = upgradeStore.getPluginVersion(pluginName);
		upgradeStore.edit().incrementFailedCount(pluginName, pending).commit();
		LogUploadHelper.uploadPluginUpdateFailedInfo(appContext, pluginName, current, pending, error);
	}

	/**更新状态修改
	 */
	private void notifyPluginsState(Collection<String> plugins, int state) {
		// A null collection is ignored and empty names are skipped.
		if (plugins != null) {
			for (String plugin : plugins) {
				if (TextUtils.isEmpty(plugin))
					continue;
				SHPluginLoader loader = pluginManager.loadPlugin(plugin);
				loader.notifyUpdateStateChanged(state);
			}
		}
	}

	/**下载更新包后进行安装
	 */
	private synchronized void installDownloaded(String pluginName) {
		// Synchronized so two success broadcasts cannot install at once. Every queued name gets
		// state 4; each is installed only when its stored version beats the larger of current and
		// installed; on success only the top-level plugin gets state 6.
		Collection<String> depends = upgradeStore.getUpgradingDepends(pluginName);
		FileInputStream newPluginFile = null;
		try {
			notifyPluginsState(depends, 4);
			DownloadManager downloadManager = DownloadManager.getDownloadManager(appContext);
			// Read before any install so the uploaded log carries the version from before this
			// upgrade.
			int oldVer = pluginManager.loadPlugin(pluginName).getInstalledVersion();
			for (String depend : depends) {
				int newVer = upgradeStore.getPluginVersion(depend);
				SHPluginLoader loader = pluginManager.loadPlugin(depend);
				int currVer = Math.max(loader.getCurrentVersion(), loader.getInstalledVersion());
				// install only if the downloaded version is newer
				if (newVer > currVer) {
					long downloadId = upgradeStore.getDownloadId(depend);
					// 0 is taken as no stored id for this plugin, so the install stops with an
					// exception.
					if (downloadId == 0L) {
						throw new FileNotFoundException("download file id null of plugin:"
								+ depend);
					}
					Uri downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
					if (downloadUri == null) {
						throw new FileNotFoundException("file local url null of plugin:"
								+ depend);
					}
					File downloadedFile;
					if (downloadUri.getPath().endsWith(".patch")) {
						String downloadMd5 = upgradeStore.getNewPluginMd5(depend);
						String newPluginFileName = upgradeStore.getNewPluginFile(depend);
						downloadedFile = pluginManager.applyPatch(depend,
								downloadUri.getPath(), downloadMd5, newPluginFileName);
					} else {
						downloadedFile = new File(downloadUri.getPath());
					}
					newPluginFile = new FileInputStream(downloadedFile);
					try {
						pluginManager.installPlugin(depend, newPluginFile);
						// The installed version is recorded only after installPlugin returns; the
						// finally block closes the stream either way.
						loader.setInstalledVersion(newVer);
					} catch (Exception e) {
						throw e;
					} finally {
						newPluginFile.close();
						newPluginFile = null;
					}
				}
			}
			int newVer = upgradeStore.getPluginVersion(pluginName);
			SHPluginLoader loader = pluginManager.loadPlugin(pluginName);
			LogUploadHelper.uploadPluginUpdateLog(appContext, pluginName, oldVer, newVer);
			loader.notifyUpdateStateChanged(6);
		} catch (Exception e) {
			e.printStackTrace();
			notifyPluginsState(depends, 7);
			reportUpdateFailure(pluginName, e.toString());
		}
	}

	private void clearPendingDownload(String pluginName) {
		// Writing null clears the queued-names list stored under this plugin.
		upgradeStore.edit().putUpgradingDepends(pluginName, null).commit();
	}

	/**
	 * checks the updates for all plugins after the default delay.
	 */
	public void checkAllUpdates() {
		// The default delay is 5000 ms, still extended to any later stored next-check time.
		checkAllUpdatesDelayed(5000L);
	}

	/**
	 * checks the updates for all plugins at the given time.
	 *
	 * @param delayInMillis pending the update check delayed this interval of time.
	 */
	public void checkAllUpdatesDelayed(long delayInMillis) {
		scheduleUpdateCheck(null, delayInMillis);
	}

	/** 检查某个插件的更新
	 *  checks the updates for the specified plugin
	 *
	 * @param pluginName
	 */
	public void checkUpdate(String pluginName) {
		scheduleUpdateCheck(pluginName, 5000L);
	}

	/**
	 * Schedules to check the update for the specified plugin.
	 *
	 * @param pluginName the target plugin to check
	 * @param delay the delay time to post this update request
	 */
	public void scheduleUpdateCheck(String pluginName, long delay) {
		// With automatic checks disabled, nothing is scheduled.
		if (!STeamerConfiguration.getInstance().isCheckUpgradeAuto()) {
			return;
		}

		// A name found among the known plugins is cleared here, so the check is scheduled and
		// timed as a global one.
		if (!TextUtils.isEmpty(pluginName)
				&& pluginManager.getAllPlugins().contains(pluginName)) {
			pluginName = null;
		}
		// Handler.removeMessages with a null object removes every pending message 1, so a global
		// schedule drops all queued checks.
		handler.removeMessages(1, pluginName);// 去掉之前的请求 msg
		long updateTillTime;
		if (TextUtils.isEmpty(pluginName)) {
			updateTillTime = upgradeStore.getGlobalUpdateTime();
		} else {
			updateTillTime = upgradeStore.getPluginUpdateTime(pluginName);
		}
		long awaitTime = updateTillTime - System.currentTimeMillis();

		// The wait is the larger of the requested delay and the time left until the stored
		// next-check time: stored time 60000 ms ahead with delay 5000 waits 60000; a past stored
		// time waits 5000.
		if (awaitTime < delay) {
			awaitTime = delay;
		}
		handler.sendMessageDelayed(handler.obtainMessage(1, pluginName), awaitTime);// 发送最新
	}

	/**
	 * Checks update for the specified plugins and download updates if any. if {@code pluginName} is not specified here,
	 * all plugins are checked in a batch way.
	 *
	 * @param pluginName the plugins to check, {@code null} to check all plugins.
	 * @param force whether to ignore the network conditions.
	 */
	public void requestUpdate(String pluginName, boolean force) {
		if (!STeamerConfiguration.getInstance().isCheckUpgradeAuto()) {
			checkUpdate(pluginName);
			return;
		}
		// State 1 is sent at the end while the server call is still running; its callbacks later
		// send 2, 8 or 3. Without a network, state 3 is sent instead.
		int state = 1;
		Collection<String> plugins;
		if (!TextUtils.isEmpty(pluginName)) {
			plugins = new ArrayList<String>();
			plugins.add(pluginName);
		} else {
			plugins = pluginManager.getAllPlugins();
		} // 获得所有插件的名字
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int networkType = NetWorkUtils.getNetWorkType(cm);
		if (networkType <= 0) {// 网络错误
			state = 3;
		} else {
			// The next check is pushed 24 h out before asking the server; error paths shorten it
			// to 43200000 ms (12 h).
			postponeCheck(86400000L, pluginName);
			
			//构建请求插件的信息的json格式
			JSONArray data = new JSONArray();
			// Each entry carries the name, the larger of current and installed version, the id
			// stored under "<name>.STeamerId", and the UUID when the Steamer library is available;
			// a JSONException still leaves the partial object in the array.
			for (String plugin : plugins) {
				if (TextUtils.isEmpty(plugin)) {
					continue;
				}
				JSONObject obj = new JSONObject();
				try {
					SHPluginLoader loader = pluginManager.loadPlugin(plugin);
					obj.put("pluginName", plugin);
					obj.put(
							"pluginVer",
							Math.max(loader.getCurrentVersion(), loader
									.getInstalledVersion()));
					obj.put(
							"pluginId",
							KVManager.getValueFromThisApp(appContext,
									plugin + ".STeamerId"));
					if(pluginManager.isSteamerLibAvailable()){
						obj.put("pluginUUID", loader.getPluginInfo().pluginUUID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.put(obj);
			}
			final boolean fMobile = force;
			final Collection<String> fPlugins = plugins;
			final String fPluginName = pluginName;
			PluginHttpClient.defaultClient().getAllPluginUpdateInfo(//
					appContext, data,
					32,
					new HttpSuccessCallBack<PluginUpdateInfo[]>() {

						@Override
						public void onResponse(URL url,
								PluginUpdateInfo[] response) {
							try {
								List<String> downloading = //
										enqueueUpdates(response, false, fMobile);
								// State 2 goes to the queued names only if the requested plugin is
								// among them; otherwise every requested plugin gets state 8,
								// including global checks.
								if (!TextUtils.isEmpty(fPluginName)
										&& downloading
												.contains(fPluginName)) {
									notifyPluginsState(downloading,
											2);
								} else {
									notifyPluginsState(fPlugins,
											8);
								}

							} catch (Exception e) {
								e.printStackTrace();
								Log.e("SHPlugin", "update error");
								postponeCheck(43200000L,
										fPluginName);
								notifyPluginsState(fPlugins,
										3);
							}
						}
					}, new HttpErrorCallBack() {

						@Override
						public void onException(URL url, Exception e) {
							postponeCheck(43200000L,
									fPluginName);
							notifyPluginsState(fPlugins,
									3);
						}
					});

		}

		notifyPluginsState(plugins, state);
	}

	/**
	 * Fetches the latest plugin info from server, asynchronously.
	 *
	 * @param listener the listener to callback on the plugins information fetched
	 */
	public void loadPluginInfos(Collection<String> pluginNames,
			final LoadPluginInfoListener listener) {
		final Collection<String> plugins;
		// Only named plugins have their checks postponed by 24 h; the all-plugins path leaves
		// stored times as they are.
		if (pluginNames != null && !pluginNames.isEmpty()) {
			plugins = pluginNames;
			for (String plugin : plugins) {
				postponeCheck(86400000L, plugin);
			}
		} else {
			plugins = pluginManager.getAllPlugins();
		}
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int networkType = NetWorkUtils.getNetWorkType(cm);
		// Without a network, the listener is still called, with null, on the UI thread.
		if (networkType <= 0) {// 网络错误
			notifyPluginsState(plugins,  3);
			PluginHandlerThread.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					listener.onPluginInfoLoaded(null);
					
				}
			});
			return;
		} else {
			JSONArray data = new JSONArray();
			for (String plugin : plugins) {
				if (TextUtils.isEmpty(plugin)) {
					continue;
				}
				JSONObject obj = new JSONObject();
				try {
					SHPluginLoader loader = pluginManager.loadPlugin(plugin);

					obj.put("pluginName", plugin);
					obj.put(
							"pluginVer",
							Math.max(loader.getCurrentVersion(), loader
									.getInstalledVersion()));
					obj.put(
							"pluginId",
							KVManager.getValueFromThisApp(appContext,
									plugin + ".STeamerId"));
					if(pluginManager.isSteamerLibAvailable()){
						obj.put("pluginUUID", loader.getPluginInfo().pluginUUID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.put(obj);
			}
			PluginHttpClient.defaultClient().getAllPluginUpdateInfo(//
					appContext, data,
					32,
					new HttpSuccessCallBack<PluginUpdateInfo[]>() {

						@Override
						public void onResponse(URL url, final PluginUpdateInfo[] infos) {
							// Each returned info is stored on its loader before the listener
							// receives the whole array on the UI thread.
							for (PluginUpdateInfo info : infos) {
								pluginManager.loadPlugin(info.pluginName).setPluginUpdateInfo((PluginDeployInfo) info);
							}
							PluginHandlerThread.runInUIThread(new Runnable() {
								
								@Override
								public void run() {
									listener.onPluginInfoLoaded((PluginDeployInfo[]) infos);
									
								}
							});
						}

						
					}, new HttpErrorCallBack() {

						@Override
						public void onException(URL url, Exception e) {
							// Request failures send state 3 and hand the listener null, matching
							// the no-network case.
							notifyPluginsState(plugins,
									3);
							PluginHandlerThread.runInUIThread(new Runnable() {

								@Override
								public void run() {
									listener.onPluginInfoLoaded(null);
								}
							});
						}
					});

		}
	}

	/**
	 * Downloads the newest version of the specified plugins directly. usually {@code updates} is a subset of the infos
	 * that {@link #loadPluginInfos(Collection, LoadPluginInfoListener)} returns.
	 *
	 * @param updates the updates info to download.
	 * @param force whether to ignore the network conditions.
	 */
	public void applyUpdateInfos(PluginHttpClient.PluginUpdateInfo[] updates, boolean force) {
		// Names are collected first so a failure can send state 3 to every requested plugin, even
		// those never queued.
		List<String> plugins = new ArrayList<String>();
		for (PluginUpdateInfo info : updates) {
			plugins.add(info.pluginName);
		}
		try {
			List<String> downloading = enqueueUpdates(updates, false, force);
			// Success sends state 2 only to the names actually queued, dependencies included.
			notifyPluginsState(downloading, 2);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SHPlugin", "update error");
			notifyPluginsState(plugins, 3);
		}
	}

	/**
	 * checks the updates for all plugins immediately.
	 */
	public void checkAllUpdatesNow() {
		// Runs requestUpdate at once for all plugins, with no delay and no forced mobile download.
		checkUpdateNow(null);
	}

	/**
	 * checks the updates for the specified plugin immediately. If {@code pluginName} is not specified here, all plugins
	 * are checked.
	 *
	 * @param pluginName the plugin to check.
	 */
	public void checkUpdateNow(String pluginName) {
		requestUpdate(pluginName, false);
	}

	@Override
	public void onNetChanged(int netType, int previousNetType) {
		// Positive values count as connected, the same test requestUpdate uses; the check then
		// waits at least 5 s.
		if (netType > 0) {
			checkAllUpdates();
		}
	}

}
