/*
 * Installs itself as the process-wide default uncaught exception handler and turns a Java
 * throwable, or native crash text read from a file, into a JSON report with crash, device and app
 * details. On an uncaught exception it hashes the formatted stack trace. If the hash differs from
 * the one last stored in shared preferences, it writes the report to a timestamped .stacktrace
 * file in the app's crash directory. It then sleeps and kills the process. The static readers and
 * the directory and listing helpers let the reporter find, read and delete these files later, and
 * createCrashInfo is reused to wrap native crash content at upload time.
 */
package com.sohu.android.plugin.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.utils.Base64;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.NetWorkUtils;
import com.sohu.android.plugin.utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机平台的通用错误收集类.<br/>
 * 
 * 主要功能: <br/>
 * 收集未处理的错误日志<br/>
 * 收集用户手动提供的错误日志<br/>
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {
	/**
	 * When true, each saved report is also copied to the clipboard and a toast is shown.
	 */
	private boolean clipboardEnabled;
	private Context context;
	/**
	 * Handler that was installed before this one; uncaughtException does not delegate to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Stores the MD5 of the last saved Java crash stack under lastest_crash_stack_md5, so a repeat
	 * of the same crash is not saved again, even across launches.
	 */
	private SharedPreferences prefs;

	public CrashCollector(Context context, boolean clipboardEnabled) {
		this.context = context;
		this.clipboardEnabled = clipboardEnabled;
		this.prefs = this.context.getSharedPreferences("steamer_crash_info", Context.MODE_PRIVATE);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Replacing the default handler covers every thread in the process; a second collector
		// would capture this one as its defaultHandler.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Returns the total size of the data partition, not its free space: block size times block
	 * count, e.g. 4096 bytes * 1,000,000 blocks = 4,096,000,000.
	 */
	private long getTotalStorageBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockSize * blockCount;
	}

	/**
	 * printStackTrace already prints "Caused by" sections, so the Root Cause block repeats the
	 * immediate cause's trace on its own; deeper causes get no separate block.
	 */
	private String formatStackTrace(Throwable error) {
		StringBuilder report = new StringBuilder();
		report.append("==== Stack Trace ====\n");
		StringWriter stackTrace = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stackTrace);
		error.printStackTrace(printWriter);
		report.append(stackTrace.toString());
		report.append('\n');

		Throwable cause = error.getCause();
		if (cause != null) {
			stackTrace = new StringWriter();
			printWriter = new PrintWriter(stackTrace);
			cause.printStackTrace(printWriter);
			report.append("==== Root Cause ====\n");
			report.append(stackTrace.toString());
			report.append('\n');
		}
		printWriter.close();
		return report.toString();
	}

	/**
	 * Appends a newline after each line, so a file without a final newline gains one. Read errors
	 * are swallowed and the text read so far is returned, or an empty string if the file cannot be
	 * opened.
	 */
	public static String readFileAsString(File file) {
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (Exception e) {
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
		}
		return text.toString();
	}

	/**
	 * 读取crash文件内容(跳过首行)
	 */
	public static String readJniCrashContent(File file) {
		// The first line holds the crash time read by readJniCrashTime, so it is dropped; the rest
		// is returned with the same newline and error handling as readFileAsString.
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			int lineNum = 0;
			String line;
			while ((line = br.readLine()) != null) {
				++lineNum;
				if (lineNum == 1) {
					continue;
				}
				text.append(line);
				text.append('\n');
			}
		} catch (Exception e) {
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
		}
		return text.toString();
	}

	/**
	 * 读取crashTime
	 */
	public static String readJniCrashTime(File file) {
		// Returns the file's first line, or null if the file is empty or cannot be read.
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			return br.readLine();
		} catch (Exception e) {
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
		}
		return null;
	}

	/**
	 * Wraps two objects as {crashInfo, crashContext}. A Java throwable takes precedence over
	 * native content; if both are absent, no type is set. Any exception while gathering context,
	 * such as a failed package or service lookup, makes the whole method return null.
	 */
	public String createCrashInfo(Throwable error, Thread thread, String jniCrashContent, String jniCrashTime) {
		try {
			JSONObject crashInfo = new JSONObject();
			String strackTrance = null;
			if (error != null) {
				strackTrance = formatStackTrace(error);
				crashInfo.put("type", "java");
			} else if (!TextUtils.isEmpty(jniCrashContent)) {
				strackTrance = jniCrashContent;
				crashInfo.put("type", "jni");
			}
			crashInfo.put("stack", strackTrance);
			// uncaughtException hashes the same formatStackTrace output for its duplicate check,
			// so identical Java crashes share this value.
			crashInfo.put("stackMd5", MD5Utils.md5(strackTrance));
			String processName = ProcessUtils.getProcessName();
			crashInfo.put("processName", processName);
			if (thread != null) {
				crashInfo.put("threadName", thread.getName());
			}

			JSONObject crashContext = new JSONObject();
			String p1 = null;
			if(CrashReporter.cid != null){
				// p1 is the Base64 of cid's UTF-8 bytes, then URL-encoded; an unset cid gives an
				// empty string here but "0" in the upload URL.
				p1 = new String(Base64.encode(CrashReporter.cid.getBytes("utf-8")));
				p1 = URLEncoder.encode(p1, "utf-8");
			}else{
				p1 = "";
			}
			crashContext.put("p1", p1);
			crashContext.put("uid", 5);
			crashContext.put("platform", "Android");
			PackageManager pm = this.context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(this.context.getPackageName(), 0);
			crashContext.put("version", info.versionName);
			crashContext.put("build", info.versionCode);
			String model = Build.MODEL;
			// Spaces are removed, e.g. a model "AB 12" becomes "AB12".
			model = model.replace(" ", "");
			crashContext.put("machineId", model);
			String os = Build.VERSION.RELEASE;
			crashContext.put("platformVersion", os);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(displayMetrics);
			// Screen size in density-independent units: 1080x1920 pixels at density 3.0 gives
			// "360.0*640.0", since String.valueOf of a float keeps the decimal.
			String ssize = String.format("%s*%s",
					String.valueOf(displayMetrics.widthPixels / displayMetrics.density),
					String.valueOf(displayMetrics.heightPixels / displayMetrics.density));
			crashContext.put("ssize", ssize);
			// Raw pixel size of the default display, e.g. "1080x1920".
			String res = display.getWidth() + "x" + display.getHeight();
			crashContext.put("screenResolutio", res);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(outInfo);
			// ram is the memory currently available in bytes, not the total; rom is the total data
			// partition size.
			crashContext.put("ram", outInfo.availMem);
			long storage = getTotalStorageBytes();
			crashContext.put("rom", storage);
			String cpu = Build.CPU_ABI;
			crashContext.put("cpu", cpu);
			// Native crashes keep the time read from their file. Java reports use the current
			// time, which for a saved report is when it was built during the crash.
			if (!TextUtils.isEmpty(jniCrashTime)) {
				crashContext.put("ctime", jniCrashTime);
			} else {
				crashContext.put("ctime", System.currentTimeMillis());
			}

			// Wrapped on its own so a failure here only drops the net field instead of the whole
			// report; any type other than 1 to 4 also leaves net unset.
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				int nwt = NetWorkUtils.getNetWorkType(connectivityManager);
				// 1: wifi, 2/3/4: 移动网络
				if (nwt == 1) {
					crashContext.put("net", "wifi");
				} else if (nwt == 2 || nwt == 3 || nwt == 4) {
					crashContext.put("net", "mobile");
				}
			} catch (Exception e) {
			}

			crashContext.put("ui", Build.HOST);
			crashContext.put("packageName", info.packageName);

			SHPluginMananger pluginMgr = SHPluginMananger.sharedInstance(context);
			List<String> plugins = pluginMgr.getAllInstalledPlugins();
			JSONObject jo = null;
			JSONArray installedPluigns = new JSONArray();
			// A JSONException still adds the partly filled entry. Other exceptions from loadPlugin
			// reach the outer catch and make the whole report null.
			for (int i = 0; i < plugins.size(); ++i) {
				jo = new JSONObject();
				try {
					SHPluginLoader loader = pluginMgr.loadPlugin(plugins.get(i));
					jo.put("pluginName", plugins.get(i));
					jo.put("pluginVer", loader.getCurrentVersion());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				installedPluigns.put(jo);
			}

			String channel = STeamerConfiguration.getInstance().getChannelID();
			JSONObject ext = new JSONObject();
			ext.put("installedPluigns", installedPluigns);
			ext.put("channel", channel);
			ext.put("steaemrVer", 32);
			// True when the app's ApplicationInfo carries the FLAG_DEBUGGABLE bit.
			boolean debuggable = (0 != (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			ext.put("debuggable", debuggable);
			crashContext.put("ext", ext);

			JSONObject crashWrapper = new JSONObject();
			crashWrapper.put("crashInfo", crashInfo);
			crashWrapper.put("crashContext", crashContext);
			return crashWrapper.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes each file and ignores the results; the array must not be null.
	 */
	public void deleteFiles(File[] files) {
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Creates the crash directory under the app's private files if needed; Java reports are
	 * written here.
	 */
	public File getCrashLogDir() {
		File dir = new File(this.context.getFilesDir(), "crash");
		dir.mkdirs();
		return dir;
	}

	/**
	 * 获取jnicrash目录
	 */
	public File getJNICrashLogDir() {
		// Native crash files live here; init passes a path inside it to the native crash setup.
		File dir = new File(this.context.getFilesDir(), "jnicrash");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Matches only names ending in .stacktrace and is used for both directories; listFiles gives
	 * null if the directory can't be read, which the uploader checks.
	 */
	public File[] locateCrashLogFiles(File reportDir) {
		return reportDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		});
	}

	public void saveErrorReportAsFile(Throwable error, Thread thread) {
		FileOutputStream fos = null;
		try {
			// A millisecond-time name lets the uploader sort files newest first by name.
			String crashTimestamp = System.currentTimeMillis() + ".stacktrace";
			File errorRepotFile = new File(getCrashLogDir(), crashTimestamp);
			// The file is opened before the report is built; if nothing gets written, the empty
			// file is skipped at upload by its length check.
			fos = new FileOutputStream(errorRepotFile);
			String crashReport = createCrashInfo(error, thread, null, null);
			fos.write(crashReport.getBytes("utf-8"));
			// Skipped while clipboardEnabled is false, so the report goes only to the file.
			if (this.clipboardEnabled) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(crashReport);
				Toast.makeText(context, "发生崩溃,已复制到粘贴板", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace(System.err);
		// Only a crash equal to the one saved last is skipped, e.g. crashes A, A, B, A save A, B,
		// A.
		String s = MD5Utils.md5(ex == null ? "" : formatStackTrace(ex));
		boolean duplicate = TextUtils.equals(s, prefs.getString("lastest_crash_stack_md5", null));
		if (!duplicate) {
			saveErrorReportAsFile(ex, thread);
			// commit writes synchronously, so the hash is stored before the process is killed
			// below.
			prefs.edit().putString("lastest_crash_stack_md5", s).commit();
		}
		try {
			// Waits three seconds before the process is killed and then exits with status 0.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
