/*
 * Checks two paths of DownloadManager against a local BookServer that serves the news plugin file.
 * Each test starts the server, points the reader.server system property at it, resets the
 * framework and fetches the file's bytes as the expected content. The resume test writes the first
 * half of the file and a matching progress record before enqueueing. It then checks that the
 * server saw a Range request from the half point and that the finished file equals the whole. The
 * refusal test gives an MD5 that no download can match and checks the failure broadcast, its error
 * code and that the local file is gone.
 */
package com.sohu.android.plugin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sohu.android.plugin.PluginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import bookserver.BookServer;
import bookserver.PluginServer;

/**
 * The framework's downloads: a partial file is continued with a Range request, and a file whose
 * MD5 doesn't match is refused and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private BookServer server;
    private Application app;
    private String url;
    private byte[] content;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        PluginTestSupport.freshFramework();
        app = RuntimeEnvironment.getApplication();
        url = server.getBaseUrl() + PluginTestSupport.NEWS_PLUGIN_FILE;
        // The bytes the server holds for the plugin file, fetched directly; both tests derive
        // their MD5s and the expected file from them.
        content = PluginTestSupport.fetch(url);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Hex MD5 of the data: signum 1 makes BigInteger read the 16 digest bytes as unsigned, and
     * %032x puts back the leading zeros BigInteger drops, so a digest starting with byte 0x0a
     * still gives 32 digits beginning "0a".
     */
    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * Walks every recorded broadcast in send order and overwrites on each match, so the latest one
     * with this action wins; null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void partialFileIsContinuedWithARangeRequest() throws Exception {
        final DownloadManager manager = DownloadManager.getDownloadManager(app);
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(url)
                .setAllowedNetType(DownloadManager.DownloadRequest.NETWORK_MOBILE).setMd5(md5(content));
        // For a 1001-byte file, half is 500: bytes 0 to 499 go to disk, and the expected Range
        // value is bytes=500-.
        int half = content.length / 2;
        File partial = new File(request.setManager(manager).getStorageFilePath());
        partial.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(partial);
        out.write(content, 0, half);
        out.close();
        DownloadManager.DownloadProgressInfo progress = new DownloadManager.DownloadProgressInfo();
        progress.totalSize = content.length;
        progress.downloadedSize = half;
        progress.contentType = "application/octet-stream";
        // Registered under the same path the request stores to, so the manager sees 500 of 1001
        // bytes done and asks only for the rest.
        DownloadManager.setFileDownloadProgress(partial.getPath(), progress);

        final long taskId = manager.enqueue(request);
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                // The wait ends once the manager reports a local URI for the task; because the
                // result is asserted, a download that never ends fails here.
                return manager.getUriForDownloadedFile(taskId) != null;
            }
        }));
        // The expected entry is the file path, a space and the Range value, which shows the
        // download resumed at byte half.
        assertTrue(PluginServer.getRequests().contains(PluginTestSupport.NEWS_PLUGIN_FILE + " bytes=" + half + "-"));
        Uri done = manager.getUriForDownloadedFile(taskId);
        assertArrayEquals(content, Files.readAllBytes(new File(done.getPath()).toPath()));
        assertNotNull(lastBroadcast("com.sohu.plugin.action.DOWNLOAD_SUCCESS"));
    }

    @Test
    public void fileWithWrongMd5IsRefused() throws Exception {
        final DownloadManager manager = DownloadManager.getDownloadManager(app);
        // Arrays.copyOf pads the copy with one zero byte, so this MD5 covers content one byte
        // longer than the served file and cannot match it.
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(url)
                .setAllowedNetType(DownloadManager.DownloadRequest.NETWORK_MOBILE)
                .setMd5(md5(Arrays.copyOf(content, content.length + 1)));
        manager.enqueue(request);
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return lastBroadcast("com.sohu.plugin.action.DOWNLOAD_FAILED") != null;
            }
        }));
        Intent failed = lastBroadcast("com.sohu.plugin.action.DOWNLOAD_FAILED");
        // The error code travels as the string errCode:6, not as a number.
        assertEquals("errCode:6", failed.getStringExtra(DownloadManager.EXTRA_DOWNLOAD_ERR_CODE));
        assertFalse(new File(failed.getStringExtra(DownloadManager.EXTRA_LOCALFILE_URL)).exists());
        assertTrue(lastBroadcast("com.sohu.plugin.action.DOWNLOAD_SUCCESS") == null);
    }
}
