// A stand-in for the app's API server, for the Robolectric tests and the start command only;
// it is not the real service. It serves /v1 JSON, GIFs and an APK from stubs/data/catalogue.csv.
package com.seldarex.meme.standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class StandInServer {
    private static final String HOST = "http://test.example", APK_TYPE = "application/vnd.android.package-archive";
    private static final Set<String> ATYPES = Set.of("1", "2", "3", "4", "5", "9");
    private static final byte[] APK = new byte[64 * 1024];
    static { new Random(20240101L).nextBytes(APK); }

    private final List<String[]> rows = new ArrayList<>(); // uid, tags, width, height, colour
    private final Map<String, byte[]> gifs = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();
    private String latest = System.getProperty("standin.latest", "1.0.3");
    private int force = Integer.getInteger("standin.force", 0);
    private String minimum = System.getProperty("standin.minimum", "1.0.0");
    private String message = System.getProperty("standin.message", "发现新版本，请更新后继续使用。");
    private volatile boolean ranges = true;
    private volatile String lastForm;
    private HttpServer server;
    private ExecutorService pool;

    public StandInServer() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/catalogue.csv"), StandardCharsets.UTF_8))) {
            in.lines().skip(1).filter(l -> !l.isBlank()).forEach(l -> rows.add(l.trim().split(",")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds a free port on 127.0.0.1 and starts serving; returns this. */
    public StandInServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(6, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    public void setLatest(String v) { latest = v; }
    public void setForce(int v) { force = v; }
    public void setMinimum(String v) { minimum = v; }
    public void setMessage(String v) { message = v; }
    /** false: the APK is always sent whole with 200, as by a server without range support. */
    public void setRanges(boolean v) { ranges = v; }

    /** Accepted reports in arrival order, each "uid:atype". */
    public List<String> reports() { return new ArrayList<>(reports); }
    public int shareCount(String uid, int platform) { return shares.getOrDefault(uid + ":" + platform, 0); }
    public byte[] apkBytes() { return APK.clone(); }
    /** The body of the last /v1 request that had one, as sent. */
    public String lastForm() { return lastForm; }
    public List<String> uids() { return uidsMatching(null); }

    /** The uids GET /v1/s?q= lists (over all its pages), in catalogue order. */
    public List<String> uidsMatching(String q) {
        List<String> out = new ArrayList<>();
        for (String[] r : matching(q)) out.add(r[0]);
        return out;
    }

    /** The uids GET /v1/g/{uid} gives as related: the other rows sharing a tag. */
    public List<String> relatedUids(String uid) {
        List<String> out = new ArrayList<>();
        for (String[] o : rows)
            if (!o[0].equals(uid) && !Collections.disjoint(tags(o), tags(row(uid)))) out.add(o[0]);
        return out;
    }

    private List<String[]> matching(String q) {
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) if (tags(r).stream().anyMatch(t -> t.contains(needle))) out.add(r);
        return out;
    }

    private static List<String> tags(String[] r) { return List.of(r[1].toLowerCase(Locale.ROOT).split("\\|")); }

    private String[] row(String uid) {
        for (String[] r : rows) if (r[0].equals(uid)) return r;
        return null;
    }

    /** The GIF served for uid (a solid image of the row's colour and size), or null. */
    public byte[] gif(String uid) {
        String[] r = row(uid);
        return r == null ? null : gifs.computeIfAbsent(uid, u -> {
            BufferedImage img = new BufferedImage(Integer.parseInt(r[2]), Integer.parseInt(r[3]), BufferedImage.TYPE_INT_RGB);
            int[] px = new int[img.getWidth() * img.getHeight()];
            Arrays.fill(px, Integer.parseInt(r[4], 16));
            img.setRGB(0, 0, img.getWidth(), img.getHeight(), px, 0, img.getWidth());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try { ImageIO.write(img, "gif", bos); } catch (IOException e) { throw new UncheckedIOException(e); }
            return bos.toByteArray();
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), ua = ex.getRequestHeaders().getFirst("User-Agent");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && path.startsWith("/v1/")) lastForm = new String(body, StandardCharsets.UTF_8);
            String uid = path.replaceFirst("^/gif/(.*)\\.gif(!gl)?$", "$1");
            Object json = path.startsWith("/v1/") ? api(ex.getRequestMethod(), path.substring(3), ua,
                    params(ex.getRequestURI().getRawQuery()), params(new String(body, StandardCharsets.UTF_8))) : null;
            if (json != null) send(ex, 200, "application/json; charset=utf-8",
                    new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8), null);
            else if (!uid.equals(path) && gif(uid) != null) send(ex, 200, "image/gif", gif(uid), null);
            else if (path.matches("/apk/[^/]+\\.apk")) apk(ex, ex.getRequestHeaders().getFirst("Range"));
            else send(ex, 404, "text/plain", "not found".getBytes(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(), null);
        } finally {
            ex.close();
        }
    }

    private void apk(HttpExchange ex, String range) throws IOException {
        Matcher m = Pattern.compile("bytes=(\\d+)-.*").matcher(range == null ? "" : range.trim());
        if (!ranges || !m.matches()) { send(ex, 200, APK_TYPE, APK, null); return; }
        long from = Long.parseLong(m.group(1));
        if (from >= APK.length) send(ex, 416, "text/plain", new byte[0], "bytes */" + APK.length);
        else send(ex, 206, APK_TYPE, Arrays.copyOfRange(APK, (int) from, APK.length),
                "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
    }

    /** The JSON answer for a /v1 request (path without "/v1"), or null for an HTTP 404. */
    private Object api(String method, String path, String ua, Map<String, String> query, Map<String, String> form) {
        Matcher v = Pattern.compile("meme/Android ([0-9.]+):").matcher(ua == null ? "" : ua);
        if (v.find() && compare(v.group(1), minimum) < 0)
            return answer(1002, "当前版本已停止支持，请更新到最新版本。", Map.of("version", Map.of("android", version())));
        boolean get = method.equals("GET");
        if (get && path.equals("/s")) return search(query.get("q"), query.getOrDefault("offset", "0"));
        if (get && path.equals("/sys/version")) return answer(200, "", Map.of("version", Map.of("android", version())));
        Matcher g = Pattern.compile("/g/([^/]+)(/report|/share)?").matcher(path);
        if (!g.matches() || get != (g.group(2) == null) || !get && !method.equals("POST")) return null;
        String[] r = row(g.group(1));
        if (r == null) return answer(404, "表情不存在", null);
        if (get) {
            List<Object> related = new ArrayList<>();
            for (String uid : relatedUids(r[0])) related.add(item(row(uid)));
            return answer(200, "", Map.of("gif", item(r), "related_gifs", related));
        }
        if (g.group(2).equals("/report")) {
            String atype = form.getOrDefault("atype", "");
            if (!ATYPES.contains(atype)) return answer(400, "举报类型不正确", null);
            reports.add(r[0] + ":" + atype);
            return answer(200, "举报成功", null);
        }
        String platform = form.getOrDefault("platform", "");
        if (!platform.matches("\\d{1,4}")) return answer(400, "分享平台不正确", null);
        shares.merge(r[0] + ":" + Integer.parseInt(platform), 1, Integer::sum);
        return answer(200, "", null);
    }

    private Object search(String q, String offsetText) {
        int offset = offsetText.trim().matches("\\d{1,9}") ? Integer.parseInt(offsetText.trim()) : 0;
        List<String[]> all = matching(q);
        List<Object> items = new ArrayList<>();
        for (String[] r : all.subList(Math.min(offset, all.size()), Math.min(offset + 10, all.size()))) items.add(item(r));
        return answer(200, "", Map.of("gifs", Map.of("offset", offset, "limit", 10, "count", all.size(), "items", items)));
    }

    private static Map<String, Object> item(String[] r) {
        return Map.of("uid", r[0], "width", Integer.parseInt(r[2]), "height", Integer.parseInt(r[3]),
                "uri", HOST + "/gif/" + r[0] + ".gif");
    }

    private Map<String, Object> version() {
        try {
            return Map.of("version", latest, "url", HOST + "/apk/meme-" + latest + ".apk",
                    "description", "表情包 " + latest + "：修复已知问题，图片加载更快。", "message", message,
                    "force", force, "md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK)),
                    "size", APK.length, "releaseDate", "2024-01-01");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> out = new HashMap<>();
        out.put("meta", Map.of("code", code, "error", code == 200 ? "" : "error_" + code, "message", msg));
        if (data != null) out.put("data", data);
        return out;
    }

    /** Compares dotted versions numerically, e.g. "1.0.10" > "1.0.2". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> out = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String range) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (range != null) ex.getResponseHeaders().set("Content-Range", range);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
