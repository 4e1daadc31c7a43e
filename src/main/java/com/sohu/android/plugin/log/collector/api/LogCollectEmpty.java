/*
 * Fallback log collector that uploads each message at once as a gzip-compressed HTTP POST. The
 * upload runs on a cached thread pool, so callers never wait on the network. addLog goes straight
 * to addLogAndPostNow, the code argument is never sent, and initLog and saveLogNow do nothing.
 * Both target URLs are static and are set again by every constructor, and the configuration's
 * HTTPS flag picks one of them on each call.
 */
package com.sohu.android.plugin.log.collector.api;

import com.sohu.android.plugin.STeamerConfiguration;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class LogCollectEmpty implements ILogCollect {

	private static final String LOGURLSTR = "stats.example/img8/wb/tj/s.gif";
	private static URL httpsUrl;
	private static URL httpUrl;

	private Executor executor;

	public LogCollectEmpty() {
		executor = Executors.newCachedThreadPool();

		// The statistics host is the server named by the system property reader.server when set.
		String server = System.getProperty("reader.server");
		// Keeps the path from the first slash onward, so an override server replaces only the host
		// part.
		String logPath = LOGURLSTR.substring(LOGURLSTR.indexOf('/'));
		try {
			// A malformed URL leaves the field as it was, which is null on first construction.
			httpsUrl = new URL(server != null ? server + logPath : "https://" + LOGURLSTR);
		} catch (Exception e) {
		}

		try {
			httpUrl = new URL(server != null ? server + logPath : "http://" + LOGURLSTR);
		} catch (Exception e) {
		}
	}

	@Override
	public void initLog(int interval) {

	}

	@Override
	public void addLog(int code, String message) {

		addLogAndPostNow(code, message);
	}

	@Override
	public void addLogAndPostNow(int code, final String message) {

		boolean isHttps = STeamerConfiguration.getInstance().getHttpsOn();
		final URL url = isHttps ? httpsUrl : httpUrl;

		// 以gzip压缩的方式异步上报日志
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				GZIPOutputStream gos = null;
				try {
					connection = (HttpURLConnection) url.openConnection();

					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.addRequestProperty("Content-Encoding", "gzip");

					connection.connect();

					OutputStream os = connection.getOutputStream();
					gos = new GZIPOutputStream(os);

					gos.write(message.getBytes());
					// Closing the gzip stream writes its trailer before the response is read, and
					// reading the response code makes the request complete.
					gos.close();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The second close and disconnect cover the exception path; closing a gzip
					// stream that is already closed has no effect.
					if (gos != null) {
						try {
							gos.close();
						} catch (Exception e) {
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}

	@Override
	public void saveLogNow() {

	}
}
