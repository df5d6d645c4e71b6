// Stand-in for the app's PHP backend: a small working server (JDK HttpServer + Gson) answering the api2/*.php calls from seed data kept and changed in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final int PAGE = 10;
    static final String ABC = "آابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";

    // State, public so tests can look at it (and change it).
    public final Map<String, JsonObject> posts = new LinkedHashMap<>(); // seed posts; "like" and "listen" change
    public final List<String> tags = new ArrayList<>();                 // tag names, tag id = index + 1
    public final Map<String, String> experts = new HashMap<>();         // id -> name
    public final Map<String, String> users = new LinkedHashMap<>();     // id -> name
    public final Map<String, Integer> avatars = new HashMap<>();        // user id -> size of the uploaded avatar
    public final List<JsonObject> comments = new ArrayList<>();         // approved: id, post, uid, time, txt
    public final List<JsonObject> pending = new ArrayList<>();          // sent by addcomment, awaiting review
    public final Set<String> likes = new HashSet<>();                   // "postId/userId"
    public final List<JsonObject> questions = new ArrayList<>();        // content, phhone, file, size, code
    public final List<String> regIds = new ArrayList<>();
    public final List<String> log = new ArrayList<>();                  // "name {params}" per request
    public final Map<String, String> offers = new HashMap<>();          // offer code -> sku
    public JsonObject notice;
    public int freeNum;
    public int port;
    int nextId = 1000;
    HttpServer server;
    ExecutorService pool;

    public BackendServer() throws IOException {
        this("stubs/backend-seed.json");
    }

    public BackendServer(String seedPath) throws IOException {
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8)).getAsJsonObject();
        freeNum = s.get("freeNum").getAsInt();
        notice = s.getAsJsonObject("notice");
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("offers").entrySet()) offers.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("experts").entrySet()) experts.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("users").entrySet()) users.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : s.getAsJsonArray("tags")) tags.add(e.getAsString());
        for (JsonElement e : s.getAsJsonArray("posts")) posts.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
        return port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        s.port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("BackendServer on 127.0.0.1:" + s.start());
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
        else form(new String(body, ISO_8859_1), p);
        String out;
        synchronized (this) {
            log.add(name + " " + p);
            out = answer(name, p, files);
        }
        if (out == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            byte[] b = out.getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        }
        x.close();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    // Fields go to p; a file part goes to files, its file name to p under the same key.
    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] data = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (f.find()) {
                files.put(n.group(1), data);
                p.put(n.group(1), new String(f.group(1).getBytes(ISO_8859_1), UTF_8));
            } else {
                p.put(n.group(1), new String(data, UTF_8));
            }
        }
    }

    String answer(String name, Map<String, String> p, Map<String, byte[]> files) {
        String lower = name.toLowerCase();
        if (lower.contains("fcm") || lower.contains("regid")) {
            String r = p.get("regId");
            for (Map.Entry<String, String> e : p.entrySet())
                if (r == null && e.getKey().toLowerCase().matches(".*(reg|token).*")) r = e.getValue();
            if (r != null) regIds.add(r);
            return "1";
        }
        switch (name) {
            case "getposts.php":
                return getPosts(p);
            case "getcomment.php": {
                JsonArray a = new JsonArray();
                for (JsonObject c : page(commentsOf(p.get("postid")), p)) a.add(commentRow(c));
                return a.toString();
            }
            case "m2c4.php":
                return tagList("2".equals(p.get("typesort")));
            case "getpost.php":
                return getPost(p.get("id"), p.get("iduser"));
            case "sendfave2.php": {
                JsonObject o = posts.get(p.get("id"));
                if (o == null) return "ok[0]";
                if ("1".equals(p.get("action"))) {
                    boolean on = likes.add(p.get("id") + "/" + p.get("iduser"));
                    if (!on) likes.remove(p.get("id") + "/" + p.get("iduser"));
                    o.addProperty("like", o.get("like").getAsInt() + (on ? 1 : -1));
                    return "ok[" + o.get("like") + "]";
                }
                o.addProperty("listen", o.get("listen").getAsInt() + 1);
                return "ok[" + o.get("listen") + "]";
            }
            case "addcomment.php": {
                JsonObject c = new JsonObject();
                c.addProperty("id", "" + nextId++);
                c.addProperty("post", p.get("idp"));
                c.addProperty("uid", p.get("iduser"));
                c.addProperty("time", LocalDate.now().toString().replace('-', '/'));
                c.addProperty("txt", p.get("txt"));
                pending.add(c);
                return "+1";
            }
            case "setname.php":
                return user(p.get("id"), p.get("name"), null);
            case "profileupdate.php":
                return user(p.get("idUser"), p.get("name"), files.get("avatar"));
            case "getnumqu.php": {
                JsonObject r = new JsonObject();
                r.addProperty("freenum", freeNum);
                r.addProperty("qunum", posts.size());
                return r.toString();
            }
            case "checkoffers.php": {
                JsonObject r = new JsonObject();
                String sku = offers.get(p.get("offerkey"));
                r.addProperty("status", sku == null ? 404 : 200);
                if (sku != null) r.addProperty("sku", sku);
                return r.toString();
            }
            case "get_first_notification.php":
                return notice == null || notice.get("id").getAsString().equals(p.get("id")) ? "" : notice.toString();
            case "qusendenmail.php": {
                JsonObject q = new JsonObject();
                q.addProperty("content", p.get("content"));
                q.addProperty("phhone", p.get("phhone"));
                q.addProperty("file", p.get("file"));
                q.addProperty("size", files.containsKey("file") ? files.get("file").length : 0);
                q.addProperty("code", "" + (70001 + questions.size()));
                questions.add(q);
                JsonObject r = new JsonObject();
                r.add("code", q.get("code"));
                return r.toString();
            }
            default:
                return null;
        }
    }

    String getPosts(Map<String, String> p) {
        int t = Integer.parseInt(p.getOrDefault("tagid", "1"));
        String mode = p.get("mode");
        String ts = p.getOrDefault("tagstring", "").replace('_', ' ');
        String q = p.getOrDefault("strString", "").toLowerCase();
        JsonObject sim = posts.get(p.get("idsimilar"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : posts.values()) {
            if (mode != null && !mode.isEmpty() && !mode.equals(o.get("mode").getAsString())) continue;
            if (t >= 4 && t <= 6 && !tagsOf(o).contains(ts)) continue;
            if (t == 7 && !(o.get("q").getAsString() + " " + o.get("a").getAsString() + " " + tagsOf(o)).toLowerCase().contains(q)) continue;
            if (t == 8 && (sim == null || o == sim || Collections.disjoint(tagsOf(o), tagsOf(sim)))) continue;
            l.add(o);
        }
        // tagid 1/4/7/8 newest first, 2/5 most liked, 3/6 most listened; ties newest first.
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject o) -> o.get("time").getAsString()).reversed();
        String key = t == 2 || t == 5 ? "like" : t == 3 || t == 6 ? "listen" : null;
        l.sort(key == null ? newest : Comparator.comparing((JsonObject o) -> -o.get(key).getAsInt()).thenComparing(newest));
        JsonArray a = new JsonArray();
        for (JsonObject o : page(l, p)) {
            JsonObject r = new JsonObject();
            r.addProperty("type", "POST");
            r.addProperty("id", o.get("id").getAsString());
            r.addProperty("txt", o.get("q").getAsString());
            r.addProperty("tag", tagText(o));
            r.addProperty("time", o.get("time").getAsString());
            r.addProperty("namep", experts.get(o.get("exp").getAsString()));
            r.addProperty("idp", o.get("exp").getAsString());
            r.addProperty("commentn", "" + commentsOf(o.get("id").getAsString()).size());
            r.addProperty("listenn", o.get("listen").getAsString());
            r.addProperty("liken", o.get("like").getAsString());
            r.addProperty("typeShwo", o.get("show").getAsInt());
            a.add(r);
            // A post with approved comments is followed by its latest one and a spacer row.
            List<JsonObject> cs = commentsOf(o.get("id").getAsString());
            if (!cs.isEmpty()) {
                a.add(commentRow(cs.get(cs.size() - 1)));
                JsonObject sp = new JsonObject();
                sp.addProperty("type", "SPACE");
                a.add(sp);
            }
        }
        return a.toString();
    }

    String getPost(String id, String uid) {
        JsonObject o = posts.get(id);
        if (o == null) return "0";
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("question_text", o.get("q").getAsString());
        r.addProperty("answer_text", o.get("a").getAsString());
        r.addProperty("expertname", experts.get(o.get("exp").getAsString()));
        r.addProperty("idp", o.get("exp").getAsString());
        r.addProperty("time", o.get("time").getAsString());
        r.addProperty("tags", tagText(o));
        r.addProperty("listenn", o.get("listen").getAsString());
        r.addProperty("commentn", "" + commentsOf(id).size());
        r.addProperty("liken", o.get("like").getAsString());
        r.addProperty("name_file1", o.get("file").getAsString());
        r.addProperty("sizeF", o.get("size").getAsString());
        r.addProperty("fave", likes.contains(id + "/" + uid) ? "۱" : "۰");
        r.addProperty("typeghowm", o.get("show").getAsString());
        r.addProperty("freeNum", freeNum);
        for (String k : new String[]{"removeQuBTN", "diActiveComment"})
            if (o.has(k)) r.add(k, o.get(k));
        return r.toString();
    }

    // Creates the user when the id is "a", "0" or unknown.
    String user(String id, String name, byte[] avatar) {
        if (id == null || !users.containsKey(id)) id = "" + nextId++;
        users.put(id, name);
        if (avatar != null) avatars.put(id, avatar.length);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        return r.toString();
    }

    String tagList(boolean byCount) {
        List<String> l = new ArrayList<>(tags);
        Map<String, Integer> n = new HashMap<>();
        for (String t : l) n.put(t, 0);
        for (JsonObject o : posts.values())
            for (JsonElement e : o.getAsJsonArray("tags")) n.merge(e.getAsString(), 1, Integer::sum);
        l.sort(byCount ? Comparator.comparing((String t) -> -n.get(t)).thenComparing(BackendServer::abc) : BackendServer::abc);
        JsonArray a = new JsonArray();
        String letter = null;
        for (String t : l) {
            if (!byCount && !t.substring(0, 1).equals(letter)) {
                JsonObject h = new JsonObject();
                h.addProperty("type", "subtag");
                h.addProperty("data", letter = t.substring(0, 1));
                a.add(h);
            }
            JsonObject r = new JsonObject();
            r.addProperty("type", "tag");
            r.addProperty("data1", t);
            r.addProperty("data2", "" + (tags.indexOf(t) + 1));
            r.addProperty("data3", "" + n.get(t));
            a.add(r);
        }
        return a.toString();
    }

    // Persian alphabetical order.
    static int abc(String a, String b) {
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            int x = ABC.indexOf(a.charAt(i)), y = ABC.indexOf(b.charAt(i));
            int d = (x < 0 ? 1000 + a.charAt(i) : x) - (y < 0 ? 1000 + b.charAt(i) : y);
            if (d != 0) return d;
        }
        return a.length() - b.length();
    }

    static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = Integer.parseInt(p.getOrDefault("page", "0")) * PAGE;
        return l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size()));
    }

    List<JsonObject> commentsOf(String post) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : comments) if (c.get("post").getAsString().equals(post)) l.add(c);
        return l;
    }

    JsonObject commentRow(JsonObject c) {
        JsonObject r = new JsonObject();
        r.addProperty("type", "commentt");
        r.addProperty("id", c.get("id").getAsString());
        r.addProperty("txtcomment", c.get("txt").getAsString());
        r.addProperty("time", c.get("time").getAsString());
        r.addProperty("namep", users.get(c.get("uid").getAsString()));
        r.addProperty("idp", c.get("uid").getAsString());
        return r;
    }

    // Tag names with '_' read as spaces.
    static List<String> tagsOf(JsonObject o) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("tags")) l.add(e.getAsString().replace('_', ' '));
        return l;
    }

    // "#name1 #name2", multi-word names keeping their '_'.
    static String tagText(JsonObject o) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : o.getAsJsonArray("tags")) b.append(b.length() > 0 ? " #" : "#").append(e.getAsString());
        return b.toString();
    }
}
