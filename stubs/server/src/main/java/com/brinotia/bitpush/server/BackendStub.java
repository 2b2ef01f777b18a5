// Stand-in for the app's API server (POST api.php plus the images, uploads and pages it links to): in-memory, on the JDK HTTP server.
package com.brinotia.bitpush.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers every operation ({@code m}) the app sends to api.php with {code, message, data}:
 * 1000 success, 1001 business error (Chinese message, data null), 1002 expired session.
 * All data lives in memory and is seeded at start; generated passwords and SMS codes are logged.
 */
public class BackendStub {
    static final int OK = 1000, ERR = 1001, EXPIRED = 1002;
    static final String EXPIRED_MSG = "登录已失效，请重新登录";
    private static final byte[] KEY = "bitpushDESedeRequestKey1".getBytes(StandardCharsets.US_ASCII);
    private static final String[] CATEGORY_NAMES = {"头条", "要闻", "日历", "深度", "行业"};
    private static final int[] ARTICLE_COUNTS = {65, 65, 30, 25, 25};
    private static final String CALENDAR_CATEGORY = "3";
    private static final String[] SUBJECTS = {"比特币", "以太坊", "莱特币", "瑞波币", "狗狗币", "波卡", "索拉纳", "艾达币"};
    private static final String[] EVENTS = {"价格突破关键阻力位", "链上活跃地址创新高", "社区通过升级提案", "机构持仓持续增加",
            "交易所净流出扩大", "开发者公布新版本路线图", "矿工收入环比上升", "期货未平仓合约攀升"};
    private static final String[] CALENDAR_EVENTS = {"美国CPI数据公布", "美联储利率决议", "以太坊网络升级", "比特币期权交割",
            "欧洲央行议息会议", "美国非农就业数据公布"};
    private static final String[] SOURCES = {"本站编辑", "链上观察", "市场快讯", "行业周刊"};
    private static final String[] TAGS = {"比特币", "以太坊", "莱特币", "瑞波币", "狗狗币", "区块链", "DeFi", "NFT", "监管", "交易所",
            "挖矿", "钱包", "央行数字货币", "稳定币", "Layer2", "元宇宙", "Web3", "公链", "跨链", "DAO",
            "安全", "融资", "ETF", "减半", "空投", "质押", "期货", "期权", "矿机", "隐私币"};
    private static final String[][] KNOWN_COINS = {{"BTC", "Bitcoin"}, {"ETH", "Ethereum"}, {"USDT", "Tether"}, {"BNB", "BNB"},
            {"XRP", "XRP"}, {"ADA", "Cardano"}, {"SOL", "Solana"}, {"DOGE", "Dogecoin"}, {"DOT", "Polkadot"}, {"TRX", "TRON"},
            {"LTC", "Litecoin"}, {"AVAX", "Avalanche"}, {"LINK", "Chainlink"}, {"ATOM", "Cosmos"}, {"XLM", "Stellar"},
            {"XMR", "Monero"}, {"ETC", "Ethereum Classic"}, {"BCH", "Bitcoin Cash"}, {"FIL", "Filecoin"}, {"NEAR", "NEAR Protocol"},
            {"ALGO", "Algorand"}, {"VET", "VeChain"}, {"ICP", "Internet Computer"}, {"EOS", "EOS"}, {"XTZ", "Tezos"},
            {"AAVE", "Aave"}, {"UNI", "Uniswap"}, {"SAND", "The Sandbox"}, {"MANA", "Decentraland"}, {"AXS", "Axie Infinity"}};
    private static final String[] NAME_HEADS = {"Al", "Bel", "Cor", "Dra", "El", "Fen", "Gal", "Hel", "Ix", "Jor"};
    private static final String[] NAME_TAILS = {"ora", "ium", "ex", "ant", "is", "on", "ara", "ux", "ent", "ia"};

    static final class Home {
        String id, img, big_img, title, link;
        long time, create_time;
        String comment_num, category, source, content;
    }

    static final class Coin {
        String id, abbreviation, en_name, icon_url, currency_url, total_supply;
        float chg_down, chg_up;

