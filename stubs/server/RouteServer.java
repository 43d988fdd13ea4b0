// Stand-in for the app's own route server (shared routes, groups, reviews, stars, pay check),
// Qiniu's upload host and AMap's REST reverse geocode: a small HTTP server on loopback that keeps
// what it is sent (routes with their gzip payload, photos, reviews, stars, shares) and answers the
// lists and pages from it. The pay check and the signing endpoints answer unpaid.
// Start: java -cp target/classes:<fastjson jar> server.RouteServer [port], then run the app with
// -Dallmylocations.server=http://127.0.0.1:<port>.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps all state in memory for the life of the process. Each request does its lookups and updates
 * inside a block synchronized on the server, so the maps and lists below are touched by one
 * handler thread at a time even though the executor is a cached pool.
 */
public class RouteServer {
    private final HttpServer http;
    /**
     * This is the HMAC key for upload tokens, filled with fresh random bytes at construction, so
     * tokens issued before a restart no longer verify.
     */
    private final byte[] secret = new byte[20];
    /**
     * Maps the server route id to the JSON the app uploaded, with "srid" added, in insertion
     * order. Summaries and details work on clones of these entries.
     */
    private final Map<Long, JSONObject> routes = new LinkedHashMap<>();
    /**
     * Share records are only appended, and lastShareTime strictly increases, so this list is
     * always sorted by share time; sharedRoutes relies on that order.
     */
    private final List<long[]> shares = new ArrayList<>();          // {group id, route id, share time}
    private final List<JSONObject> reviews = new ArrayList<>();
    /**
     * Maps a route id to the account ids that starred it. Because it is a set, a second star from
     * the same account counts once.
     */
    private final Map<Long, Set<String>> stars = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();      // upload key -> bytes
    /**
     * Route ids start at 1000 and rise by one per new route. num turns a missing id parameter into
     * 0, which never names a route.
     */
    private long nextRouteId = 1000;
    private long lastShareTime;

    public static void main(String[] args) throws IOException {
        // The port comes from the first argument, or 8080 if there is none. A non-numeric argument
        // makes parseInt throw before anything is bound.
        RouteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Route server at " + server.baseUrl());
    }

    /**
     * Binds and starts serving before it returns. Port 0 lets the system pick a free port, which
     * baseUrl then reports.
     */
    public static RouteServer start(int port) throws IOException {
        return new RouteServer(port);
    }

    private RouteServer(int port) throws IOException {
        new SecureRandom().nextBytes(secret);
        // Bound to loopback only, so only this machine can connect. A backlog of 0 takes the
        // system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // Handler threads are daemon threads, so they alone do not keep the JVM running.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, with no grace period for exchanges still in progress.
        http.stop(0);
    }

