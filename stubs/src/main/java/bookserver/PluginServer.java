package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the plugin update server and its download host (an outside service), reached by
 * the plugin framework through the system property reader.server. Each folder of stubs/plugin
 * (or of the system property bookserver.plugin) is one plugin: its AndroidManifest.xml, compiled
 * by aapt, and its deploy_plugin.properties make the plugin file; server.properties says what
 * the update check answers (verCode, verName, netType, minSdkVer). It answers
 * /api/client/sdkupgrade.go for the requested plugins it has, serves the files under /plugins/
 * with Range support, and takes and keeps the framework's crash and statistics posts.
 */
public final class PluginServer {

    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /** Paths of the requests seen since the last register, oldest first, each with its Range if any. */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Path and body (ungzipped when sent so) of each crash or statistics post since the last register. */
    private static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

    private static final class Plugin {
        String name;
        Properties answer;
        File file;
        String md5;
    }

    private PluginServer() {
    }

    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static List<String> getPosts() {
        synchronized (posts) {
            return new ArrayList<String>(posts);
        }
    }

    public static void register(HttpServer server) {
        requests.clear();
        posts.clear();
        buildPlugins(new File(System.getProperty("bookserver.plugin", "stubs/plugin")));
        server.createContext("/api/client/sdkupgrade.go", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                send(exchange, 200, "application/json", updateAnswer(exchange).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/plugins/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                sendPlugin(exchange);
            }
        });
        HttpHandler accept = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                byte[] body = BookServer.readAll(exchange.getRequestBody());
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = BookServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
                }
                posts.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "text/plain", new byte[0]);
            }
        };
        server.createContext("/api/crash/v2/upload.go", accept);
        server.createContext("/img8/wb/tj/s.gif", accept);
    }

    private static void record(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI().getPath() + (range == null ? "" : " " + range));
    }

    // ------------------------------------------------------------------ plugin files

    private static synchronized void buildPlugins(File root) {
        plugins.clear();
        File[] dirs = root.listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File manifest = new File(dir, "AndroidManifest.xml");
            if (!manifest.isFile()) {
                continue;
            }
            try {
                Plugin plugin = new Plugin();
                plugin.name = dir.getName();
                plugin.answer = load(new File(dir, "server.properties"));
                plugin.file = buildFile(dir, plugin.name + "-" + plugin.answer.getProperty("verCode") + ".jar");
                plugin.md5 = md5(plugin.file);
                plugins.put(plugin.name, plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    /** aapt compiles the manifest into a package; the deploy properties are added beside it. */
    private static File buildFile(File dir, String fileName) throws Exception {
        File work = Files.createTempDirectory("plugin-server").toFile();
        work.deleteOnExit();
        File base = new File(work, "base.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(dir, "AndroidManifest.xml").getAbsolutePath(),
                "-I", FRAMEWORK_RES, "-F", base.getAbsolutePath())
                .redirectErrorStream(true).start();
        String log = new String(BookServer.readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + dir + ": " + log);
        }
        File out = new File(work, fileName);
        out.deleteOnExit();
        base.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new java.io.FileOutputStream(out));
        ZipFile apk = new ZipFile(base);
        try {
            for (Enumeration<? extends ZipEntry> en = apk.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = en.nextElement();
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(BookServer.readAll(apk.getInputStream(entry)));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("deploy_plugin.properties"));
            zip.write(Files.readAllBytes(new File(dir, "deploy_plugin.properties").toPath()));
            zip.closeEntry();
        } finally {
            apk.close();
            zip.close();
        }
        return out;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ answers

    /** One entry per requested plugin this server has, e.g. plugins=[{"pluginName":"a","pluginVer":0}]. */
    private static String updateAnswer(HttpExchange exchange) throws UnsupportedEncodingException {
        String requested = BookServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("plugins");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder sb = new StringBuilder("[");
        synchronized (PluginServer.class) {
            for (Plugin plugin : plugins.values()) {
                if (requested == null || !requested.contains("\"" + plugin.name + "\"")) {
                    continue;
                }
                if (sb.length() > 1) {
                    sb.append(',');
                }
                Properties a = plugin.answer;
                sb.append("{\"pluginName\":\"").append(plugin.name).append('"')
                        .append(",\"verCode\":").append(a.getProperty("verCode"))
                        .append(",\"verName\":\"").append(a.getProperty("verName")).append('"')
                        .append(",\"netType\":").append(a.getProperty("netType"))
                        .append(",\"minSdkVer\":").append(a.getProperty("minSdkVer"))
                        .append(",\"url\":\"").append(base).append("/plugins/").append(plugin.file.getName()).append('"')
                        .append(",\"md5\":\"").append(plugin.md5).append('"')
                        .append(",\"fileSize\":").append(plugin.file.length())
                        .append('}');
            }
        }
        return sb.append(']').toString();
    }

    /** "Range: bytes=N-" or "bytes=N-M" gives 206 with that part; a start past the end gives 416. */
    private static void sendPlugin(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/plugins/".length());
        File file = null;
        synchronized (PluginServer.class) {
            for (Plugin plugin : plugins.values()) {
                if (plugin.file.getName().equals(name)) {
                    file = plugin.file;
                }
            }
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "no such plugin".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/octet-stream", data);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", 2);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                ? Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1) : data.length - 1;
        if (start >= data.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(exchange, 206, "application/octet-stream", part);
    }

    // ------------------------------------------------------------------ http

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        BookServer.send(exchange, status, body);
    }
}