        Coin withThresholds(float[] chg) {
            Coin c = new Coin();
            c.id = id; c.abbreviation = abbreviation; c.en_name = en_name; c.icon_url = icon_url;
            c.currency_url = currency_url; c.total_supply = total_supply;
            c.chg_down = chg[0]; c.chg_up = chg[1];
            return c;
        }
    }

    static final class Price {
        String coin_id, price, market_cap, volume_24h, total_supply;
        double change_24h;
        Coin coin;
    }

    static final class Msg {
        String id, url, title, content, tags, hidden_logo;
        long create_time;
    }

    static final class User {
        String id, username, email, phone, password, nickname, profile, token;
        final Set<String> channels = new LinkedHashSet<String>();
        final Map<String, float[]> coins = new LinkedHashMap<String, float[]>();
        final Set<String> tags = new LinkedHashSet<String>();
        final List<Msg> msgs = new ArrayList<Msg>();
        String vipStatus = "0";
        long vipExp;
    }

    static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) { this.code = code; this.sentAt = sentAt; }
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final long seededAt = System.currentTimeMillis() / 1000;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, List<Home>> articles = new LinkedHashMap<String, List<Home>>();
    private final Map<String, Home> pages = new HashMap<String, Home>();
    private final List<Home> banners = new ArrayList<Home>();
    private final List<Home> express = new ArrayList<Home>();
    private final List<Price> prices = new ArrayList<Price>();
    private final Map<String, Price> priceByCoin = new HashMap<String, Price>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private Map<String, String> ad;
    private int nextUserId = 1, nextUpload = 1;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port). */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendStub listening on " + stub.baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return base; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to this phone (any spelling with or without area code), or null. */
    public synchronized String lastSmsCode(String phone) {
        Code c = findCode(phone);
        return c == null ? null : c.code;
    }

    /** The user's current password (seeded, generated on register/lost password, or changed), or null. */
    public synchronized String passwordOf(String username) {
        User u = userByName(username);
        return u == null ? null : u.password;
    }

    /** Test hook only (nothing in the app or the server calls it): status "0" none, "1" active, "2" expired. */
    public synchronized void setVip(String username, String status, long expSeconds) {
        User u = userByName(username);
        u.vipStatus = status;
        u.vipExp = expSeconds;
    }

    /** Test hook: the user's current token stops working, as when a session expires. */
    public synchronized void expireToken(String username) {
        userByName(username).token = null;
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        // The fixed seed gives the same comment counts, prices, market caps, volumes and 24h
        // changes on every start, and only the times follow the start clock; unlike a live market
        // feed, no price changes after seeding.
        Random r = new Random(7);
        int articleId = 1001;
        for (int c = 0; c < CATEGORY_NAMES.length; c++) {
            String cat = String.valueOf(c + 1);
            List<Home> list = new ArrayList<Home>();
            for (int i = 0; i < ARTICLE_COUNTS[c]; i++) {
                Home h;
                if (cat.equals(CALENDAR_CATEGORY)) {
                    long t = (seededAt / 3600 + 6L * (i + 1)) * 3600;
                    h = home(String.valueOf(articleId++), CALENDAR_EVENTS[i % CALENDAR_EVENTS.length],
                            "北京时间 " + format("MM-dd HH:mm", t) + " · 重要性 " + "★★★".substring(i % 3), t);
                } else {
                    String title = (c >= 3 ? CATEGORY_NAMES[c] + " | " : "") + SUBJECTS[(i + c) % SUBJECTS.length]
                            + EVENTS[(i * 3 + c) % EVENTS.length];
                    h = home(String.valueOf(articleId++), title, "本文整理自公开信息：" + title + "。",
                            seededAt - 600L * (i + 1) - 60L * c);
                }
                h.category = cat;
                h.source = SOURCES[i % SOURCES.length];
                h.comment_num = String.valueOf(r.nextInt(50));
                list.add(h);
            }
            articles.put(cat, list);
        }
        for (int i = 0; i < 3; i++) {
            Home b = home(String.valueOf(2001 + i), "焦点 | " + SUBJECTS[i] + EVENTS[i], "编辑推荐：" + SUBJECTS[i] + "近期动态汇总。",
                    seededAt - 3600L * i);
            b.big_img = base + "img/banner-" + (i + 1) + ".png";
            b.category = "1";
            banners.add(b);
        }
        for (int i = 0; i < 60; i++) {
            String subject = SUBJECTS[i % SUBJECTS.length];
            Home e = home(String.valueOf(3001 + i), "【" + subject + "】" + EVENTS[(i * 5) % EVENTS.length],
                    "据链上数据显示，" + subject + EVENTS[(i * 5) % EVENTS.length] + "。分析人士认为短期波动仍将持续，请注意风险。",
                    seededAt - 300L * (i + 1));
            e.comment_num = String.valueOf(r.nextInt(20));
            express.add(e);
        }
        Home adPage = articles.get("4").get(0);
        ad = new LinkedHashMap<String, String>();
        ad.put("image", base + "img/ad-1.png");
        ad.put("link", adPage.link);
        ad.put("title", adPage.title);

        int rank = 1;
        List<String[]> names = new ArrayList<String[]>(Arrays.asList(KNOWN_COINS));
        for (String head : NAME_HEADS) {
            for (String tail : NAME_TAILS) {
                names.add(new String[]{(head.substring(0, 2) + tail.substring(0, 2)).toUpperCase(Locale.ROOT), head + tail});
            }
        }
        for (String[] n : names) {
            Coin coin = new Coin();
            coin.id = String.valueOf(rank);
            coin.abbreviation = n[0];
            coin.en_name = n[1];
            coin.icon_url = base + "img/coin-" + n[0].toLowerCase(Locale.ROOT) + ".png";
            coin.currency_url = base + "coin/" + coin.id;
            double cap = 8e11 / Math.pow(rank, 1.6);
            double price = rank == 1 ? 43000 + r.nextInt(2000) : Math.exp(r.nextDouble() * 12 - 4);
            coin.total_supply = String.format(Locale.US, "%.0f", cap / price);
            Price p = new Price();
            p.coin_id = coin.id;
            p.price = String.format(Locale.US, price >= 1 ? "%.2f" : "%.6f", price);
            p.market_cap = String.format(Locale.US, "%.0f", cap);
            p.volume_24h = String.format(Locale.US, "%.0f", cap * (0.02 + r.nextDouble() * 0.08));
            p.total_supply = coin.total_supply;
            p.change_24h = Math.round((r.nextDouble() * 20 - 10) * 100) / 100.0;
            p.coin = coin;
            prices.add(p);
            priceByCoin.put(coin.id, p);
            rank++;
        }

        User demo = newUser("demo", "demo@example.com", "13800138000", "demo1234");
        demo.nickname = "演示用户";
        demo.channels.add("1");
        demo.channels.add("2");
        demo.coins.put("1", new float[]{-5f, 5f});
        demo.coins.put("2", new float[]{-10f, 10f});
        demo.tags.add("比特币");
        demo.tags.add("区块链");
        List<Home> headlines = articles.get("1");
        for (int i = 0; i < 25; i++) {
            Home a = headlines.get(i);
            Msg m = new Msg();
            m.id = "m" + (i + 1);
            m.url = a.link;
            m.title = a.title;
            m.content = i % 4 == 3 ? "" : a.content;
            m.tags = TAGS[i % TAGS.length] + "," + TAGS[(i + 7) % TAGS.length];
            m.create_time = a.time;
            m.hidden_logo = i % 5 == 0 ? "1" : "0";
            demo.msgs.add(m);
        }
        System.out.println("[seed] demo user: demo / demo1234, demo@example.com, phone 13800138000");
    }

    private Home home(String id, String title, String content, long time) {
        Home h = new Home();
        h.id = id;
        h.title = title;
        h.content = content;
        h.img = base + "img/article-" + id + ".png";
        h.big_img = base + "img/article-" + id + "-big.png";
        h.link = base + "article/" + id;
        h.time = time;
        h.create_time = time;
        h.comment_num = "0";
        h.category = "";
        h.source = "";
        pages.put(id, h);
        return h;
    }

    private User newUser(String username, String email, String phone, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.username = username;
        u.email = email;
        u.phone = phone;
        u.password = password;
        u.nickname = username;
        u.profile = base + "img/avatar-" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && "/api.php".equals(path)) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String[]> files = new HashMap<String, String[]>();
                    Map<String, byte[]> fileData = new HashMap<String, byte[]>();
                    parseBody(ex, params, files, fileData);
                    Object[] ok = call(params, files, fileData);
                    reply.put("code", OK);
                    reply.put("message", ok[0]);
                    reply.put("data", ok[1]);
                } catch (Fail f) {
                    reply.put("code", f.code);
                    reply.put("message", f.getMessage());
                    reply.put("data", null);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
            return;
        }
        byte[] upload;
        Home page;
        Price coin;
        String html = null;
        synchronized (this) {
            upload = path.startsWith("/uploads/") ? uploads.get(name) : null;
            page = path.startsWith("/article/") ? pages.get(name) : null;
            coin = path.startsWith("/coin/") ? priceByCoin.get(name) : null;
        }
        if (upload != null) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", upload);
            return;
        }
        if (page != null) {
            html = "<h1>" + esc(page.title) + "</h1><p>" + esc(page.source) + " " + format("yyyy-MM-dd HH:mm", page.time)
                    + "</p><img src=\"" + page.img + "\"><p>" + esc(page.content) + "</p>";
        } else if (coin != null) {
            html = "<h1>" + esc(coin.coin.abbreviation) + " " + esc(coin.coin.en_name) + "</h1><p>价格 $" + coin.price
                    + "，24小时涨跌 " + coin.change_24h + "%，流通市值 $" + coin.market_cap + "</p>";
        }
        if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Fills params from a form-encoded or multipart body; an {@code __encrypt} field is decrypted into params. */
    private void parseBody(HttpExchange ex, Map<String, String> params, Map<String, String[]> files,
                           Map<String, byte[]> fileData) throws IOException, Fail {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) parseMultipart(body, b.group(1), params, files, fileData);
        } else {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String enc = params.remove("__encrypt");
        if (enc != null) {
            JsonElement json;
            try {
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
                byte[] plain = cipher.doFinal(unbase64(enc));
                json = new JsonParser().parse(new String(plain, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Fail(ERR, "请求无法解析");
            }
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonNull()) continue;
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, String[]> files, Map<String, byte[]> fileData) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerAttr(headers, "name"), filename = headerAttr(headers, "filename");
            if (name != null && filename != null) {
                files.put(name, new String[]{filename});
                fileData.put(name, data);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile(";\\s*" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- operations

    /** Returns {message, data} for a success; throws Fail for 1001/1002. */
    private synchronized Object[] call(Map<String, String> p, Map<String, String[]> files, Map<String, byte[]> fileData)
            throws Fail {
        String m = p.containsKey("m") ? p.get("m") : "";
        switch (m) {
            case "get_categories": {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < CATEGORY_NAMES.length; i++) {
                    Map<String, String> c = new LinkedHashMap<String, String>();
                    c.put("catgory_id", String.valueOf(i + 1));
                    c.put("name", CATEGORY_NAMES[i]);
                    list.add(c);
                }
                return ok("获取成功", itemList(list, null, false));
            }
            case "get_articles": {
                List<Home> list = articles.get(str(p, "category_id"));
                return ok("获取成功", page(list == null ? Collections.<Home>emptyList() : list, p, false));
            }
            case "search_articles": {
                String key = str(p, "key_word");
                List<Home> found = new ArrayList<Home>();
                if (!key.isEmpty()) {
                    for (List<Home> list : articles.values()) {
                        for (Home h : list) if (matches(key, h.title, h.content)) found.add(h);
                    }
                }
                return ok(found.isEmpty() ? "没有找到相关文章" : "获取成功", page(found, p, false));
            }
            case "recommended_banner":
                return ok("获取成功", itemList(banners, null, false));
            case "news_express":
                return ok("获取成功", page(express, p, false));
            case "search_express": {
                String key = str(p, "key_word");
                List<Home> found = new ArrayList<Home>();
                for (Home h : express) if (!key.isEmpty() && found.size() < 50 && matches(key, h.title, h.content)) found.add(h);
                return ok(found.isEmpty() ? "没有找到相关快讯" : "获取成功", itemList(found, null, false));
            }
            case "ads":
                return ok("获取成功", Collections.singletonList(ad));
            case "market_price":
                return ok("获取成功", page(prices, p, true));
            case "coins_price": {
                List<Price> list = new ArrayList<Price>();
                for (String id : str(p, "coins").split(",")) {
                    Price pr = priceByCoin.get(id.trim());
                    if (pr != null && !list.contains(pr)) list.add(pr);
                }
                return ok("获取成功", itemList(list, null, false));
            }
            case "coin_list":
            case "search_coins": {
                String key = m.equals("coin_list") ? "" : str(p, "key_word");
                List<Coin> found = new ArrayList<Coin>();
                for (Price pr : prices) if (key.isEmpty() || matches(key, pr.coin.abbreviation, pr.coin.en_name)) found.add(pr.coin);
                return ok(found.isEmpty() ? "没有找到相关币种" : "获取成功", page(found, p, false));
            }
            case "user_register":
                return register(p);
            case "user_login": {
                User u = userByLogin(str(p, "username"));
                if (u == null || !u.password.equals(str(p, "password"))) throw new Fail(ERR, "用户名或密码错误");
                return ok("登录成功", session(u));
            }
            case "user_sendsms": {
                String phone = str(p, "mobilephone");
                if (digits(phone).isEmpty()) throw new Fail(ERR, "请输入正确的手机号");
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(digits(phone), new Code(code, System.currentTimeMillis() / 1000));
                System.out.println("[sms] to " + phone + ": 验证码 " + code);
                return ok("验证码已发送", null);
            }
            case "login_byphone": {
                String phone = str(p, "mobilephone");
                checkCode(phone, str(p, "code"));
                User u = userByPhone(phone);
                if (u == null) {
                    u = newUser("u" + digits(phone), "", phone, generatePassword());
                    String d = digits(phone);
                    u.nickname = "用户" + d.substring(Math.max(0, d.length() - 4));
                    System.out.println("[user] new user " + u.username + " for phone " + phone + ", password " + u.password);
                }
                return ok("登录成功", session(u));
            }
            case "user_lostpassword": {
                User u = userByLogin(str(p, "username"));
                if (u == null) throw new Fail(ERR, "用户不存在");
                u.password = generatePassword();
                System.out.println("[mail] to " + u.email + ": new password for " + u.username + " is " + u.password);
                return ok("新密码已发送到您的邮箱", null);
            }
            case "resetpass": {
                User u = userByLogin(str(p, "username"));
                if (u == null || !u.password.equals(str(p, "oldpass"))) throw new Fail(ERR, "用户名或原密码错误");
                setPassword(u, str(p, "newpass"));
                return ok("密码修改成功", null);
            }
            case "resetloginpass": {
                User u = auth(p);
                if (!u.password.equals(str(p, "oldpass"))) throw new Fail(ERR, "原密码错误");
                setPassword(u, str(p, "newpass"));
                return ok("密码修改成功", null);
            }
            case "user_edit": {
                User u = auth(p);
                String nickname = str(p, "username");
                if (nickname.isEmpty()) throw new Fail(ERR, "昵称不能为空");
                u.nickname = nickname;
                return ok("昵称修改成功", null);
            }
            case "user_bindingphone": {
                User u = auth(p);
                String phone = str(p, "mobilephone");
                checkCode(phone, str(p, "code"));
                User owner = userByPhone(phone);
                if (owner != null && owner != u) throw new Fail(ERR, "该手机号已绑定其他账号");
                u.phone = phone;
                return ok("手机号绑定成功", null);
            }
            case "upload_profile": {
                User u = auth(p);
                byte[] data = fileData.get("upload");
                if (data == null || data.length == 0) throw new Fail(ERR, "请选择要上传的图片");
                Matcher ext = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(files.get("upload")[0]);
                String name = "avatar-" + u.id + "-" + (nextUpload++) + (ext.find() ? "." + ext.group(1).toLowerCase(Locale.ROOT) : ".jpg");
                uploads.put(name, data);
                u.profile = base + "uploads/" + name;
                Map<String, String> pic = new LinkedHashMap<String, String>();
                pic.put("pic", u.profile);
                return ok("头像上传成功", pic);
            }
            case "user_followdata":
                return ok("获取成功", followData(auth(p)));
            case "follow": {
                User u = auth(p);
                follow(u, str(p, "data"));
                return ok("设置成功", followData(u));
            }
            case "vipstatus": {
                User u = auth(p);
                Map<String, Object> sub = new LinkedHashMap<String, Object>();
                sub.put("status", u.vipStatus);
                sub.put("exp_time", u.vipExp);
                return ok("获取成功", sub);
            }
            case "alltags":
                auth(p);
                return ok("获取成功", TAGS);
            case "getusertags":
                return ok("获取成功", auth(p).tags.toArray(new String[0]));
            case "setusertags": {
                User u = auth(p);
                List<String> tags = new ArrayList<String>();
                for (String t : str(p, "tags").split(",")) {
                    t = t.replace("\u200B", "").trim();
                    if (!t.isEmpty()) tags.add(t);
                }
                if ("del".equals(str(p, "action"))) {
                    u.tags.removeAll(tags);
                    return ok("已取消订阅", null);
                }
                for (String t : tags) if (!Arrays.asList(TAGS).contains(t)) throw new Fail(ERR, "标签不存在：" + t);
                u.tags.clear();
                u.tags.addAll(tags);
                return ok("订阅成功", null);
            }
            case "pushrecord": {
                User u = auth(p);
                List<Msg> newestFirst = new ArrayList<Msg>(u.msgs);
                Collections.sort(newestFirst, (a, b) -> Long.compare(b.create_time, a.create_time));
                return ok("获取成功", page(newestFirst, p, false));
            }
            default:
                throw new Fail(ERR, "不支持的请求");
        }
    }

    private Object[] register(Map<String, String> p) throws Fail {
        String username = str(p, "username"), email = str(p, "email"), phone = str(p, "mobilephone");
        if (username.isEmpty() || email.isEmpty()) throw new Fail(ERR, "用户名和邮箱不能为空");
        for (User u : users.values()) {
            if (u.username.equals(username) || u.email.equalsIgnoreCase(email)) throw new Fail(ERR, "用户名或邮箱已存在");
        }
        if (!phone.isEmpty()) {
            checkCode(phone, str(p, "code"));
            if (userByPhone(phone) != null) throw new Fail(ERR, "该手机号已绑定其他账号");
        }
        User u = newUser(username, email, phone.isEmpty() ? null : phone, generatePassword());
        System.out.println("[mail] to " + email + ": password for " + username + " is " + u.password);
        return ok("注册成功，密码已发送到您的邮箱", null);
    }

    private Map<String, Object> followData(User u) {
        List<Map<String, Object>> category = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            String id = String.valueOf(i + 1);
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("category_id", id);
            c.put("isSelected", u.channels.contains(id));
            c.put("category_name", CATEGORY_NAMES[i]);
            category.add(c);
        }
        List<Coin> coins = new ArrayList<Coin>();
        for (Map.Entry<String, float[]> e : u.coins.entrySet()) coins.add(priceByCoin.get(e.getKey()).coin.withThresholds(e.getValue()));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("category", category);
        data.put("coins", coins);
        return data;
    }

    /** Applies the Base64 JSON array of MarketCoinOp {id, type, op, chg_down, chg_up} in order (op "2" removes). */
    private void follow(User u, String data) throws Fail {
        try {
            for (JsonElement el : new JsonParser().parse(new String(unbase64(data), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject op = el.getAsJsonObject();
                String id = field(op, "id");
                boolean add = "1".equals(field(op, "op"));
                if ("1".equals(field(op, "type"))) {
                    if (add) u.channels.add(id); else u.channels.remove(id);
                } else if (!add) {
                    u.coins.remove(id);
                } else if (priceByCoin.containsKey(id)) {
                    float[] chg = u.coins.containsKey(id) ? u.coins.get(id) : new float[]{0f, 0f};
                    if (!field(op, "chg_down").isEmpty()) chg[0] = Float.parseFloat(field(op, "chg_down"));
                    if (!field(op, "chg_up").isEmpty()) chg[1] = Float.parseFloat(field(op, "chg_up"));
                    u.coins.put(id, chg);
                }
            }
        } catch (RuntimeException e) {
            throw new Fail(ERR, "订阅数据格式错误");
        }
    }

    private static byte[] unbase64(String s) {
        return Base64.getMimeDecoder().decode(s.replaceAll("\\s", ""));
    }

    // ---------------------------------------------------------------- helpers

    private static Object[] ok(String message, Object data) {
        return new Object[]{message, data};
    }

    private static Map<String, Object> itemList(List<?> items, String cursor, boolean hasMore) {
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("item_list", items);
        list.put("cursor", cursor);
        list.put("has_more", hasMore);
        return list;
    }

    /**
     * One page from the offset in {@code cursor} ("" or absent = first page), {@code page_size} items (default 20).
     * The next cursor is null at the end, unless keepCursor (market_price), which always answers a string cursor.
     */
    private static Map<String, Object> page(List<?> all, Map<String, String> p, boolean keepCursor) throws Fail {
        int from, size;
        try {
            String c = str(p, "cursor");
            from = c.isEmpty() ? 0 : Integer.parseInt(c);
            size = str(p, "page_size").isEmpty() ? 20 : Integer.parseInt(str(p, "page_size"));
        } catch (NumberFormatException e) {
            throw new Fail(ERR, "请求参数错误");
        }
        if (from < 0 || size < 1) throw new Fail(ERR, "请求参数错误");
        int start = Math.min(from, all.size()), end = Math.min(all.size(), start + size);
        return itemList(new ArrayList<Object>(all.subList(start, end)),
                end < all.size() || keepCursor ? String.valueOf(end) : null, end < all.size());
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static boolean matches(String key, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private User auth(Map<String, String> p) throws Fail {
        User u = users.get(str(p, "uid"));
        if (u == null || u.token == null || !u.token.equals(str(p, "token"))) throw new Fail(EXPIRED, EXPIRED_MSG);
        return u;
    }

    private Map<String, String> session(User u) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder sb = new StringBuilder();
        for (byte b : t) sb.append(String.format("%02x", b));
        u.token = sb.toString();
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("id", u.id);
        user.put("token", u.token);
        user.put("nickname", u.nickname);
        user.put("user_email", u.email);
        user.put("profile", u.profile);
        return user;
    }

    private void setPassword(User u, String password) throws Fail {
        if (password.isEmpty()) throw new Fail(ERR, "新密码不能为空");
        u.password = password;
    }

    private String generatePassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz", digits = "23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            String from = i % 2 == 0 ? letters : digits;
            sb.append(from.charAt(random.nextInt(from.length())));
        }
        return sb.toString();
    }

    private User userByName(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    /** A user by user name, email or phone. */
    private User userByLogin(String login) {
        if (login.isEmpty()) return null;
        User byName = userByName(login);
        if (byName != null) return byName;
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(login)) return u;
        return digits(login).length() >= 7 ? userByPhone(login) : null;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && samePhone(u.phone, phone)) return u;
        return null;
    }

    private void checkCode(String phone, String code) throws Fail {
        Code c = findCode(phone);
        if (c == null || !c.code.equals(code)) {
            throw new Fail(ERR, "验证码错误");
        }
    }

    private Code findCode(String phone) {
        Code exact = codes.get(digits(phone));
        if (exact != null) return exact;
        Code latest = null;
        for (Map.Entry<String, Code> e : codes.entrySet()) {
            if (samePhone(e.getKey(), phone) && (latest == null || e.getValue().sentAt > latest.sentAt)) latest = e.getValue();
        }
        return latest;
    }

    /** Same number with or without the area code: "+86 13800138000" and "13800138000" match. */
    private static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        if (x.isEmpty() || y.isEmpty()) return false;
        return x.equals(y) || (x.length() >= 7 && y.length() >= 7 && (x.endsWith(y) || y.endsWith(x)));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(seconds * 1000));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 64x64 solid-colour PNG whose colour comes from the name. */
    private static byte[] png(String name) throws IOException {
        // Every image URL gets a flat placeholder instead of a picture: the colour is the low 24
        // bits of the file name's hash, so the same name always gets the same colour.
        int rgb = name.hashCode() & 0xFFFFFF, w = 64, h = 64;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
