/*
 * Stand-in for the app's unreachable servers: the media connector (AR catalogs and content
 * packages), the content repository (contents), the analytics log, the web pages and the file
 * hosting. Used by the tests (started in-process with start(port)) and for runs on this machine:
 *
 *   java stubs/server/java/standin/StandInServer.java [port]      (from the repo root, default 8642)
 *
 * Every answer is computed from the request and the data dir (system property "standin.data",
 * default stubs/server/data): settings.properties (credentials), mc.json (catalogs, packages),
 * contents.json (contents), web/ (pages), files/ (static files), worlds/<name>/ (zipped on request).
 * In data files "${BASE}" stands for the server's base URL and "${KEY}" (in the *defaults
 * templates) for the key of the item; file sizes are measured from what the server serves.
 * JDK only (com.sun.net.httpserver), Java 8 language level, no other source files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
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
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Requests go from handle through route to one handler chosen by the first path segment ("mc",
 * "cr", "log", "web", anything else as files or worlds), and each handler returns a Reply that
 * handle writes out. The JSON services reread their data file on every request: readJson replaces
 * ${BASE}, expandAll merges each item onto its defaults and fills in its file entries through
 * completeFile, which calls staticFile to measure sizes, and publicView strips underscore fields
 * before data wraps the result. Settings are loaded once in the constructor and only read
 * afterwards; loggedLines is the only state the handler threads write, under the list's own lock.
 */
public class StandInServer {

    /**
     * Replaced by baseUrl in substitute, which runs on data files, web pages and text entries of
     * world zips.
     */
    private static final String BASE = "${BASE}";
    /**
     * Replaced textually per item in expandAll, on the serialized defaults only, so it never
     * changes the item's own fields.
     */
    private static final String KEY = "${KEY}";
    /** Fixed entry time (2020-01-01) so a world zip is byte-identical on every request. */
    private static final long ZIP_ENTRY_TIME = 1577836800000L;

    /**
     * In each expanded item the fields listed here come first in this order and all other fields
     * follow in merge order, e.g. {meta, key, extra} becomes {key, meta, extra}.
     */
    private static final List<String> CATALOG_ORDER = Arrays.asList(
            "key", "version", "title", "description", "cover", "files_version", "files", "meta");
    private static final List<String> PACKAGE_ORDER = Arrays.asList(
            "key", "version", "title", "description", "cover", "binary", "techtype", "files_version", "files", "meta");
    private static final List<String> CONTENT_ORDER = Arrays.asList(
            "key", "customer_key", "title", "description", "type", "preview", "files_version", "files", "meta",
            "storables", "isBookmarkable", "version");
    /**
     * Only world zip entries with one of these extensions (compared lower-cased) get ${BASE}
     * replaced; all others are stored byte for byte.
     */
    private static final List<String> TEXT_TYPES = Arrays.asList("html", "htm", "js", "css", "json", "txt");

