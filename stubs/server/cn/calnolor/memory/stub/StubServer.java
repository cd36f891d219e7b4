/*
 * A stand-in for the app's backend, which cannot be had. It answers every call of unnamed.ApiService
 * at its path (JDK com.sun.net.httpserver, JSON through Gson), keeps its state in memory and takes its
 * fixed data (prizes, VIP plans, products, sign rewards, pages, is_ad) from data.json beside this file.
 * It also serves the placeholder image and the plain HTML pages those data name.
 * Tests: new StubServer(0).start(), then point the app at baseUrl() (system property memory.base_url).
 * By hand: main([port]), port 8080 by default.
 */
package cn.calnolor.memory.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

public class StubServer {
    private static final Gson GSON = new Gson();

    private static class User {
        int coins;
        boolean vip;
        final TreeSet<LocalDate> days = new TreeSet<>();
        final List<String> orders = new ArrayList<>();
    }

    private final JsonObject data;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String[]> codes = new HashMap<>();      // verification key -> {phone, code}
    private final Map<String, String> lastCode = new HashMap<>();     // phone -> last code sent
    private final Map<String, String> tokens = new HashMap<>();       // token -> phone
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, Integer> visits = new HashMap<>();      // product id -> visits
    private int isAd;
    private int adSwitchCode = 200;
    private byte[] png;

    public StubServer(int port) throws IOException {
        // Read from the source tree (the build does not copy it): runs start in the project folder.
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/cn/calnolor/memory/stub/data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        }
        isAd = data.get("is_ad").getAsInt();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // For tests only; no endpoint reaches these.
    public synchronized void setVip(String phone, boolean vip) {
        users.computeIfAbsent(phone, k -> new User()).vip = vip;
    }

    public synchronized void setAdSwitch(int isAd) {
        this.isAd = isAd;
    }

    public synchronized void setAdSwitchCode(int code) {
        this.adSwitchCode = code;
    }

    public synchronized String codeFor(String phone) {
        return lastCode.get(phone);
    }

    public synchronized int visits(String productId) {
        return visits.getOrDefault(productId, 0);
    }

