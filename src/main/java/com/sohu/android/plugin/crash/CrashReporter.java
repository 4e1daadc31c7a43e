/*
 * Sets up crash collection and uploads saved reports. init stores the application context and
 * creates the collector that installs the uncaught exception handler. It may register a native
 * crash file path and, in the main process, starts a background thread that posts every pending
 * Java and native .stacktrace file and then deletes them. Each upload is a POST whose body is
 * crash= plus the URL-encoded JSON, with p1, gid, pid and apiVersion in the query. saveError and
 * the upload path read the static collector and context that init sets.
 */
package com.sohu.android.plugin.crash;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.utils.Base64;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.ProcessUtils;
import com.sohu.newsclient.crash.report.NativeCrashInit;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * 应用崩溃日志自动采集服务API.<br/>
 * 
 * 接口类，开发者可以通用此API上报手动捕获的异常,及未捕获异常。<br/>
 */
public class CrashReporter {

	public static final String PROTOCOL_VERSION = "29";
	private static Context appContext;
	private static CrashCollector crashCollector;
	/**
	 * Package-visible so CrashCollector can embed it in reports; set by setCid and may be null.
	 */
	static String cid;
	private static String productId;

	// 上传崩溃日志
	private static void uploadPendingCrashLogs() {
		new Thread(new Runnable() {

			// Files are deleted whatever the server replies, because postCrashLogFiles ignores the
			// upload result.
			private void reportCrashLogFiles(File[] errorLogFiles, boolean isJNICrashFile) {
				if (errorLogFiles != null && errorLogFiles.length > 0) {
					postCrashLogFiles(errorLogFiles, isJNICrashFile);
					crashCollector.deleteFiles(errorLogFiles);
				}
			}

			private void reportJniCrashFiles(File[] errorLogFiles, boolean isJNICrashFile) {
				if (errorLogFiles != null && errorLogFiles.length > 0) {
					postCrashLogFiles(errorLogFiles, isJNICrashFile);
					crashCollector.deleteFiles(errorLogFiles);
				}
			}

			@Override
			public void run() {
				// Java files already hold full JSON. Native files are wrapped by createCrashInfo
				// at upload, so their device context is taken now, and only the crash time comes
				// from the file.
				File[] crashFiles = crashCollector.locateCrashLogFiles(crashCollector.getCrashLogDir());
				reportCrashLogFiles(crashFiles, false);

				// jni崩溃日志
				File[] jniCrashFiles = crashCollector.locateCrashLogFiles(crashCollector.getJNICrashLogDir());
				reportJniCrashFiles(jniCrashFiles, true);
			}
		}).start();
	}

