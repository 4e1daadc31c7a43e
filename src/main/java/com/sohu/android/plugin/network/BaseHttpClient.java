/*
 * Runs HTTP requests on a shared pool. GET and STREAM build the URL and hand it to execute, which
 * opens the connection, treats a non-2xx status as HttpCodeException and lets a HttpResponseMapper
 * turn the open connection into a result. At most one callback runs per request, on a pool thread;
 * the exception is a URL that GET can't build, which is reported on the caller's thread with a
 * null URL. FileHttpMapper streams the body to disk with progress reports, and getJSONObject and
 * getJsonArray read a UTF-8 body for mappers that want JSON. The connection is disconnected right
 * after mapping, so a mapper must finish reading inside mapEntity.
 */
package com.sohu.android.plugin.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over HttpURLConnection. Requests run on a background pool; the callbacks are called on
 * that pool's thread.
 */
public class BaseHttpClient {

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones; daemon
     * threads don't keep the process from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "STeamerHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface HttpSuccessCallBack<T> {
        void onResponse(URL url, T response);
    }

    public interface HttpErrorCallBack {
        void onException(URL url, Exception e);
    }

    public interface HttpProgressCallBack {
        void onBegin(URL url, File file, String contentType);

        void onProgress(long total, long completed);
    }

    /**
     * Turns an opened connection into the result handed to the success callback.
     */
    public abstract static class HttpResponseMapper<T> {
        /**
         * Runs before getResponseCode sends the request, so this is where request headers can
         * still be set.
         */
        public void beforeConnect(HttpURLConnection con) {
        }

        public abstract T mapEntity(HttpURLConnection http) throws Exception;
    }

    /**
     * A reply whose status is not 2xx.
     */
    public static class HttpCodeException extends IOException {
        public final int code;

        public HttpCodeException(int code) {
            // For example, code 404 gives the message "errCode:http404".
            super("errCode:http" + code);
            this.code = code;
        }
    }

    public static class OutOfFreeSpaceException extends IOException {
        public OutOfFreeSpaceException(String message) {
            super(message);
        }
    }

    /**
     * Saves the body under dir/host/path. A 206 reply is written from the start of its
     * Content-Range, so a partial file is continued.
     */
    public static class FileHttpMapper extends HttpResponseMapper<File> {
        private final String dir;
        private final HttpProgressCallBack progressCallBack;

        public FileHttpMapper(String dir, HttpProgressCallBack progressCallBack) {
            this.dir = dir;
            this.progressCallBack = progressCallBack;
        }

        /**
         * A file returned here is taken as already downloaded and no request is made.
         */
        public File beforeRequest(URL url) {
            return null;
        }

        public String getFilePath(URL url) {
            return dir + File.separator + url.getHost() + File.separator + url.getPath();
        }

        @Override
        public File mapEntity(HttpURLConnection http) throws Exception {
            File file = new File(getFilePath(http.getURL()));
            File parent = file.getParentFile();
            // The isDirectory check lets an existing directory pass, since mkdirs returns false
            // when there is nothing to create.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can not create " + parent);
            }
            if (progressCallBack != null) {
                progressCallBack.onBegin(http.getURL(), file, http.getContentType());
            }
            long start = 0;
            // Example: "Content-Range: bytes 1000-1999/2000" with Content-Length 1000 gives start
            // 1000 and total 2000.
            if (http.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                String range = http.getHeaderField("Content-Range");
                if (range != null && range.startsWith("bytes ")) {
                    start = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
                }
            }
            long length = http.getContentLength();
            // An unknown length (-1) gives total -1, which turns off the in-between progress
            // reports and the completeness check below.
            long total = length < 0 ? -1 : start + length;
            // Only the bytes still to come are checked against free space, and only when the
            // length is known.
            if (length > 0 && parent != null && parent.getUsableSpace() < length) {
                throw new OutOfFreeSpaceException("no space for " + length + " bytes in " + parent);
            }
            long completed = start;
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            InputStream in = http.getInputStream();
            try {
                // Truncating to start drops bytes left past it by an earlier attempt; a 200 reply
                // has start 0, so the file starts again from empty.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completed += n;
                    // The in-between reports stop before the last chunk; the final report below
                    // always gives completed for both total and completed.
                    if (progressCallBack != null && total > 0 && completed < total) {
                        progressCallBack.onProgress(total, completed);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A body that ends early throws, and the written bytes stay in the file, so a later
            // 206 reply can continue from them.
            if (total > 0 && completed != total) {
                throw new IOException("connection closed at " + completed + " of " + total);
            }
            if (progressCallBack != null) {
                progressCallBack.onProgress(completed, completed);
            }
            return file;
        }
    }

    /**
     * Parameters sent with every GET; callers add their own.
     */
    protected Map<String, String> commonNameValuePairs() {
        return new HashMap<String, String>();
    }

    private static String readBody(HttpURLConnection http) throws IOException {
        InputStream in = http.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public JSONObject getJSONObject(HttpURLConnection http) throws Exception {
        return new JSONObject(readBody(http));
    }

    public JSONArray getJsonArray(HttpURLConnection http) throws Exception {
        return new JSONArray(readBody(http));
    }

    private static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return sb.toString();
    }

    private static <T> void execute(final URL url, final String method, final HttpResponseMapper<T> mapper,
                                    final HttpSuccessCallBack<T> successCallBack, final HttpErrorCallBack errorCallBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection http = null;
                T result;
                try {
                    http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod(method);
                    // Connect and read each time out after 60 seconds; a timeout goes to the error
                    // callback like any other exception.
                    http.setConnectTimeout(60000);
                    http.setReadTimeout(60000);
                    mapper.beforeConnect(http);
                    // getResponseCode sends the request, so beforeConnect must already have set
                    // everything on the connection.
                    int code = http.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new HttpCodeException(code);
                    }
                    result = mapper.mapEntity(http);
                } catch (Exception e) {
                    if (errorCallBack != null) {
                        errorCallBack.onException(url, e);
                    }
                    // Returning here keeps the success callback from running after an error; the
                    // finally block still disconnects.
                    return;
                } finally {
                    if (http != null) {
                        http.disconnect();
                    }
                }
                // The success callback runs outside the try, so an exception it throws is not
                // passed to errorCallBack and instead ends the pool task.
                if (successCallBack != null) {
                    successCallBack.onResponse(url, result);
                }
            }
        });
    }

    public <T> void GET(String url, Map<String, String> params, HttpResponseMapper<T> mapper,
                        HttpSuccessCallBack<T> successCallBack, HttpErrorCallBack errorCallBack) {
        URL requestUrl;
        try {
            // MalformedURLException and UnsupportedEncodingException are both IOExceptions, so
            // either one reaches the error callback here.
            requestUrl = new URL(withQuery(url, params));
        } catch (IOException e) {
            if (errorCallBack != null) {
                errorCallBack.onException(null, e);
            }
            return;
        }
        execute(requestUrl, "GET", mapper, successCallBack, errorCallBack);
    }

    /**
     * Downloads url into the mapper's file. A file the mapper already has is delivered at once.
     */
    public void STREAM(final URL url, String method, final FileHttpMapper mapper,
                       final HttpSuccessCallBack<File> successCallBack, HttpErrorCallBack errorCallBack) {
        // The default beforeRequest returns null, so a FileHttpMapper that doesn't override it
        // always downloads.
        final File cached = mapper.beforeRequest(url);
        if (cached != null) {
            // The cached file is handed over on a pool thread, as a download would be;
            // successCallBack is called here without a null check, so it must not be null.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    successCallBack.onResponse(url, cached);
                }
            });
            return;
        }
        // Unlike GET, the HTTP method is the caller's choice and no query parameters are added.
        execute(url, method, mapper, successCallBack, errorCallBack);
    }
}
