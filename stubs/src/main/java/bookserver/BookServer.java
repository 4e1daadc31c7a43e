/*
 * Stand-in for the app's book server (network.ApiHost hosts 1 to 4: book data, chapter text,
 * covers, ads and statistics), which can't be reached here. It answers every network.ApiService
 * path from its own small set of made-up books under stubs/data, doing the real work: searches
 * match the query, rankings list their books, chapter lists and chapter text come per book.
 *
 * The app finds it through the system property reader.server (its base URL, e.g.
 * http://127.0.0.1:43210): host n of ApiHost is then <base>/host<n>/.
 */
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class BookServer {

    /** A host's reply while it is made to fail: none, an empty JSON reply, or HTTP 500. */
    private static final int REPLY_NORMAL = 0;
    private static final int REPLY_EMPTY = 1;
    private static final int REPLY_ERROR = 2;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final String baseUrl;

    /** Books by id, in the order of books.json. */
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    /** Chapters by book id: each {title, body}. */
    private final Map<String, List<String[]>> chapters = new HashMap<>();
    private final JsonObject rankings;
    private final JsonObject hotWords;
    private final JsonObject ads;

    private final int[] hostReplies = new int[5];
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    private BookServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        loadBooks();
        rankings = readJson("rankings.json").getAsJsonObject();
        hotWords = readJson("hotwords.json").getAsJsonObject();
        ads = readJson("ads.json").getAsJsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int host = 1; host <= 3; host++) {
            final int hostType = host;
            server.createContext("/host" + host + "/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    handleApi(hostType, exchange);
                }
            });
        }
        server.createContext("/host4/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // covers: /host4/cover/<bookId>.png
                String path = exchange.getRequestURI().getPath();
                serveFile(exchange, "covers", path.startsWith("/host4/cover/") ? path.substring("/host4/cover/".length()) : "");
            }
        });
        server.createContext("/ad/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, "ad", exchange.getRequestURI().getPath().substring("/ad/".length()));
            }
        });
        PluginServer.register(server);
        AccountServer.register(server);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 and a free port, with the data under stubs/data. */
    public static BookServer start() throws IOException {
        return start(0);
    }

    /** Starts a server on 127.0.0.1 and the given port (0: a free one). */
    public static BookServer start(int port) throws IOException {
        File dataDir = new File(System.getProperty("bookserver.data", "stubs/data"));
        BookServer bookServer = new BookServer(port, dataDir);
        bookServer.server.start();
        return bookServer;
    }

    /** The value for the system property reader.server, e.g. http://127.0.0.1:43210. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Makes host 1, 2 or 3 answer every request with an empty reply (see emptied) or with HTTP
     * 500, as a server in trouble does; the other hosts keep answering.
     */
    public void failHost(int hostType, boolean emptyReply) {
        hostReplies[hostType] = emptyReply ? REPLY_EMPTY : REPLY_ERROR;
    }

    /**
     * Appends a chapter to a book while the server runs, as an author's update does: the book's
     * chapter list, chapter count, last chapter and chapter text then include it.
     */
    public void addChapter(String bookId, String title, String body) {
        List<String[]> list = chapters.get(bookId);
        list.add(new String[]{title, body});
        JsonObject book = books.get(bookId);
        book.addProperty("chaptersCount", list.size());
        book.addProperty("lastChapter", title);
    }

    /** All hosts answer normally again. */
    public void restoreHosts() {
        Arrays.fill(hostReplies, REPLY_NORMAL);
    }

    /** The statistics the app uploaded (integral/uploadLog), unzipped, oldest first. */
    public List<String> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The last statistics upload, unzipped; null when none came yet. */
    public String getLastUpload() {
        synchronized (uploads) {
            return uploads.isEmpty() ? null : uploads.get(uploads.size() - 1);
        }
    }

    /** Runs the server until the process ends: {@code java bookserver.BookServer [port]}. */
    public static void main(String[] args) throws IOException {
        BookServer bookServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Book server running at " + bookServer.getBaseUrl());
        System.out.println("Start the app with -Dreader.server=" + bookServer.getBaseUrl());
    }

    // ------------------------------------------------------------------ data

    private void loadBooks() throws IOException {
        for (JsonElement element : readJson("books.json").getAsJsonArray()) {
            JsonObject book = element.getAsJsonObject();
            String id = book.get("_id").getAsString();
            List<String[]> list = new CopyOnWriteArrayList<>(readChapters(new File(new File(dataDir, "chapters"), id + ".txt")));
            books.put(id, book);
            chapters.put(id, list);
            book.addProperty("cover", "/cover/" + id + ".png");
            book.addProperty("chaptersCount", list.size());
            book.addProperty("lastChapter", list.get(list.size() - 1)[0]);
            int words = 0;
            for (String[] chapter : list) {
                words += chapter[1].length();
            }
            book.addProperty("wordCount", words);
        }
    }

    /** A chapter file: each chapter starts with a line "# title", its body follows. */
    private static List<String[]> readChapters(File file) throws IOException {
        List<String[]> list = new ArrayList<>();
        String title = null;
        StringBuilder body = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("# ")) {
                if (title != null) {
                    list.add(new String[]{title, body.toString().trim()});
                }
                title = line.substring(2).trim();
                body.setLength(0);
            } else if (title != null && !line.trim().isEmpty()) {
                body.append("\u3000\u3000").append(line.trim()).append('\n');
            }
        }
        if (title != null) {
            list.add(new String[]{title, body.toString().trim()});
        }
        return list;
    }

    private JsonElement readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    /** The link the chapter list gives for a chapter (the app turns its & into @ for chapter/content). */
    private static String chapterLink(String bookId, int index) {
        return "http://book.local/read?book=" + bookId + "&chapter=" + (index + 1);
    }

    // ------------------------------------------------------------------ API

    private void handleApi(int hostType, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(("/host" + hostType + "/").length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (hostReplies[hostType] == REPLY_ERROR) {
                sendJson(exchange, 500, "{\"ok\":false}");
                return;
            }
            JsonElement reply = route(path, query, exchange);
            if (reply != null && hostReplies[hostType] == REPLY_EMPTY) {
                reply = emptied(reply);
            }
            if (reply == null) {
                sendJson(exchange, 404, "{\"ok\":false,\"msg\":\"not found\"}");
            } else {
                sendJson(exchange, 200, reply.toString());
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, "{\"ok\":false}");
        }
    }

    /** The reply for one API path, or null when what it asks for isn't there. */
    private JsonElement route(String path, Map<String, String> query, HttpExchange exchange) throws IOException {
        String[] parts = path.split("/");
        if (path.equals("v3/ranking/gender")) {
            return genderRankings();
        } else if (parts.length == 2 && parts[0].equals("ranking")) {
            return ranking(parts[1]);
        } else if (path.equals("book/by-tags")) {
            return page(byTag(query.get("tags")), query);
        } else if (path.equals("book/accurate-search")) {
            return page(byAuthor(query.get("author")), query);
        } else if (path.equals("book/fuzzy-search")) {
            return page(byTitleOrAuthor(query.get("query")), query);
        } else if (path.equals("book/search-hotwords")) {
            return hotWords;
        } else if (path.equals("book/auto-complete")) {
            return autoComplete(query.get("query"));
        } else if (parts.length == 3 && parts[0].equals("book") && parts[2].equals("recommend")) {
            return recommend(parts[1]);
        } else if (parts.length == 2 && parts[0].equals("book")) {
            return books.containsKey(parts[1]) ? detail(books.get(parts[1])) : null;
        } else if (path.equals("book") && "updated".equals(query.get("view"))) {
            return updated(query.get("id"));
        } else if (parts.length == 2 && parts[0].equals("mix-atoc")) {
            return mixToc(parts[1]);
        } else if (path.equals("chapter/content")) {
            String link = query.get("link");
            return link == null ? null : chapter(link.replace('@', '&'));
        } else if (path.startsWith("chapter/")) {
            return chapter(path.substring("chapter/".length()));
        } else if (path.equals("integral/check")) {
            return withBase(ads.get("check"));
        } else if (path.equals("reader/checkADTask")) {
            return withBase(ads.get("adTask"));
        } else if (path.equals("reader/popUpStrategy")) {
            return withBase(ads.get("popUpStrategy"));
        } else if (path.equals("integral/uploadLog") && "POST".equals(exchange.getRequestMethod())) {
            return upload(exchange);
        }
        return null;
    }

    private JsonObject genderRankings() {
        JsonObject reply = new JsonObject();
        for (String gender : new String[]{"male", "female"}) {
            JsonArray list = new JsonArray();
            for (JsonElement element : rankings.getAsJsonArray(gender)) {
                JsonObject rank = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("_id", rank.get("_id"));
                item.add("title", rank.get("title"));
                item.addProperty("cover", "/cover/" + rank.getAsJsonArray("books").get(0).getAsString() + ".png");
                list.add(item);
            }
            reply.add(gender, list);
        }
        reply.addProperty("ok", true);
        return reply;
    }

    private JsonObject ranking(String rankId) {
        for (String gender : new String[]{"male", "female"}) {
            for (JsonElement element : rankings.getAsJsonArray(gender)) {
                JsonObject rank = element.getAsJsonObject();
                if (!rank.get("_id").getAsString().equals(rankId)) {
                    continue;
                }
                JsonObject ranking = new JsonObject();
                ranking.add("_id", rank.get("_id"));
                ranking.add("title", rank.get("title"));
                ranking.addProperty("gender", gender);
                JsonArray list = new JsonArray();
                for (JsonElement id : rank.getAsJsonArray("books")) {
                    list.add(summary(books.get(id.getAsString())));
                }
                ranking.addProperty("total", list.size());
                ranking.add("books", list);
                JsonObject reply = new JsonObject();
                reply.add("ranking", ranking);
                reply.addProperty("ok", true);
                return reply;
            }
        }
        return null;
    }

    private List<JsonObject> byTag(String tag) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books.values()) {
            for (JsonElement t : book.getAsJsonArray("tags")) {
                if (t.getAsString().equals(tag)) {
                    found.add(book);
                    break;
                }
            }
        }
        return found;
    }

    private List<JsonObject> byAuthor(String author) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (book.get("author").getAsString().equals(author)) {
                found.add(book);
            }
        }
        return found;
    }

    private List<JsonObject> byTitleOrAuthor(String text) {
        List<JsonObject> found = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return found;
        }
        for (JsonObject book : books.values()) {
            if (book.get("title").getAsString().contains(text) || book.get("author").getAsString().contains(text)) {
                found.add(book);
            }
        }
        return found;
    }

    /** The books[start, start + limit) of a result, as {books, total, ok}. */
    private JsonObject page(List<JsonObject> found, Map<String, String> query) {
        int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < found.size() && i < start + limit; i++) {
            list.add(summary(found.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", found.size());
        reply.add("books", list);
        reply.addProperty("ok", true);
        return reply;
    }

    private JsonObject autoComplete(String prefix) {
        JsonArray keywords = new JsonArray();
        if (prefix != null && !prefix.isEmpty()) {
            for (JsonObject book : books.values()) {
                if (book.get("title").getAsString().startsWith(prefix)) {
                    keywords.add(book.get("title").getAsString());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("keywords", keywords);
        reply.addProperty("ok", true);
        return reply;
    }

    /** Books of the same category as the given one, itself left out. */
    private JsonObject recommend(String bookId) {
        JsonObject book = books.get(bookId);
        if (book == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonObject other : books.values()) {
            if (other != book && other.get("majorCate").equals(book.get("majorCate"))) {
                list.add(summary(other));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("books", list);
        reply.addProperty("ok", true);
        return reply;
    }

    private JsonArray updated(String ids) {
        JsonArray reply = new JsonArray();
        if (ids == null) {
            return reply;
        }
        for (String id : ids.split(",")) {
            JsonObject book = books.get(id.trim());
            if (book != null) {
                JsonObject item = new JsonObject();
                item.add("_id", book.get("_id"));
                item.add("chaptersCount", book.get("chaptersCount"));
                item.add("lastChapter", book.get("lastChapter"));
                item.add("updated", book.get("updated"));
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonObject mixToc(String bookId) {
        List<String[]> list = chapters.get(bookId);
        if (list == null) {
            return null;
        }
        JsonArray items = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("title", list.get(i)[0]);
            item.addProperty("link", chapterLink(bookId, i));
            items.add(item);
        }
        JsonObject mixToc = new JsonObject();
        mixToc.addProperty("_id", "toc-" + bookId);
        mixToc.addProperty("book", bookId);
        mixToc.add("updated", books.get(bookId).get("updated"));
        mixToc.add("chapters", items);
        JsonObject reply = new JsonObject();
        reply.add("mixToc", mixToc);
        reply.addProperty("ok", true);
        return reply;
    }

    /** The text of the chapter a link names. */
    private JsonObject chapter(String link) {
        for (Map.Entry<String, List<String[]>> entry : chapters.entrySet()) {
            List<String[]> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (chapterLink(entry.getKey(), i).equals(link)) {
                    JsonObject chapter = new JsonObject();
                    chapter.addProperty("title", list.get(i)[0]);
                    chapter.addProperty("body", list.get(i)[1]);
                    JsonObject reply = new JsonObject();
                    reply.add("chapter", chapter);
                    reply.addProperty("ok", true);
                    return reply;
                }
            }
        }
        return null;
    }

    private JsonObject upload(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        uploads.add(new String(readAll(in), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", true);
        return reply;
    }

    /** The fields of a book that lists show. */
    private static JsonObject summary(JsonObject book) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"_id", "title", "author", "cover", "shortIntro", "majorCate", "minorCate",
                "cat", "site", "latelyFollower", "retentionRatio", "lastChapter", "wordCount", "contentType"}) {
            item.add(key, book.get(key));
        }
        item.addProperty("banned", 0);
        return item;
    }

    /** The detail page of a book: all of it. */
    private static JsonObject detail(JsonObject book) {
        JsonObject item = book.deepCopy();
        item.addProperty("ok", true);
        return item;
    }

    /**
     * The reply a server with nothing to give sends in place of the given one: lists empty,
     * objects null, other values left out, "ok" false.
     */
    private static JsonElement emptied(JsonElement reply) {
        if (reply.isJsonArray()) {
            return new JsonArray();
        }
        JsonObject empty = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : reply.getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonArray()) {
                empty.add(entry.getKey(), new JsonArray());
            } else if (entry.getValue().isJsonObject()) {
                empty.add(entry.getKey(), JsonNull.INSTANCE);
            }
        }
        empty.addProperty("ok", false);
        return empty;
    }

    /** A copy of an ad reply with {base} replaced by this server's base URL. */
    private JsonElement withBase(JsonElement element) {
        return JsonParser.parseString(element.toString().replace("{base}", baseUrl));
    }

    // ------------------------------------------------------------------ HTTP

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String dir, String name) throws IOException {
        File file = new File(new File(dataDir, dir), name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            sendJson(exchange, 404, "{\"ok\":false}");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