    public synchronized int orders(String phone) {
        User u = users.get(phone);
        return u == null ? 0 : u.orders.size();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Backend stand-in listening at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/static/placeholder.png")) {
                send(ex, 200, "image/png", placeholder());
            } else if (path.startsWith("/pages/")) {
                String html = page(path.substring(1));
                if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> body = answer(ex.getRequestMethod() + " " + path, params(ex),
                        ex.getRequestHeaders().getFirst("token"));
                if (body == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> answer(String call, Map<String, String> p, String token) {
        switch (call) {
            case "POST /api/sendYdun/sendSmg2": return sendCode(p.get("phone"));
            case "POST /api/mem/mlogin": return login(p);
            case "GET /api/product/abshow": return reply(adSwitchCode, "ok", "is_ad", isAd);
            case "POST /api/index/appurl": return appUrls(p.get("pkname"));
            case "POST /api/product/lst": return products(num(p.get("page"), 1), num(p.get("limit"), 10));
            case "GET /api/vip/lst": return reply(0, "ok", "data", data.get("vip_plans"));
            case "GET /api/prize/lst": return reply(0, "ok", "data", withUrls(data.getAsJsonArray("prizes"), "image"));
            case "POST /api/member/adduv": return addVisit(p.get("id"));
            case "POST /api/sign/sign": return withUser(token, this::sign);
            case "GET /api/sign/signMonth": return withUser(token, u -> signMonth(u, p.get("time")));
            case "GET /api/sign/signReward": return withUser(token, this::signRewards);
            case "GET /api/member/info": return withUser(token, u -> reply(0, "ok", "data", info(u)));
            case "POST /api/vip/buy": return withUser(token, u -> buy(u, num(p.get("id"), 0)));
            case "POST /api/prize/winPrize": return withUser(token, u -> winPrize(u, num(p.get("id"), 0)));
            default: return null;
        }
    }

    private Map<String, Object> withUser(String token, Function<User, Map<String, Object>> call) {
        if (token == null || token.isEmpty()) return status(reply(401, "请先登录"), 401);
        String phone = tokens.get(token);
        if (phone == null) return status(reply(303, "登录已失效，请重新登录"), 303);
        return call.apply(users.computeIfAbsent(phone, k -> new User()));
    }

    private Map<String, Object> sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return reply(400, "请输入正确的手机号");
        String key = UUID.randomUUID().toString();
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(key, new String[]{phone, code});
        lastCode.put(phone, code);
        return reply(200, "您的验证码是 " + code, "data", key);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String[] sent = codes.get(p.get("verification_key"));
        if (sent == null || !sent[0].equals(p.get("phone")) || !sent[1].equals(p.get("code"))) {
            return reply(400, "验证码错误");
        }
        codes.remove(p.get("verification_key"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, sent[0]);
        users.computeIfAbsent(sent[0], k -> new User());
        return reply(200, "登录成功", "token", token);
    }

    private Map<String, Object> appUrls(String pkname) {
        if (pkname == null || pkname.isEmpty()) return reply(400, "缺少包名");
        Map<String, Object> urls = new LinkedHashMap<>();
        for (String name : data.getAsJsonObject("pages").keySet()) urls.put(name, baseUrl() + "pages/" + name + ".html");
        return reply(200, "ok", "data", urls);
    }

    private Map<String, Object> products(int page, int limit) {
        List<JsonElement> all = withUrls(data.getAsJsonArray("products"), "icon", "link");
        int from = Math.min(all.size(), Math.max(0, (page - 1) * limit));
        return reply(200, "ok", "data", all.subList(from, Math.min(all.size(), from + Math.max(0, limit))));
    }

    private Map<String, Object> addVisit(String id) {
        if (id == null || id.isEmpty()) return reply(400, "缺少产品");
        visits.merge(id, 1, Integer::sum);
        return reply(200, "ok");
    }

    private Map<String, Object> sign(User u) {
        LocalDate today = LocalDate.now();
        if (u.days.contains(today)) return reply(400, "今天已签到");
        u.days.add(today);
        int gained = data.get("sign_coins").getAsInt();
        int streak = streak(u);
        for (JsonElement r : data.getAsJsonArray("sign_rewards")) {
            if (r.getAsJsonObject().get("days").getAsInt() == streak) gained += r.getAsJsonObject().get("coins").getAsInt();
        }
        u.coins += gained;
        return reply(200, "签到成功，金币+" + gained, "data", info(u));
    }

    // time is "yyyy-MM", or "yyyy-M" after the sign screen changes month.
    private Map<String, Object> signMonth(User u, String time) {
        YearMonth month;
        try {
            month = YearMonth.parse(time == null ? "" : time, DateTimeFormatter.ofPattern("uuuu-M"));
        } catch (RuntimeException e) {
            return reply(400, "时间格式错误");
        }
        List<String> dates = new ArrayList<>();
        for (LocalDate d : u.days) if (YearMonth.from(d).equals(month)) dates.add(d.toString());
        return reply(200, "ok", "data", dates);
    }

    private Map<String, Object> signRewards(User u) {
        int streak = streak(u);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sign_rewards")) {
            int days = e.getAsJsonObject().get("days").getAsInt();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("days", "连续签到" + days + "天");
            item.put("reward", "+" + e.getAsJsonObject().get("coins").getAsInt() + "金币");
            item.put("is_get", streak >= days ? 1 : 0);
            list.add(item);
        }
        return reply(200, "ok", "data", list);
    }

    private Map<String, Object> buy(User u, int planId) {
        if (find("vip_plans", planId) == null) return reply(400, "套餐不存在");
        // The order stays unpaid: nothing here or anywhere else pays it.
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        u.orders.add(prepayId);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("partnerid", data.get("wx_partnerid").getAsString());
        order.put("prepayid", prepayId);
        order.put("noncestr", Long.toHexString(random.nextLong()));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("sign", Integer.toHexString((prepayId + order.get("noncestr")).hashCode()).toUpperCase());
        order.put("paid", false);
        return reply(200, "下单成功，待支付", "data", order);
    }

    private Map<String, Object> winPrize(User u, int prizeId) {
        JsonObject prize = find("prizes", prizeId);
        if (prizeId != -1 && prize == null) return reply(400, "奖品不存在");
        int cost = data.get("draw_cost").getAsInt();
        if (u.coins < cost) return reply(400, "金币不足");
        u.coins -= cost;
        if (prize == null) return reply(0, "已放弃奖品");
        u.coins += prize.get("coins").getAsInt();
        return reply(0, "领取成功：" + prize.get("name").getAsString());
    }

    private Map<String, Object> info(User u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("score", u.coins);
        info.put("sign_days", streak(u));
        info.put("love_degree", u.days.size());
        info.put("is_vip", u.vip ? 1 : 0);
        return info;
    }

    // Consecutive signed days ending today, or yesterday while today is not signed yet.
    private int streak(User u) {
        LocalDate d = LocalDate.now();
        if (!u.days.contains(d)) d = d.minusDays(1);
        int n = 0;
        for (; u.days.contains(d); d = d.minusDays(1)) n++;
        return n;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    // Copies of the entries with the named paths turned into URLs on this server.
    private List<JsonElement> withUrls(Iterable<JsonElement> entries, String... keys) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : keys) o.addProperty(k, baseUrl() + o.get(k).getAsString());
            out.add(o);
        }
        return out;
    }

    private synchronized String page(String path) {
        JsonObject pages = data.getAsJsonObject("pages");
        String name = path.substring("pages/".length()).replaceFirst("\\.html$", "");
        if (pages.has(name)) {
            JsonObject pg = pages.getAsJsonObject(name);
            return html(pg.get("title").getAsString(), pg.get("text").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("link").getAsString().equals(path)) return html(o.get("name").getAsString(), o.get("slogan").getAsString());
        }
        return null;
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private synchronized byte[] placeholder() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xFF, 0xC0, 0xCB));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static Map<String, Object> reply(int code, String msg, Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("status", 0);
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> status(Map<String, Object> m, int status) {
        m.put("status", status);
        return m;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // Query parameters, plus the form fields of a POST body.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bytes.write(buf, 0, n);
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