	private static void postCrashLogFiles(File[] errorLogFiles, boolean isJNICrashFile) {
		Log.d("CrashDemos", "postCrashLog");
		// 按从新到旧排序上传
		Arrays.sort(errorLogFiles, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				// Names start with the millisecond time, so reversed name order puts newer files
				// first, e.g. 200.stacktrace before 100.stacktrace.
				return -lhs.getName().compareTo(rhs.getName());
			}
		});
		for (File file : errorLogFiles) {
			// Empty files are not posted but are still deleted by the caller.
			if (file.length() > 0) {
				String crashExtraInfo = null;
				String trace = null;
				if (!isJNICrashFile) {
					trace = CrashCollector.readFileAsString(file);
				} else {
					String jniCrashTime = CrashCollector.readJniCrashTime(file);
					crashExtraInfo = CrashCollector.readJniCrashContent(file);
					// A native file is posted only when it has both a time line and content after
					// it.
					if (!TextUtils.isEmpty(crashExtraInfo) && !TextUtils.isEmpty(jniCrashTime)) {
						trace = crashCollector.createCrashInfo(null, null, crashExtraInfo, jniCrashTime);
					}
				}
				try {
					if (!TextUtils.isEmpty(trace)) {
						trace = "crash=" + URLEncoder.encode(trace, "utf-8");
						postErrorInfoToRemoteServer(trace);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取imsi，不会抛异常
	 */
	private static String getSubscriberId2() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {

		}

		return imsi;
	}

	/**
	 * 获取IMEI号，不会抛异常
	 */
	private static String getDeviceId2() {
		String meid = null;
		try {
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			meid = tm.getDeviceId();
		} catch (Throwable th) {

		}

		return meid;
	}

	private static String getWifiMacAddress() {
		String result = null;
		try {
			result = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * ANDROID_ID's hash fills the high 64 bits; the device id hash, shifted left 32, is ORed with
	 * the SIM serial hash for the low 64. The "" + prefix turns a null value into "null" so it
	 * still hashes. Unlike the helpers above, exceptions here are not caught.
	 */
	private static String buildDeviceUuid() {
		final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uuid = deviceUuid.toString();

		return uuid;
	}

	/**
	 * Returns the fixed prefix, four flag digits (1 if a value is present), then a hexdigest32
	 * value. With a device id, no IMSI, a MAC and a uuid the flags are 1011. The digest is of
	 * devId+imsi+macId, a null part joining as "null", unless all three are empty, then of the
	 * uuid.
	 */
	private static String buildGid() {
		String devId = getDeviceId2();
		String imsi = getSubscriberId2();
		String macId = getWifiMacAddress();
		String uuid = buildDeviceUuid();
		StringBuffer buffer = new StringBuffer();
		// 标记字符
		buffer.append(TextUtils.isEmpty(devId) ? "0" : "1");
		buffer.append(TextUtils.isEmpty(imsi) ? "0" : "1");
		buffer.append(TextUtils.isEmpty(macId) ? "0" : "1");
		buffer.append(TextUtils.isEmpty(uuid) ? "0" : "1");

		String key = "";
		// 优先用IMEI等MAC，当IMEI取不出时再将android_id和sim卡的imei拼凑
		if (TextUtils.isEmpty(devId) && TextUtils.isEmpty(imsi) && TextUtils.isEmpty(macId)) {
			key = MD5Utils.hexdigest32(uuid);
		} else {
			key = MD5Utils.hexdigest32(devId + imsi + macId);
		}

		String mdata = "02" + "ffff" + "1106" + buffer.toString() + key;
		return mdata;
	}

	/**
	 * 初始化crash自动上报服务,默认上报jniCrash
	 */
	public static void init(Context context, String productId) {
		// Native crash capture on and clipboard notice off by default.
		init(context, productId, true, false);
	}

	/**
	 * 初始化crash自动上报服务
	 * 
	 * @param loadJniCrashInfo
	 *            是否上报jinCrash
	 */
	public static void init(Context context, String productId, boolean loadJniCrashInfo) {
		init(context, productId, loadJniCrashInfo, false);
	}

	/**
	 * 初始化crash自动上报服务
	 * 
	 * @param loadJniCrashInfo
	 *            是否上报jinCrash
	 */
	public static void init(Context context, String productId, boolean loadJniCrashInfo, boolean clipBoardNotification) {
		// Keeping the application context means the static field holds no activity.
		appContext = context.getApplicationContext();
		crashCollector = new CrashCollector(appContext, clipBoardNotification);
		CrashReporter.productId = productId;
		if (loadJniCrashInfo) {
			// The path is chosen at init; the crash time used in the report is read from the
			// file's first line.
			String jniCrashFile = crashCollector.getJNICrashLogDir().getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".stacktrace";
			NativeCrashInit.initNativeCrash(appContext, jniCrashFile);
		}

		// Must run before isMainProcess; createCrashInfo also reads the process name through
		// ProcessUtils.
		ProcessUtils.init(appContext);
		// 如果是主进程,上传未上传错误收集文件
		if (ProcessUtils.isMainProcess()) {
			// Only the main process uploads, so several processes do not post and delete the same
			// files.
			uploadPendingCrashLogs();
		}
	}

	/**
	 * Returns true only on HTTP 200; any other code or exception gives false. cid falls back to
	 * "0" and buildGid runs on every call.
	 */
	public static boolean postErrorInfoToRemoteServer(String report) {
		try {
			Log.d("CrashDemos", "postErrorInfoToRemoteServer");
			String _cid = cid;
			if (_cid == null) {
				_cid = "0";
			}
			String encode = new String(Base64.encode(_cid.getBytes("utf-8")));
			String p1 = URLEncoder.encode(encode, "utf-8");
			// The crash host is the server named by the system property reader.server when set.
			String server = System.getProperty("reader.server");
			URL url = new URL((server != null ? server : "http://crash-upload.example") + "/api/crash/v2/upload.go?p1=" + p1 + "&gid=" + buildGid()
					+ "&pid=" + productId + "&apiVersion=" + PROTOCOL_VERSION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream out = conn.getOutputStream();
			// The report was URL-encoded by the caller, so its bytes are ASCII under any default
			// charset.
			out.write(report.getBytes());
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves a handled throwable for upload at the next main-process init, with no duplicate check;
	 * does nothing before init.
	 */
	public static void saveError(Throwable error) {
		if (crashCollector != null) {
			crashCollector.saveErrorReportAsFile(error, Thread.currentThread());
		}
	}

	/**
	 * Reports read cid when they are built, so a saved report keeps the value current at that
	 * time.
	 */
	public static void setCid(String cid) {
		CrashReporter.cid = cid;
	}

	/**
	 * Returns the shared static collector, null before init.
	 */
	public CrashCollector getCrashCollector() {
		return crashCollector;
	}
}