    /**
     * The query is parsed and the body read outside the lock; only answer, which touches shared
     * state, is synchronized. Any RuntimeException (a bad number, a missing field, a body that is
     * not JSON) becomes an err 1 reply whose msg is the exception message, or "null" when there is
     * none.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        Object answer;
        synchronized (this) {
            try {
                answer = answer(path, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            } catch (RuntimeException e) {
                answer = reply(1, String.valueOf(e.getMessage()), 0);
            }
        }
        // A byte[] answer is a stored photo and is sent raw as JPEG. A null answer means nothing
        // matched and goes out as an empty 404. Anything else is serialized as UTF-8 JSON.
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : answer == null ? new byte[0] : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        ex.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        // A length of -1 tells HttpServer there is no response body, which is what the empty 404
        // needs.
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(String path, Map<String, String> q, byte[] body, String type) {
        // Only the last path segment chooses the endpoint, so any prefix is ignored;
        // "/a/b/checkPay.jsp" gives "checkPay.jsp".
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "regeo": return regeo(q.get("location"));
            case "GetQiniuToken.jsp": return one("tk", token());
            case "uploadRouteToShare.jsp": return uploadRoute(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
            case "shareRouteWithGroup.jsp": return share(num(q.get("gi")), num(q.get("ri")));
            case "getSharedRoutes2.jsp": return sharedRoutes(num(q.get("gi")), num(q.get("st")));
            case "getStarsReviews.jsp": return starsReviews(num(q.get("gi")));
            case "getSharedRouteDetail.jsp": return detail(num(q.get("ri")));
            case "uploadGroupRouteReview.jsp": return addReview(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
            case "getSharedRouteReviews.jsp": return reviewsOf(num(q.get("ri")), num(q.get("mt")));
            case "uploadGroupRouteStar.jsp": return addStar(num(q.get("ri")), q.get("ai"));
            case "checkPay.jsp": return reply(0, "unpaid", 0);  // billing: never paid here
            default:
        }
        // Any other path under /z3/ or /api/ gets a single reply that carries both the err/msg/rno
        // fields and the return_code/return_msg fields.
        if (path.startsWith("/z3/") || path.startsWith("/api/")) {  // prices, signing, cashier: billing
            JSONObject unpaid = reply(1, "payment is not available here", 0);
            unpaid.put("return_code", 0);
            unpaid.put("return_msg", "payment is not available here");
            return unpaid;
        }
        // An upload is a multipart request to the root path. The boundary is whatever follows
        // "boundary=" in Content-Type, so "multipart/form-data; boundary=abc" gives "abc".
        if ("/".equals(path) && type != null && type.startsWith("multipart/form-data")) {
            return upload(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
        }
        // Anything else is a photo fetch: the path without its leading slash is the upload key, so
        // "/7/123" looks up key "7/123". An unknown key gives null, and so a 404.
        return photos.get(path.substring(1));
    }

    // AMap's regeo answer: the province whose capital lies nearest the point (inside China).
    private static final String[] PLACES = ("北京市,北京市,39.90,116.41;天津市,天津市,39.13,117.20;上海市,上海市,31.23,121.47;"
            + "重庆市,重庆市,29.56,106.55;河北省,石家庄市,38.04,114.51;山西省,太原市,37.87,112.55;内蒙古自治区,呼和浩特市,40.84,111.75;"
            + "辽宁省,沈阳市,41.80,123.43;吉林省,长春市,43.82,125.32;黑龙江省,哈尔滨市,45.80,126.53;江苏省,南京市,32.06,118.80;"
            + "浙江省,杭州市,30.27,120.16;安徽省,合肥市,31.82,117.23;福建省,福州市,26.07,119.30;江西省,南昌市,28.68,115.86;"
            + "山东省,济南市,36.65,117.12;河南省,郑州市,34.75,113.63;湖北省,武汉市,30.59,114.31;湖南省,长沙市,28.23,112.94;"
            + "广东省,广州市,23.13,113.26;广西壮族自治区,南宁市,22.82,108.37;海南省,海口市,20.04,110.20;四川省,成都市,30.57,104.07;"
            + "贵州省,贵阳市,26.65,106.63;云南省,昆明市,25.04,102.71;西藏自治区,拉萨市,29.65,91.17;陕西省,西安市,34.34,108.94;"
            + "甘肃省,兰州市,36.06,103.83;青海省,西宁市,36.62,101.78;宁夏回族自治区,银川市,38.49,106.23;"
            + "新疆维吾尔自治区,乌鲁木齐市,43.83,87.62;台湾省,台北市,25.03,121.57;香港特别行政区,香港,22.32,114.17;澳门特别行政区,澳门,22.20,113.55").split(";");

    /**
     * location is "lng,lat". A missing or malformed value throws here, and handle turns that into
     * an err reply.
     */
    private static JSONObject regeo(String location) {
        String[] lngLat = location.split(",");
        double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
        JSONObject address = new JSONObject();
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String place : PLACES) {
            String[] p = place.split(",");
            // Uses the squared difference in degrees with no projection. That is enough to rank
            // the entries, not to measure distance.
            double d = Math.pow(lat - Double.parseDouble(p[2]), 2) + Math.pow(lng - Double.parseDouble(p[3]), 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        // Outside this latitude/longitude box every field is empty, whichever entry was nearest;
        // status stays 1 either way.
        boolean inChina = lat > 18 && lat < 54 && lng > 73 && lng < 135;
        address.put("country", inChina ? "中国" : "");
        address.put("province", inChina ? best[0] : "");
        address.put("city", inChina ? best[1] : "");
        address.put("district", "");
        JSONObject result = new JSONObject();
        result.put("status", 1);
        result.put("regeocode", one("addressComponent", address));
        return result;
    }

    // Qiniu upload token: access key, signature, policy (scope and deadline), as Qiniu lays it out.
    private String token() {
        // The policy JSON is base64url-encoded, and the token is "routeserver:<signature of that
        // encoding>:<encoding>", so upload can verify the token from the token alone.
        JSONObject policy = new JSONObject();
        policy.put("scope", "routes");
        // The deadline is one hour ahead, in epoch seconds, the same unit upload compares against.
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return "routeserver:" + sign(encoded) + ":" + encoded;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject upload(Map<String, byte[]> form) {
        // The token field splits on ':' into name, signature and policy. A missing token part, or
        // a token with fewer than three fields, throws.
        String[] token = new String(form.get("token"), StandardCharsets.UTF_8).split(":");
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8));
        // Re-signing the policy text rejects any token not signed with this process's key, and a
        // deadline in the past is rejected too. A rejection still answers 200, with an "error"
        // field.
        if (!sign(token[2]).equals(token[1]) || policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return one("error", "bad token");
        }
        String key = new String(form.get("key"), StandardCharsets.UTF_8);
        // A repeated key replaces the bytes stored earlier.
        photos.put(key, form.get("file"));
        JSONObject done = one("key", key);
        try {
            done.put("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(form.get("file"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return done;
    }

    private JSONObject uploadRoute(JSONObject route) {
        // A linear scan: when both aid and bgt match a stored route, that route's id is returned
        // and the new body is discarded.
        for (Map.Entry<Long, JSONObject> r : routes.entrySet()) {  // the same route again keeps its id
            if (r.getValue().getString("aid").equals(route.getString("aid")) && r.getValue().getLongValue("bgt") == route.getLongValue("bgt")) {
                return reply(0, String.valueOf(r.getKey()), 1);
            }
        }
        // Post-increment, so the first route gets 1000 and the next 1001.
        long srid = nextRouteId++;
        route.put("srid", srid);
        routes.put(srid, route);
        return reply(0, String.valueOf(srid), 1);
    }

    /**
     * An unknown route gives err 1. Repeating a group/route pair keeps the original share time and
     * returns rno 0; a new share returns rno 1.
     */
    private JSONObject share(long gid, long srid) {
        if (!routes.containsKey(srid)) {
            return reply(1, "No route " + srid, 0);
        }
        for (long[] s : shares) {
            if (s[0] == gid && s[1] == srid) {
                return reply(0, "shared before", 0);
            }
        }
        // Share times strictly increase even when two shares fall in the same millisecond, so
        // "shared after st" never skips or repeats a share.
        lastShareTime = Math.max(System.currentTimeMillis(), lastShareTime + 1);
        shares.add(new long[]{gid, srid, lastShareTime});
        return reply(0, "shared", 1);
    }

    // Routes shared with the group: the newest first on a first load (st 0), else those shared after st, oldest first.
    private JSONObject sharedRoutes(long gid, long st) {
        JSONArray list = new JSONArray();
        for (long[] s : shares) {
            // The comparison is strict, so a client passing the last sht it received gets only
            // later shares.
            if (s[0] == gid && s[2] > st) {
                JSONObject r = summary(s[1]);
                r.put("sgid", gid);
                r.put("sht", s[2]);
                r.put("shr", countShares(s[1]));
                // Because shares is in time order, inserting at the front gives newest first. For
                // shares at 10, 20 and 30, st 0 gives 30,20,10 and st 15 gives 20,30.
                if (st == 0) list.add(0, r); else list.add(r);
            }
        }
        // The list travels as a JSON string inside msg, with rno set to its length.
        return reply(0, list.toJSONString(), list.size());
    }

    private JSONObject summary(long srid) {
        // Works on a clone, so removing the heavy keys leaves the stored route whole.
        JSONObject r = (JSONObject) routes.get(srid).clone();
        r.remove("pts");
        r.remove("mkl");
        r.remove("phl");
        r.put("sta", stars.getOrDefault(srid, new HashSet<>()).size());
        // Counts reviews whose mkt is above -1; a missing mkt reads as 0 and is counted.
        r.put("rvw", reviewsOf(srid, -1).getIntValue("rno"));
        return r;
    }

    private int countShares(long srid) {
        int n = 0;
        for (long[] s : shares) {
            if (s[1] == srid) n++;
        }
        return n;
    }

    /**
     * Uses the same group filter as sharedRoutes, but with no time cut and only the counts per
     * route, in share order.
     */
    private JSONObject starsReviews(long gid) {
        JSONArray list = new JSONArray();
        for (long[] s : shares) {
            if (s[0] == gid) {
                JSONObject r = summary(s[1]);
                JSONObject counts = one("sid", s[1]);
                counts.put("str", r.get("sta"));
                counts.put("rvw", r.get("rvw"));
                counts.put("shr", countShares(s[1]));
                list.add(counts);
            }
        }
        return reply(0, list.toJSONString(), list.size());
    }

    // One route with its points, markers and photos; each photo's path becomes its name under the
    // sharer's folder on the image host (the upload key is "<aid>/<taken time>").
    private JSONObject detail(long srid) {
        JSONObject route = routes.get(srid);
        if (route == null) {
            return reply(1, "No route " + srid, 0);
        }
        // Cloned so that replacing phl and sta below leaves the stored route unchanged.
        route = (JSONObject) route.clone();
        JSONArray shown = new JSONArray();
        JSONArray sent = route.getJSONArray("phl");
        // Keeps only photos whose bytes were uploaded under "<aid>/<takeTime>". A route with no
        // phl gives an empty list.
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject photo = (JSONObject) sent.getJSONObject(i).clone();
            String name = String.valueOf(photo.getLongValue("takeTime"));
            if (photos.containsKey(route.getString("aid") + "/" + name)) {
                photo.put("path", name);
                shown.add(photo);
            }
        }
        route.put("phl", shown);
        route.put("sta", stars.getOrDefault(srid, new HashSet<>()).size());
        return reply(0, route.toJSONString(), 1);
    }

    private JSONObject addReview(JSONObject review) {
        // The review's sid must name a stored route; its mkt is the time that reviewsOf filters
        // on.
        if (!routes.containsKey(review.getLongValue("sid"))) {
            return reply(1, "No route " + review.getLongValue("sid"), 0);
        }
        reviews.add(review);
        // rno is the route's review count after this review is added.
        return reply(0, "ok", reviewsOf(review.getLongValue("sid"), -1).getIntValue("rno"));
    }

    private JSONObject reviewsOf(long srid, long after) {
        JSONArray list = new JSONArray();
        for (JSONObject r : reviews) {
            if (r.getLongValue("sid") == srid && r.getLongValue("mkt") > after) list.add(r);
        }
        return reply(0, list.toJSONString(), list.size());
    }

    private JSONObject addStar(long srid, String aid) {
        if (!routes.containsKey(srid)) {
            return reply(1, "No route " + srid, 0);
        }
        // Adding the same aid again leaves the count unchanged.
        stars.computeIfAbsent(srid, k -> new HashSet<>()).add(aid);
        return reply(0, "ok", stars.get(srid).size());
    }

    /**
     * The common envelope: err is 0 for success and 1 for failure, msg carries text or a
     * JSON-string payload, rno is the record count, and ltm is always 0.
     */
    private static JSONObject reply(int err, String msg, int records) {
        JSONObject r = new JSONObject();
        r.put("err", err);
        r.put("msg", msg);
        r.put("rno", records);
        r.put("ltm", 0);
        return r;
    }

    private static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private static long num(String s) {
        // A missing or empty value gives 0. Non-numeric text throws NumberFormatException, which
        // handle catches.
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name are skipped, and a later duplicate
            // overwrites an earlier one. Values are URL-decoded as UTF-8, so '+' becomes a space.
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // multipart/form-data: each part's name and its bytes.
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so binary file bytes survive the round
        // trip through String.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary.replace("\"", "");
        // The mark is quoted so regex characters in the boundary match literally. The preamble and
        // the closing "--" piece have no header block and are skipped.
        for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
            int head = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (head < 0 || nameAt < 0 || nameAt > head) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            // The value runs from after the blank line up to two chars before the end. A part
            // "...name=\"key\"\r\n\r\nabc\r\n" gives "abc".
            String value = part.substring(head + 4, part.length() - 2);  // drops the CRLF before the next mark
            form.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