    /**
     * Keyed by lower-case file extension; mime falls back to application/octet-stream for
     * extensions not listed here.
     */
    private static final Map<String, String> MIME = new HashMap<String, String>();
    static {
        MIME.put("html", "text/html; charset=utf-8");
        MIME.put("json", "application/json; charset=utf-8");
        MIME.put("png", "image/png");
        MIME.put("jpg", "image/jpeg");
        MIME.put("pdf", "application/pdf");
        MIME.put("wav", "audio/wav");
        MIME.put("mp4", "video/mp4");
        MIME.put("zip", "application/zip");
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final String baseUrl;
    private final Properties settings = new Properties();
    /**
     * Written by handler threads in log and copied by getLoggedLines; both lock on the list
     * itself.
     */
    private final List<String> loggedLines = new ArrayList<String>();

    /** One HTTP answer. */
    private static final class Reply {
        final int status;
        /**
         * Null means handle sends no Content-Type header.
         */
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Settings are loaded before the server starts, so no request can see them empty; a missing
     * settings.properties makes construction throw and no server is started.
     */
    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "settings.properties")),
                StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        // Bound to the loopback address only; a backlog of 0 asks HttpServer for the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Up to 16 requests are handled at once; the threads are daemons, so they alone do not
        // keep the JVM running.
        executor = Executors.newFixedThreadPool(16, runnable -> {
            Thread t = new Thread(runnable, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0 = any free port); data dir from system property "standin.data". */
    public static StandInServer start(int port) throws IOException {
        // A relative default, resolved against the working directory, which is why the command
        // line must run from the repo root.
        return new StandInServer(port, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for open exchanges; shutdownNow then
        // interrupts handler threads still running.
        server.stop(0);
        executor.shutdownNow();
    }

    /** For example "http://127.0.0.1:8642", without a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** A copy of the analytics lines received so far: "packageName decodedPath rawQuery". */
    public List<String> getLoggedLines() {
        // The copy is taken under the lock so callers can iterate it while handler threads keep
        // appending.
        synchronized (loggedLines) {
            return new ArrayList<String>(loggedLines);
        }
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric port argument throws NumberFormatException before any server is created.
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Stand-in server running at " + s.getBaseUrl());
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        // Every request gets exactly one reply: non-GET methods get 405 and any exception from
        // routing or reading data gets 500 with the exception text, both as JSON error bodies.
        Reply reply;
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                reply = error(405, "only GET");
            } else {
                reply = route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        try {
            if (reply.type != null) {
                ex.getResponseHeaders().set("Content-Type", reply.type);
            }
            // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of
            // unknown length, so empty replies must pass -1.
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            // Closed in finally so the exchange is released even when writing the body fails.
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        // The raw path is split before decoding, so an encoded slash stays inside its segment:
        // "/files/a%2Fb" gives ["files", "a/b"].
        List<String> seg = segments(ex.getRequestURI().getRawPath());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // An empty path gives "" and falls through to staticFile, which answers 404 "unknown
        // path".
        String first = seg.isEmpty() ? "" : seg.get(0);
        switch (first) {
            case "mc":
                return mediaConnector(seg, auth);
            case "cr":
                return contentRepository(seg, query, auth);
            case "log":
                return log(seg, query, ex.getRequestURI().getRawQuery());
            case "web":
                return webPage(seg);
            default:
                return staticFile(seg);
        }
    }

    /** /mc/{customer}/accounts/{account}/catalogs, /catalogs/{key}, /catalogs/{key}/contentpackages, /contentpackages/{key} */
    private Reply mediaConnector(List<String> seg, String auth) throws IOException {
        // The whole Authorization header must equal the configured key; no scheme prefix is
        // stripped.
        if (!settings.getProperty("ar.apiKey").equals(auth)) {
            return error(401, "wrong or missing API key");
        }
        int n = seg.size();
        // The n < 4 check comes first so that get(1) and get(3) below cannot run past the list.
        if (n < 4 || !seg.get(1).equals(settings.getProperty("ar.customer"))) {
            return error(404, "unknown customer or path");
        }
        // Read and expanded on every request, so edits to mc.json show up without a restart.
        Map<String, Object> mc = readJson("mc.json");
        List<Object> catalogs = expandAll(mc, "catalogs", "catalogDefaults", CATALOG_ORDER, false);
        List<Object> packages = expandAll(mc, "packages", "packageDefaults", PACKAGE_ORDER, false);
        String kind = seg.get(2);
        if (n == 5 && kind.equals("accounts") && seg.get(4).equals("catalogs")) {
            if (!seg.get(3).equals(settings.getProperty("ar.account"))) {
                return error(404, "unknown account");
            }
            return data(publicView(catalogs));
        }
        // Matches /catalogs/{key} (n == 4) and /catalogs/{key}/contentpackages (n == 5).
        if (kind.equals("catalogs") && (n == 4 || (n == 5 && seg.get(4).equals("contentpackages")))) {
            Map<String, Object> catalog = find(catalogs, seg.get(3));
            if (catalog == null) {
                return error(404, "unknown catalog");
            }
            if (n == 4) {
                return data(publicView(catalog));
            }
            List<Object> result = new ArrayList<Object>();
            // Packages come in the order of the catalog's internal "_packages" list; keys with no
            // matching package are skipped without an error.
            for (Object key : list(catalog.get("_packages"))) {
                Map<String, Object> pkg = find(packages, (String) key);
                if (pkg != null) {
                    result.add(pkg);
                }
            }
            // publicView removes "_packages" and any other underscore field from each package.
            return data(publicView(result));
        }
        if (n == 4 && kind.equals("contentpackages")) {
            Map<String, Object> pkg = find(packages, seg.get(3));
            return pkg == null ? error(404, "unknown content package") : data(publicView(pkg));
        }
        return error(404, "unknown path");
    }

    /** /cr/{customer}/contents?keys=k1,k2 and /cr/{customer}/contents/{key} */
    private Reply contentRepository(List<String> seg, Map<String, String> query, String auth) throws IOException {
        if (!settings.getProperty("cr.apiKey").equals(auth)) {
            return error(401, "wrong or missing API key");
        }
        int n = seg.size();
        // Only /cr/{customer}/contents (n == 3) and /cr/{customer}/contents/{key} (n == 4) pass.
        if (n < 3 || n > 4 || !seg.get(1).equals(settings.getProperty("cr.customer")) || !seg.get(2).equals("contents")) {
            return error(404, "unknown customer or path");
        }
        // Contents, unlike catalogs and packages, get every meta value turned into a string.
        List<Object> contents = expandAll(readJson("contents.json"), "contents", "defaults", CONTENT_ORDER, true);
        List<Object> result = new ArrayList<Object>();
        if (n == 4) {
            Map<String, Object> content = find(contents, seg.get(3));
            if (content == null) {
                return error(404, "unknown content");
            }
            result.add(content);
        } else {
            // A missing keys parameter gives an empty list rather than an error; keys are trimmed,
            // and a repeated key returns its item again, e.g. "a, b,a" gives a, b, a.
            String keys = query.get("keys");
            for (String key : keys == null ? new String[0] : keys.split(",")) {
                Map<String, Object> content = find(contents, key.trim());
                if (content != null) {
                    result.add(content);
                }
            }
        }
        return data(publicView(result));
    }

    /** /log/{packageName}?r=..&p=..&a2musersettings=.. : records the line, answers 200 with no body. */
    private Reply log(List<String> seg, Map<String, String> query, String rawQuery) {
        if (seg.size() != 2) {
            return error(404, "unknown path");
        }
        // Package name, the decoded "p" value (the text "null" when absent) and the undecoded
        // query, separated by spaces.
        String line = seg.get(1) + " " + query.get("p") + " " + rawQuery;
        synchronized (loggedLines) {
            loggedLines.add(line);
        }
        System.out.println("[analytics] " + line);
        // An empty body makes handle send length -1 and, with a null type, no Content-Type.
        return new Reply(200, null, new byte[0]);
    }

    /** /web/{customer}/{page}.html from data/web/ with ${BASE} replaced. */
    private Reply webPage(List<String> seg) throws IOException {
        // The name must be lower-case letters plus ".html", so a segment such as "../x.html" or
        // "A.html" is refused before any file is touched.
        if (seg.size() != 3 || !seg.get(1).equals(settings.getProperty("cr.customer"))
                || !seg.get(2).matches("[a-z]+\\.html")) {
            return error(404, "unknown page");
        }
        File page = new File(new File(dataDir, "web"), seg.get(2));
        if (!page.isFile()) {
            return error(404, "unknown page");
        }
        return new Reply(200, MIME.get("html"), substitute(Files.readAllBytes(page.toPath())));
    }

    /** /files/<path> (bytes as stored) and /worlds/<name>.zip (built from data/worlds/<name>/). */
    private Reply staticFile(List<String> seg) throws IOException {
        if (seg.size() >= 2 && seg.get(0).equals("files")) {
            File root = new File(dataDir, "files").getCanonicalFile();
            // Both paths are made canonical so ".." segments are resolved before the containment
            // check below.
            File file = new File(root, String.join("/", seg.subList(1, seg.size()))).getCanonicalFile();
            // The separator is appended so that root itself and a sibling such as "files2/x" do
            // not pass the prefix test, e.g. /files/../settings.properties resolves outside root
            // and gets 404.
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                return error(404, "unknown file");
            }
            return new Reply(200, mime(file.getName()), Files.readAllBytes(file.toPath()));
        }
        if (seg.size() == 2 && seg.get(0).equals("worlds") && seg.get(1).matches("[A-Za-z0-9_.-]+\\.zip")) {
            // Strips the ".zip" suffix, e.g. "demo.zip" gives "demo".
            String name = seg.get(1).substring(0, seg.get(1).length() - 4);
            File dir = new File(new File(dataDir, "worlds"), name);
            // The pattern admits dots, so "..zip" would give name "." and zip the whole worlds
            // folder; names starting with a dot are refused for that reason.
            if (name.startsWith(".") || !dir.isDirectory()) {
                return error(404, "unknown world");
            }
            return new Reply(200, MIME.get("zip"), zip(dir));
        }
        return error(404, "unknown path");
    }

    // ---------------------------------------------------------------- data

    private Map<String, Object> readJson(String name) throws IOException {
        // Substitution runs on the raw text before parsing, so ${BASE} may appear in any string,
        // including file URLs that completeFile later measures.
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return map(Json.parse(new String(substitute(bytes), StandardCharsets.UTF_8)));
    }

    /**
     * Items of data[itemsName], each merged onto data[defaultsName] (with ${KEY} = item key):
     * the item's fields win, "meta" maps are merged, the item's "files" come first. Files get
     * name, real size and version; with stringMeta every meta value becomes a string.
     */
    private List<Object> expandAll(Map<String, Object> data, String itemsName, String defaultsName,
                                   List<String> order, boolean stringMeta) throws IOException {
        // Defaults are kept as text and reparsed for each item, which gives every item its own
        // deep copy and lets ${KEY} be replaced, e.g. "${BASE}/files/${KEY}.png" with key "x"
        // becomes ".../files/x.png".
        String defaults = Json.write(data.containsKey(defaultsName) ? data.get(defaultsName) : new LinkedHashMap<String, Object>());
        List<Object> result = new ArrayList<Object>();
        for (Object o : list(data.get(itemsName))) {
            Map<String, Object> item = map(o);
            String key = (String) item.get("key");
            Map<String, Object> merged = map(Json.parse(defaults.replace(KEY, key)));
            for (Map.Entry<String, Object> e : item.entrySet()) {
                // Item meta keys overwrite default meta keys; other default meta keys stay.
                if (e.getKey().equals("meta") && merged.get("meta") instanceof Map) {
                    map(merged.get("meta")).putAll(map(e.getValue()));
                } else if (e.getKey().equals("files") && merged.get("files") instanceof List) {
                    List<Object> files = new ArrayList<Object>(list(e.getValue()));
                    for (Object f : list(merged.get("files"))) {
                        if (find(files, (String) map(f).get("key")) == null) {
                            files.add(f);
                        }
                    }
                    merged.put("files", files);
                } else {
                    // Any other field from the item replaces the default value outright.
                    merged.put(e.getKey(), e.getValue());
                }
            }
            // Every file, from the item or the defaults, is rewritten by completeFile into the
            // five-field form.
            if (merged.get("files") instanceof List) {
                List<Object> files = new ArrayList<Object>();
                for (Object f : list(merged.get("files"))) {
                    files.add(completeFile(map(f)));
                }
                merged.put("files", files);
            }
            // Non-string meta values become their JSON text, e.g. 3 gives "3", true gives "true"
            // and a nested map its serialized form.
            if (stringMeta && merged.get("meta") instanceof Map) {
                for (Map.Entry<String, Object> e : map(merged.get("meta")).entrySet()) {
                    if (!(e.getValue() instanceof String)) {
                        e.setValue(Json.write(e.getValue()));
                    }
                }
            }
            // Fields in order come first, then the rest in merge order; fields named in order but
            // absent are not added.
            Map<String, Object> ordered = new LinkedHashMap<String, Object>();
            for (String field : order) {
                if (merged.containsKey(field)) {
                    ordered.put(field, merged.get(field));
                }
            }
            for (Map.Entry<String, Object> e : merged.entrySet()) {
                if (!ordered.containsKey(e.getKey())) {
                    ordered.put(e.getKey(), e.getValue());
                }
            }
            result.add(ordered);
        }
        return result;
    }

    /** {key, url[, name, version]} -> {key, name, url, size, version}; size = bytes this server serves for url. */
    private Map<String, Object> completeFile(Map<String, Object> f) throws IOException {
        String url = (String) f.get("url");
        Object size = f.get("size");
        // The stored size is kept unless the URL is served by this same server with status 200;
        // then the real byte count wins, which for a world means building its zip on every catalog
        // or content request.
        if (url.startsWith(baseUrl + "/")) {
            Reply r = staticFile(segments(url.substring(baseUrl.length())));
            if (r.status == 200) {
                size = r.body.length;
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("key", f.get("key"));
        // Defaults: the name is the URL's last segment ("…/worlds/demo.zip" gives "demo.zip"), a
        // missing size becomes 0, a missing version the string "1".
        out.put("name", f.containsKey("name") ? f.get("name") : url.substring(url.lastIndexOf('/') + 1));
        out.put("url", url);
        out.put("size", size == null ? 0 : size);
        out.put("version", f.containsKey("version") ? f.get("version") : "1");
        return out;
    }

    /** Deterministic zip of a folder: entries sorted, relative to it, fixed times, ${BASE} replaced in text files. */
    private byte[] zip(File dir) throws IOException {
        // Paths are sorted and given a fixed entry time so two requests for the same folder
        // produce identical bytes and identical sizes in completeFile.
        List<String> paths = new ArrayList<String>();
        collect(dir, "", paths);
        Collections.sort(paths);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (String path : paths) {
                // Paths use "/" as built by collect; File accepts them on every platform.
                byte[] content = Files.readAllBytes(new File(dir, path).toPath());
                if (TEXT_TYPES.contains(extension(path))) {
                    content = substitute(content);
                }
                ZipEntry entry = new ZipEntry(path);
                entry.setTime(ZIP_ENTRY_TIME);
                zos.putNextEntry(entry);
                zos.write(content);
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> out) {
        // listFiles returns null for a non-directory or on an I/O error; nothing is added then, so
        // an unreadable folder yields an empty zip.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Recurses depth first, building each entry name relative to the world folder,
                // e.g. "img/a.png".
                collect(child, prefix + child.getName() + "/", out);
            } else {
                out.add(prefix + child.getName());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private byte[] substitute(byte[] bytes) {
        // Decodes as UTF-8, replaces every occurrence, and re-encodes, so non-UTF-8 bytes in a
        // text file do not survive unchanged.
        return new String(bytes, StandardCharsets.UTF_8).replace(BASE, baseUrl).getBytes(StandardCharsets.UTF_8);
    }

    /** Drops internal fields (names starting with "_") from items. */
    private static Object publicView(Object value) {
        // Filters only the top-level keys of each item; nested maps such as meta keep any
        // underscore keys they hold.
        if (value instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : list(value)) {
                out.add(publicView(o));
            }
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map(value).entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /**
     * Returns the first item whose "key" equals the given key; items without a key never match.
     */
    private static Map<String, Object> find(List<Object> items, String key) {
        for (Object o : items) {
            if (key.equals(map(o).get("key"))) {
                return map(o);
            }
        }
        return null;
    }

    /**
     * Successful answers are always wrapped as {"data": value}.
     */
    private static Reply data(Object value) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("data", value);
        return new Reply(200, MIME.get("json"), Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Errors are always wrapped as {"error": message} with the given status.
     */
    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", message);
        return new Reply(status, MIME.get("json"), Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> segments(String rawPath) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                // "+" is escaped first because URLDecoder follows form rules and would turn it
                // into a space; "a+b.png" stays "a+b.png". Empty segments are skipped, so "//mc/"
                // gives ["mc"].
                out.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            }
        }
        return out;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            // The first occurrence of a name wins and a pair without "=" maps to ""; here form
            // rules apply, so "p=a+b&p=c" gives p = "a b".
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!out.containsKey(name)) {
                    out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static String extension(String name) {
        // A name with no dot gives the whole name lower-cased, e.g. "README" gives "readme", which
        // matches no known type.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static String mime(String name) {
        String type = MIME.get(extension(name));
        return type != null ? type : "application/octet-stream";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        // Null becomes an empty, unmodifiable list so absent arrays iterate as nothing; the
        // callers that add copy it first.
        return o == null ? Collections.emptyList() : (List<Object>) o;
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double. */
    private static final class Json {
        private final String s;
        /**
         * Read position in s, shared by all parsing methods and advanced as tokens are consumed.
         */
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /**
         * The whole text must be one value; anything but whitespace after it throws with its
         * position.
         */
        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != text.length()) {
                throw p.fail("trailing text");
            }
            return value;
        }

        /**
         * Dispatches on the first non-space character; the literals are matched as prefixes, so
         * "trueX" yields true and the leftover makes the caller fail.
         */
        private Object value() {
            space();
            if (i >= s.length()) {
                throw fail("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                // next skips whitespace before testing, so "{ }" is an empty object; a trailing
                // comma fails in string(), which expects a quote.
                if (!next('}')) {
                    do {
                        space();
                        String name = string();
                        expect(':');
                        m.put(name, value());
                    } while (next(','));
                    expect('}');
                }
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<Object>();
                if (!next(']')) {
                    do {
                        l.add(value());
                    } while (next(','));
                    expect(']');
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            // Collects any run of number characters; an integer-only run becomes Long ("42" gives
            // 42), anything else Double ("4.2e1" gives 42.0), and a malformed run such as "1-2"
            // throws NumberFormatException from Double.valueOf.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw fail("unexpected character");
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                // A string without a closing quote runs past the end and throws
                // StringIndexOutOfBoundsException instead of a JSON error.
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw fail("expected '" + c + "'");
            }
        }

        /**
         * Returns rather than throws, so callers write "throw fail(...)" and the message carries
         * the current position.
         */
        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException("JSON: " + why + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : map(v).entrySet()) {
                    b.append(sep);
                    // Keys go through the string branch, so they are quoted and escaped like
                    // values.
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : list(v)) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                // Anything not a map, list or string is written with its toString, unquoted, e.g.
                // a Long 3 as 3 and a Double 1.0E10 as 1.0E10.
                b.append(v); // null, Boolean, Long, Integer, Double
            }
        }
    }
}
