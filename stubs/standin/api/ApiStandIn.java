/*
 * Stand-in for the app's own HTTP API servers, which can't be had: the hosts of
 * com.torneren.V3.config.ApiPaths (host_api, host_share, host_uc, host_up, host_sup, host_v,
 * host_device). One plain JDK HTTP server on 127.0.0.1 answers every path for all of them, holding
 * its data in memory. Answers are the envelope {code, msg, data} that http/ApiRequester parses into
 * model/HttpResult, computed from what clients sent. Sign-in is a plain stand-in: an account with a
 * password, a token per sign-in (a newer sign-in retires the older token: code 402; no or an unknown
 * token where a user is needed: code 401). Reference data no client writes (car brands, series and
 * models, banners, the newest app and firmware version, the web pages the config names, OBD
 * subsystem and fault-code texts) is read from reference.json beside this file.
 *
 * Runs and tests start it on a free port and point the app at it through HostConfig's preferences
 * (the /sys/miniConfig answer names this server for every host).
 */
package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiStandIn implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final HttpServer server;
    private final JSONObject ref;
    private final String base;

    private int lastId = 0;
    private int lastUin = 10000;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>();   // email, phone or "from:id" -> uin
    private final Map<String, String> tokens = new HashMap<>();     // live token -> uin
    private final Set<String> retiredTokens = new HashSet<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final List<JSONObject> follows = new ArrayList<>();     // {id, from, to}
    private final TreeMap<Integer, JSONObject> shares = new TreeMap<>();
    private final List<JSONObject> likes = new ArrayList<>();       // {id, tid, uin}
    private final List<JSONObject> comments = new ArrayList<>();    // {cid, tid, uin, content, create_time}
    private final List<JSONObject> collects = new ArrayList<>();    // {id, sid, uin}
    private final List<JSONObject> exposes = new ArrayList<>();
    private final List<JSONObject> cars = new ArrayList<>();
    private final List<JSONObject> tests = new ArrayList<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();  // hardware -> device
    private final Map<String, JSONObject> packets = new LinkedHashMap<>();  // md5 -> packet
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();

    public ApiStandIn(int port, File referenceData) throws IOException {
        ref = JSON.parseObject(new String(Files.readAllBytes(referenceData.toPath()), UTF8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free port with reference.json from the source tree (or -Dstandin.api.data). */
    public static ApiStandIn start() throws IOException {
        return new ApiStandIn(0, new File(System.getProperty("standin.api.data", "stubs/standin/api/reference.json")));
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String data = args.length > 1 ? args[1] : "stubs/standin/api/reference.json";
        ApiStandIn standIn = new ApiStandIn(port, new File(data));
        System.out.println("API stand-in on " + standIn.getBaseUrl());
    }

    // ---- HTTP plumbing ----

    private static class Req {
        String path;
        Map<String, String> params = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String token = "";
        String hardware;
    }

    private static class Denied extends RuntimeException {
        final int code;

        Denied(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req r = parse(ex);
            Object answer;
            synchronized (this) {
                try {
                    answer = route(r);
                } catch (Denied d) {
                    answer = reply(d.code, d.getMessage(), null);
                }
            }
            if (answer == null) {
                status = 404;
                out = "not found".getBytes(UTF8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = r.path.endsWith(".png") || r.path.startsWith("/apage/pic") ? "image/png"
                        : r.path.startsWith("/apage/view") || r.path.startsWith("/share/view") || r.path.startsWith("/sys/breakdown_page")
                        || r.path.startsWith("/page/")
                        ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                out = answer.toString().getBytes(UTF8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getRawPath();
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null) {
            r.token = token.split(";", -1)[0];
        }
        r.hardware = ex.getRequestHeaders().getFirst("hardware");
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) {
            return r;
        }
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            decodeForm(new String(body, UTF8), r.params);
        }
        return r;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Lenient: parts with no Content-Disposition (the app's uploader writes some) are skipped. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, LATIN1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary), -1)) {
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).toLowerCase(Locale.US).contains("content-disposition")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.files.put(name, content.getBytes(LATIN1));
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.params.put(name, new String(content.getBytes(LATIN1), UTF8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("subcode", 0);
        o.put("msg", msg == null ? "" : msg);
        o.put("data", data);
        return o;
    }

    private static JSONObject ok(Object data) {
        return reply(0, "", data);
    }

    private static JSONObject fail(String msg) {
        return reply(1, msg, null);
    }

    private static int num(Req r, String key) {
        try {
            return Integer.parseInt(r.params.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(Req r, String key) {
        String v = r.params.get(key);
        return v == null ? "" : v;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- routes ----

    private Object route(Req r) {
        String p = r.path;
        switch (p) {
            case "/sys/miniConfig": return miniConfig();
            case "/passport/reg": return register(r);
            case "/passport/login": return login(r);
            case "/passport/resetPasswd": return resetPassword(r);
            case "/passport/sendMobileVerify": return sendVerify(r);
            case "/passport/loginWX":
            case "/passport/loginThird": return loginThird(r);
            case "/user/baseinfo": return userOr(r.params.get("uin"), false, null);
            case "/user/detail": return userOr(r.params.get("uin"), true, viewer(r));
            case "/user/editUser": return editUser(r);
            case "/upimage": return uploadAvatar(r);
            case "/mix/relationship": return relations(r);
            case "/mix/follow": return follow(r);
            case "/mix/wonderful":
            case "/mix/last_cmt":
            case "/mix/follow_shares":
            case "/share/lists": return shareList(r);
            case "/like/set_status": return like(r);
            case "/like/lists": return likeList(r);
            case "/like/more": return likeMore(r);
            case "/comment/lists": return commentList(r);
            case "/comment/add": return addComment(r);
            case "/share/delete": return deleteShare(r);
            case "/share/expose": return expose(r);
            case "/share/add": return addShare(r);
            case "/share/view": return shareView(r);
            case "/mix/collect": return collect(r);
            case "/mix/collect_list": return collectList(r);
            case "/mix/tags": return tags();
            case "/mix/preshare": need(r); return ok(JSON.parseObject("{\"id\":" + (++lastId) + "}"));
            case "/media/upload": return uploadMedia(r);
            case "/ucar/getBrands": return brands();
            case "/ucar/getSeries": return series(num(r, "brand_id"));
            case "/ucar/getSpecs": return specs(num(r, "series_id"));
            case "/ucar/addCar":
            case "/ucar/editCar": return saveCar(r);
            case "/ucar/getCars": return ok(carsOf(need(r)));
            case "/miniClient/test100km": return bestAndLast(r);
            case "/miniClient/hisRecordList": return history(r);
            case "/miniClient/allTopList": return ranks(r);
            case "/miniClient/addOneTest": return addTest(r);
            case "/miniClient/oneTestDetails": return testDetail(num(r, "id"), viewer(r));
            case "/sys/obd_config": return ok(ref.getJSONObject("obd_config"));
            case "/sys/get_breakdown_info": return breakdown(str(r, "code")) != null ? ok(breakdown(str(r, "code"))) : fail("unknown code");
            case "/sys/breakdown_page": return breakdownPage(str(r, "code"));
            case "/apage/gettag": return banners();
            case "/apage/pic": return banner(num(r, "id")) == null ? null : png(banner(num(r, "id")).getString("color"));
            case "/apage/view": return bannerPage(num(r, "id"));
            case "/awclient/app_up": return appUpdate(r);
            case "/awclient/ota_up": return otaUpdate(r);
            case "/udevice/getDeviceInfo": return deviceInfo(r);
            case "/udevice/getDevices": return myDevices(r);
            case "/report/queryFileUploaded": return queryUploaded(r);
            case "/report/miniFromApp": return uploadPacket(r);
            case "/track/monthTripMap": return monthTrips(r);
            case "/track/dayTrips": return dayTrips(r);
            case "/track/tripInfo": return tripInfo(r);
            default:
                if (p.startsWith("/files/")) {
                    return files.get(p.substring(7));
                }
                if (p.startsWith("/img/brand/")) {
                    return png(String.format("%06X", (p.hashCode() & 0x7f7f7f)));
                }
                if (p.startsWith("/awclient/file/")) {
                    return updatePackage(p.substring(15));
                }
                if (p.startsWith("/page/")) {
                    return page(p.substring(6), r);
                }
                return null;
        }
    }

    private JSONObject miniConfig() {
        JSONObject c = new JSONObject(true);
        for (String key : new String[]{"host_api", "host_share", "host_uc", "host_up", "host_sup", "host_v", "host_device"}) {
            c.put(key, base);
        }
        c.put("app_update", "1");
        c.put("ota_update", "1");
        c.put("obd_version", String.valueOf(ref.getJSONObject("obd_config").getIntValue("version")));
        c.put("break_code_url", base + "/sys/breakdown_page?code={code}");
        for (String key : ref.getJSONObject("pages").keySet()) {
            c.put(key, base + "/page/" + key.substring(0, key.length() - 4));
        }
        return ok(c);
    }

    /** A page of reference.json's pages (name is its config key less "_url"); a form page keeps what is sent. */
    private byte[] page(String name, Req r) {
        JSONObject p = ref.getJSONObject("pages").getJSONObject(name + "_url");
        if (p == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<h2>" + escape(p.getString("title")) + "</h2>");
        for (Object line : p.getJSONArray("lines")) {
            body.append("<p>").append(escape(String.valueOf(line))).append("</p>");
        }
        if (p.containsKey("form") && !str(r, "content").trim().isEmpty()) {
            feedback.add(str(r, "content"));
            body.append("<p>").append(escape(p.getString("sent"))).append("</p>");
        } else if (p.containsKey("form")) {
            body.append("<form method=\"post\"><textarea name=\"content\"></textarea><button>")
                    .append(escape(p.getString("form"))).append("</button></form>");
        }
        return ("<html><head><meta charset=\"utf-8\"><title>" + escape(p.getString("title")) + "</title></head><body>"
                + body + "</body></html>").getBytes(UTF8);
    }

    // ---- accounts ----

    private String viewer(Req r) {
        return tokens.get(r.token);
    }

    private String need(Req r) {
        String uin = tokens.get(r.token);
        if (uin != null) {
            return uin;
        }
        if (retiredTokens.contains(r.token)) {
            throw new Denied(402, "signed in on another phone");
        }
        throw new Denied(401, "please sign in");
    }

    private static String account(Req r) {
        return !str(r, "email").isEmpty() ? str(r, "email").toLowerCase(Locale.US) : str(r, "phone");
    }

    private static String hash(String s) {
        return md5(s.getBytes(UTF8));
    }

    private JSONObject checkCode(Req r) {
        String code = r.params.get("code");
        if (code != null && !code.equals(verifyCodes.get(str(r, "phone")))) {
            return fail("wrong verification code");
        }
        return null;
    }

    private JSONObject register(Req r) {
        String account = account(r);
        if (account.isEmpty() || str(r, "passwd").isEmpty()) {
            return fail("account and password needed");
        }
        if (accounts.containsKey(account)) {
            return fail("account already registered");
        }
        JSONObject bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        String nick = r.params.containsKey("nick") ? str(r, "nick") : account.split("@")[0];
        String uin = newUser(account, nick, "");
        users.get(uin).put("passwd", hash(str(r, "passwd")));
        return session(uin);
    }

    private String newUser(String account, String nick, String headPhoto) {
        String uin = String.valueOf(++lastUin);
        JSONObject u = new JSONObject(true);
        u.put("uin", uin);
        u.put("nick", nick);
        u.put("head_photo", headPhoto);
        users.put(uin, u);
        accounts.put(account, uin);
        return uin;
    }

    /** A new token; the user's older tokens are retired, so calls with them answer 402. */
    private JSONObject session(String uin) {
        for (Map.Entry<String, String> e : new ArrayList<>(tokens.entrySet())) {
            if (e.getValue().equals(uin)) {
                tokens.remove(e.getKey());
                retiredTokens.add(e.getKey());
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uin);
        JSONObject s = new JSONObject(true);
        s.put("token", token);
        s.put("uin", uin);
        return ok(s);
    }

    private JSONObject login(Req r) {
        String uin = accounts.get(account(r));
        JSONObject u = uin == null ? null : users.get(uin);
        if (u == null || !hash(str(r, "passwd")).equals(u.getString("passwd"))) {
            return fail("wrong account or password");
        }
        return session(uin);
    }

    private JSONObject resetPassword(Req r) {
        String uin = accounts.get(account(r));
        if (uin == null || str(r, "passwd").isEmpty()) {
            return fail("no such account");
        }
        JSONObject bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        users.get(uin).put("passwd", hash(str(r, "passwd")));
        return reply(0, "password changed", null);
    }

    /** No SMS here: the code is handed back in the answer. */
    private JSONObject sendVerify(Req r) {
        if (str(r, "phone").isEmpty()) {
            return fail("phone needed");
        }
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        verifyCodes.put(str(r, "phone"), code);
        JSONObject o = new JSONObject();
        o.put("verify", code);
        return ok(o);
    }

    private JSONObject loginThird(Req r) {
        String id = !str(r, "unionid").isEmpty() ? str(r, "unionid") : !str(r, "userid").isEmpty() ? str(r, "userid") : str(r, "openid");
        if (id.isEmpty()) {
            return fail("no user id");
        }
        String account = str(r, "from") + ":" + id;
        String uin = accounts.get(account);
        if (uin == null) {
            String nick = r.params.containsKey("name") ? str(r, "name") : str(r, "nickname");
            String head = r.params.containsKey("headimg") ? str(r, "headimg") : str(r, "headimgurl");
            uin = newUser(account, nick, head);
        }
        return session(uin);
    }

    private JSONObject profile(String uin) {
        JSONObject u = users.get(uin);
        JSONObject p = new JSONObject(true);
        p.put("uin", uin);
        p.put("nick", u.getString("nick"));
        p.put("head_photo", u.getString("head_photo"));
        return p;
    }

    private int countFollows(String key, String uin) {
        int n = 0;
        for (JSONObject f : follows) {
            n += uin.equals(f.getString(key)) ? 1 : 0;
        }
        return n;
    }

    private boolean isFollowing(String from, String to) {
        for (JSONObject f : follows) {
            if (f.getString("from").equals(from) && f.getString("to").equals(to)) {
                return true;
            }
        }
        return false;
    }

    /** 0 none, 1 the viewer follows, 2 followed by, 3 both, -1 the viewer himself. */
    private int relation(String viewer, String uin) {
        if (viewer == null) {
            return 0;
        }
        if (viewer.equals(uin)) {
            return -1;
        }
        return (isFollowing(viewer, uin) ? 1 : 0) + (isFollowing(uin, viewer) ? 2 : 0);
    }

    private JSONObject userInfo(String uin, String viewer) {
        JSONObject p = profile(uin);
        List<JSONObject> own = carsOf(uin);
        p.put("car_name", own.isEmpty() ? "" : own.get(0).getString("brand_name") + " " + own.get(0).getString("series_name"));
        p.put("fans", countFollows("to", uin));
        p.put("follows", countFollows("from", uin));
        p.put("share_num", sharesBy(uin).size());
        int collected = 0;
        for (JSONObject c : collects) {
            collected += uin.equals(c.getString("uin")) ? 1 : 0;
        }
        p.put("collect_num", collected);
        p.put("relation", relation(viewer, uin));
        JSONObject best = best(uin);
        if (best != null) {
            JSONObject score = new JSONObject();
            score.put("id", best.get("id"));
            score.put("score", best.get("score"));
            p.put("mini_best_test", score);
        }
        return p;
    }

    private JSONObject userOr(String uin, boolean detail, String viewer) {
        if (uin == null || !users.containsKey(uin)) {
            return fail("no such user");
        }
        return ok(detail ? userInfo(uin, viewer) : profile(uin));
    }

    private JSONObject editUser(Req r) {
        JSONObject u = users.get(need(r));
        for (String key : new String[]{"nick", "head_photo"}) {
            if (r.params.containsKey(key)) {
                u.put(key, str(r, key));
            }
        }
        return reply(0, "saved", profile(u.getString("uin")));
    }

    private String storeFile(String fileName, byte[] data) {
        String name = (++lastId) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return base + "/files/" + name;
    }

    private JSONObject uploadAvatar(Req r) {
        JSONObject u = users.get(need(r));
        byte[] img = r.files.get("img");
        if (img == null || img.length == 0) {
            return fail("no image");
        }
        u.put("head_photo", storeFile(r.fileNames.get("img"), img));
        JSONObject o = new JSONObject();
        o.put("head_url", u.getString("head_photo"));
        return reply(0, "avatar saved", o);
    }

    private JSONObject relations(Req r) {
        String uin = str(r, "uin");
        boolean fans = "fans".equals(str(r, "type"));
        int maxId = num(r, "max_id");
        int size = Math.max(1, num(r, "size"));
        String viewer = viewer(r);
        JSONArray list = new JSONArray();
        int minId = 0;
        for (int i = follows.size() - 1; i >= 0 && list.size() < size; i--) {
            JSONObject f = follows.get(i);
            if ((maxId <= 0 || f.getIntValue("id") < maxId) && uin.equals(f.getString(fans ? "to" : "from"))) {
                list.add(userInfo(f.getString(fans ? "from" : "to"), viewer));
                minId = f.getIntValue("id");
            }
        }
        return ok(page(list, "min_id", minId));
    }

    private static JSONObject page(JSONArray list, String cursorKey, int cursor) {
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put(cursorKey, cursor);
        return o;
    }

    private JSONObject follow(Req r) {
        String me = need(r);
        String uin = str(r, "uin");
        if (!users.containsKey(uin) || uin.equals(me)) {
            return fail("can't follow this user");
        }
        boolean on = "1".equals(str(r, "status"));
        if (on && !isFollowing(me, uin)) {
            JSONObject f = new JSONObject();
            f.put("id", ++lastId);
            f.put("from", me);
            f.put("to", uin);
            follows.add(f);
        } else if (!on) {
            for (int i = follows.size() - 1; i >= 0; i--) {
                if (follows.get(i).getString("from").equals(me) && follows.get(i).getString("to").equals(uin)) {
                    follows.remove(i);
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("relation", relation(me, uin));
        return ok(o);
    }

    // ---- shares ----

    private List<JSONObject> sharesBy(String uin) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : shares.values()) {
            if (uin.equals(s.getString("uin"))) {
                list.add(s);
            }
        }
        return list;
    }

    private boolean liked(int tid, String uin) {
        for (JSONObject l : likes) {
            if (l.getIntValue("tid") == tid && l.getString("uin").equals(uin)) {
                return true;
            }
        }
        return false;
    }

    private boolean collected(int sid, String uin) {
        for (JSONObject c : collects) {
            if (c.getIntValue("sid") == sid && c.getString("uin").equals(uin)) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> commentsOf(int tid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getIntValue("tid") == tid) {
                list.add(c);
            }
        }
        return list;
    }

    private JSONObject commentView(JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.put("cid", c.get("cid"));
        o.put("content", c.get("content"));
        o.put("create_time", c.get("create_time"));
        o.put("like_count", 0);
        o.put("liked", 0);
        o.put("user", profile(c.getString("uin")));
        return o;
    }

    /** A share as the Social model reads it, with the counts and flags for this viewer. */
    private JSONObject socialView(JSONObject s, String viewer) {
        int id = s.getIntValue("id");
        JSONObject o = new JSONObject(true);
        o.putAll(s);
        o.remove("uin");
        o.remove("tags");
        o.put("user", profile(s.getString("uin")));
        int likeCount = 0;
        for (JSONObject l : likes) {
            likeCount += l.getIntValue("tid") == id ? 1 : 0;
        }
        List<JSONObject> cs = commentsOf(id);
        o.put("like_count", likeCount);
        o.put("comment_count", cs.size());
        o.put("liked", viewer != null && liked(id, viewer) ? 1 : 0);
        o.put("is_collected", viewer != null && collected(id, viewer) ? 1 : 0);
        JSONArray latest = new JSONArray();
        for (int i = cs.size() - 1; i >= 0 && latest.size() < 2; i--) {
            latest.add(commentView(cs.get(i)));
        }
        o.put("new_comments", latest);
        o.put("share_url", base + "/share/view?id=" + id);
        return o;
    }

    /**
     * Newest first, below max_id. wonderful: every share; last_cmt: shares with comments, the latest
     * comment first, after the share max_id names; follow_shares: shares of the users the caller
     * follows; share/lists: one user's shares.
     */
    private JSONObject shareList(Req r) {
        String viewer = r.path.equals("/mix/follow_shares") ? need(r) : viewer(r);
        String uin = r.path.equals("/share/lists") ? (r.params.containsKey("uin") ? str(r, "uin") : need(r)) : null;
        int maxId = num(r, "max_id");
        int size = Math.max(1, num(r, "size"));
        boolean byComment = r.path.equals("/mix/last_cmt");
        List<JSONObject> ordered = byComment ? byLastComment() : new ArrayList<>(shares.descendingMap().values());
        int from = 0;
        if (byComment && maxId > 0) {
            from = ordered.size();   // the share max_id names has no comment now: nothing follows
            for (int i = 0; i < ordered.size(); i++) {
                from = ordered.get(i).getIntValue("id") == maxId ? i + 1 : from;
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : ordered.subList(from, ordered.size())) {
            if (list.size() >= size) {
                break;
            }
            int id = s.getIntValue("id");
            boolean wanted = byComment || maxId <= 0 || id < maxId;
            if (r.path.equals("/mix/follow_shares")) {
                wanted &= isFollowing(viewer, s.getString("uin"));
            } else if (uin != null) {
                wanted &= uin.equals(s.getString("uin"));
            }
            if (wanted) {
                list.add(socialView(s, viewer));
            }
        }
        return ok(list);
    }

    /** The shares with comments, the one with the latest comment first. */
    private List<JSONObject> byLastComment() {
        Map<Integer, JSONObject> list = new LinkedHashMap<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            int tid = comments.get(i).getIntValue("tid");
            if (shares.containsKey(tid) && !list.containsKey(tid)) {
                list.put(tid, shares.get(tid));
            }
        }
        return new ArrayList<>(list.values());
    }

    private JSONObject share(Req r, String key) {
        JSONObject s = shares.get(num(r, key));
        if (s == null) {
            throw new Denied(1, "no such share");
        }
        return s;
    }

    private JSONObject like(Req r) {
        String me = need(r);
        int tid = share(r, "tid").getIntValue("id");
        boolean on = "1".equals(str(r, "like"));
        if (on && !liked(tid, me)) {
            JSONObject l = new JSONObject();
            l.put("id", ++lastId);
            l.put("tid", tid);
            l.put("uin", me);
            likes.add(l);
        } else if (!on) {
            for (int i = likes.size() - 1; i >= 0; i--) {
                if (likes.get(i).getIntValue("tid") == tid && likes.get(i).getString("uin").equals(me)) {
                    likes.remove(i);
                }
            }
        }
        JSONObject view = socialView(shares.get(tid), me);
        JSONObject o = new JSONObject(true);
        o.put("liked", view.get("liked"));
        o.put("like_count", view.get("like_count"));
        return ok(o);
    }

    private List<JSONObject> likesOf(int tid) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i).getIntValue("tid") == tid) {
                list.add(likes.get(i));
            }
        }
        return list;
    }

    /** Page numbers count from 1. */
    private JSONObject likeList(Req r) {
        List<JSONObject> all = likesOf(num(r, "tid"));
        int size = Math.max(1, num(r, "size"));
        int from = (Math.max(1, num(r, "page")) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            list.add(profile(all.get(i).getString("uin")));
        }
        return ok(list);
    }

    private JSONObject likeMore(Req r) {
        int maxId = num(r, "max_id");
        int size = Math.max(1, num(r, "size"));
        String viewer = viewer(r);
        JSONArray list = new JSONArray();
        int minId = 0;
        for (JSONObject l : likesOf(num(r, "tid"))) {
            if (list.size() < size && (maxId <= 0 || l.getIntValue("id") < maxId)) {
                list.add(userInfo(l.getString("uin"), viewer));
                minId = l.getIntValue("id");
            }
        }
        return ok(page(list, "min_id", minId));
    }

    private JSONObject commentList(Req r) {
        List<JSONObject> all = commentsOf(num(r, "tid"));
        int maxId = num(r, "max_id");
        int size = Math.max(1, num(r, "size"));
        JSONArray latest = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && latest.size() < size; i--) {
            if (maxId <= 0 || all.get(i).getIntValue("cid") < maxId) {
                latest.add(commentView(all.get(i)));
            }
        }
        JSONObject o = new JSONObject();
        o.put("latest", latest);
        return ok(o);
    }

    private JSONObject addComment(Req r) {
        String me = need(r);
        JSONObject s = share(r, "tid");
        if (str(r, "content").trim().isEmpty()) {
            return fail("empty comment");
        }
        JSONObject c = new JSONObject(true);
        c.put("cid", ++lastId);
        c.put("tid", s.getIntValue("id"));
        c.put("uin", me);
        c.put("content", str(r, "content"));
        c.put("create_time", now());
        comments.add(c);
        return ok(commentView(c));
    }

    private JSONObject deleteShare(Req r) {
        String me = need(r);
        JSONObject s = share(r, "id");
        if (!me.equals(s.getString("uin"))) {
            return fail("not your share");
        }
        shares.remove(s.getIntValue("id"));
        return reply(0, "deleted", null);
    }

    private JSONObject expose(Req r) {
        JSONObject e = new JSONObject();
        e.putAll(r.params);
        e.put("uin", need(r));
        share(r, "tid");
        exposes.add(e);
        return reply(0, "report received", null);
    }

    /** Fields as the Social model names them; imgs_url and tags either JSON arrays or comma lists. */
    private JSONObject addShare(Req r) {
        String me = need(r);
        if (str(r, "video_url").isEmpty() && str(r, "imgs_url").isEmpty()) {
            return fail("a photo or a video is needed");
        }
        int id = num(r, "id") > 0 && !shares.containsKey(num(r, "id")) && num(r, "id") <= lastId ? num(r, "id") : ++lastId;
        JSONObject s = new JSONObject(true);
        s.put("id", id);
        s.put("uin", me);
        s.put("title", str(r, "title"));
        s.put("content", str(r, "content"));
        s.put("category", num(r, "category"));
        s.put("type", num(r, "type"));
        s.put("video_url", str(r, "video_url"));
        s.put("video_duration", num(r, "video_duration"));
        s.put("obd_url", str(r, "obd_url"));
        s.put("location", str(r, "location"));
        JSONArray imgs = list(str(r, "imgs_url"));
        s.put("imgs_url", imgs);
        String cover = !str(r, "cover").isEmpty() ? str(r, "cover") : imgs.isEmpty() ? "" : imgs.getString(0);
        JSONObject c = new JSONObject();
        c.put("url", cover);
        s.put("cover", c);
        s.put("preview", imgs);
        s.put("tags", list(str(r, "tags")));
        s.put("lookup_count", 0);
        s.put("is_delete", 0);
        s.put("create_time", now());
        shares.put(id, s);
        return reply(0, "published", socialView(s, me));
    }

    private static JSONArray list(String value) {
        if (value.startsWith("[")) {
            return JSON.parseArray(value);
        }
        JSONArray a = new JSONArray();
        for (String v : value.split(",")) {
            if (!v.trim().isEmpty()) {
                a.add(v.trim());
            }
        }
        return a;
    }

    private byte[] shareView(Req r) {
        JSONObject s = shares.get(num(r, "id"));
        if (s == null) {
            return null;
        }
        String media = !s.getString("video_url").isEmpty() ? "<video controls src=\"" + s.getString("video_url") + "\"></video>"
                : "<img src=\"" + s.getJSONObject("cover").getString("url") + "\">";
        return ("<html><body><h3>" + escape(s.getString("title")) + "</h3><p>" + escape(s.getString("content"))
                + "</p>" + media + "</body></html>").getBytes(UTF8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Tags in use, most used first. */
    private JSONObject tags() {
        final Map<String, Integer> counts = new HashMap<>();
        for (JSONObject s : shares.values()) {
            for (Object t : s.getJSONArray("tags")) {
                counts.put(String.valueOf(t), counts.containsKey(String.valueOf(t)) ? counts.get(String.valueOf(t)) + 1 : 1);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JSONArray list = new JSONArray();
        for (String name : names) {
            JSONObject t = new JSONObject();
            t.put("tag", name);
            list.add(t);
        }
        return ok(list);
    }

    private JSONObject uploadMedia(Req r) {
        need(r);
        JSONArray urls = new JSONArray();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            if (f.getValue().length > 0) {
                urls.add(storeFile(r.fileNames.get(f.getKey()), f.getValue()));
            }
        }
        if (urls.isEmpty()) {
            return fail("no file");
        }
        JSONObject o = new JSONObject(true);
        o.put("url", urls.get(0));
        o.put("urls", urls);
        return ok(o);
    }

    private JSONObject collect(Req r) {
        String me = need(r);
        int sid = share(r, "sid").getIntValue("id");
        boolean on = "1".equals(str(r, "status"));
        if (on && !collected(sid, me)) {
            JSONObject c = new JSONObject();
            c.put("id", ++lastId);
            c.put("sid", sid);
            c.put("uin", me);
            collects.add(c);
        } else if (!on) {
            for (int i = collects.size() - 1; i >= 0; i--) {
                if (collects.get(i).getIntValue("sid") == sid && collects.get(i).getString("uin").equals(me)) {
                    collects.remove(i);
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("is_collected", on ? 1 : 0);
        return reply(0, on ? "collected" : "collection removed", o);
    }

    private JSONObject collectList(Req r) {
        String uin = str(r, "uin");
        int maxId = num(r, "max_id");
        int size = Math.max(1, num(r, "size"));
        String viewer = viewer(r);
        JSONArray list = new JSONArray();
        int last = 0;
        for (int i = collects.size() - 1; i >= 0 && list.size() < size; i--) {
            JSONObject c = collects.get(i);
            if (uin.equals(c.getString("uin")) && (maxId <= 0 || c.getIntValue("id") < maxId) && shares.containsKey(c.getIntValue("sid"))) {
                list.add(socialView(shares.get(c.getIntValue("sid")), viewer));
                last = c.getIntValue("id");
            }
        }
        return ok(page(list, "max_id", last));
    }

    // ---- cars ----

    private JSONObject brands() {
        JSONArray list = new JSONArray();
        for (Object o : ref.getJSONArray("brands")) {
            JSONObject b = (JSONObject) o;
            JSONObject v = new JSONObject(true);
            v.put("id", b.get("id"));
            v.put("name", b.get("name"));
            v.put("bfirstletter", b.get("bfirstletter"));
            v.put("logo", base + "/img/brand/" + b.get("id") + ".png");
            list.add(v);
        }
        return ok(list);
    }

    private JSONObject findBrand(int brandId) {
        for (Object o : ref.getJSONArray("brands")) {
            if (((JSONObject) o).getIntValue("id") == brandId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject findSeries(int seriesId) {
        for (Object o : ref.getJSONArray("brands")) {
            for (Object s : ((JSONObject) o).getJSONArray("series")) {
                if (((JSONObject) s).getIntValue("id") == seriesId) {
                    return (JSONObject) s;
                }
            }
        }
        return null;
    }

    private JSONObject series(int brandId) {
        JSONObject b = findBrand(brandId);
        JSONArray list = new JSONArray();
        if (b != null) {
            for (Object o : b.getJSONArray("series")) {
                JSONObject v = new JSONObject(true);
                v.put("id", ((JSONObject) o).get("id"));
                v.put("name", ((JSONObject) o).get("name"));
                list.add(v);
            }
        }
        return ok(list);
    }

    private JSONObject specs(int seriesId) {
        JSONObject s = findSeries(seriesId);
        return s == null ? fail("no such series") : ok(s.getJSONObject("specs"));
    }

    private List<JSONObject> carsOf(String uin) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : cars) {
            if (uin.equals(c.getString("uin"))) {
                JSONObject v = new JSONObject(true);
                v.putAll(c);
                v.remove("uin");
                list.add(v);
            }
        }
        return list;
    }

    /** Names come from the reference data where the ids are known there. */
    private JSONObject saveCar(Req r) {
        String me = need(r);
        JSONObject car = null;
        if (r.path.endsWith("editCar")) {
            for (JSONObject c : cars) {
                if (c.getString("car_id").equals(str(r, "car_id")) && me.equals(c.getString("uin"))) {
                    car = c;
                }
            }
            if (car == null) {
                return fail("no such car");
            }
        } else {
            car = new JSONObject(true);
            car.put("car_id", String.valueOf(++lastId));
            car.put("uin", me);
            cars.add(car);
        }
        JSONObject brand = findBrand(num(r, "brand_id"));
        JSONObject series = findSeries(num(r, "series_id"));
        String specName = str(r, "spec_name");
        if (series != null) {
            for (Object year : series.getJSONObject("specs").values()) {
                for (Object spec : (JSONArray) year) {
                    if (((JSONObject) spec).getIntValue("id") == num(r, "spec_id")) {
                        specName = ((JSONObject) spec).getString("name");
                    }
                }
            }
        }
        car.put("brand_id", num(r, "brand_id"));
        car.put("brand_name", brand != null ? brand.getString("name") : str(r, "brand_name"));
        car.put("series_id", num(r, "series_id"));
        car.put("series_name", series != null ? series.getString("name") : str(r, "series_name"));
        car.put("spec_id", num(r, "spec_id"));
        car.put("spec_name", specName);
        JSONObject v = new JSONObject(true);
        v.putAll(car);
        v.remove("uin");
        return reply(0, "car saved", v);
    }

    // ---- acceleration tests ----

    private List<JSONObject> testsOf(String uin) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tests) {
            if (uin.equals(t.getString("uin"))) {
                list.add(t);
            }
        }
        return list;
    }

    /** The best test is the quickest one. */
    private JSONObject best(String uin) {
        JSONObject best = null;
        for (JSONObject t : testsOf(uin)) {
            if (best == null || t.getFloatValue("score") < best.getFloatValue("score")) {
                best = t;
            }
        }
        return best;
    }

    private static JSONObject record(JSONObject t) {
        if (t == null) {
            return null;
        }
        JSONObject v = new JSONObject(true);
        v.putAll(t);
        v.remove("uin");
        return v;
    }

    private JSONObject bestAndLast(Req r) {
        String me = need(r);
        List<JSONObject> own = testsOf(me);
        JSONObject o = new JSONObject(true);
        o.put("bestOne", record(best(me)));
        o.put("lastOne", own.isEmpty() ? null : record(own.get(own.size() - 1)));
        return ok(o);
    }

    private JSONObject history(Req r) {
        List<JSONObject> own = testsOf(need(r));
        int lastId = num(r, "lastId");
        int size = Math.max(1, num(r, "num"));
        JSONArray list = new JSONArray();
        for (int i = own.size() - 1; i >= 0 && list.size() < size; i--) {
            if (lastId <= 0 || own.get(i).getIntValue("id") < lastId) {
                list.add(record(own.get(i)));
            }
        }
        return ok(list);
    }

    /** Each user's best test, quickest first; pages count from 1. */
    private JSONObject ranks(Req r) {
        List<JSONObject> bests = new ArrayList<>();
        for (String uin : users.keySet()) {
            if (best(uin) != null) {
                bests.add(best(uin));
            }
        }
        Collections.sort(bests, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Float.compare(a.getFloatValue("score"), b.getFloatValue("score"));
            }
        });
        int page = Math.max(1, num(r, "page"));
        int size = Math.max(1, num(r, "num"));
        String viewer = viewer(r);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < bests.size() && i < page * size; i++) {
            JSONObject t = bests.get(i);
            JSONObject info = userInfo(t.getString("uin"), viewer);
            JSONObject e = new JSONObject(true);
            e.put("id", t.get("id"));
            e.put("uin", t.get("uin"));
            e.put("nickName", info.get("nick"));
            e.put("headPhoto", info.get("head_photo"));
            e.put("carName", info.get("car_name"));
            e.put("score", t.get("score"));
            e.put("rankTitle", "No." + (i + 1));
            list.add(e);
        }
        JSONObject o = new JSONObject(true);
        o.put("page", page);
        o.put("listnum", bests.size());
        o.put("testList", list);
        return ok(o);
    }

    /**
     * mini_obd holds one JSON sample a line: its "time" in milliseconds and its "speed" in km/h. The
     * score is the test's length in seconds from first to last sample; score1..3 are the seconds to
     * 40, 60 and 100 km/h.
     */
    private JSONObject addTest(Req r) {
        String me = need(r);
        byte[] obd = r.files.get("mini_obd");
        List<JSONObject> samples = new ArrayList<>();
        if (obd != null) {
            for (String line : new String(obd, UTF8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    samples.add(JSON.parseObject(line));
                }
            }
        }
        Collections.sort(samples, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.getLongValue("time"), b.getLongValue("time"));
            }
        });
        if (samples.size() < 2) {
            return fail("too few samples");
        }
        JSONObject t = new JSONObject(true);
        t.put("id", ++lastId);
        t.put("uin", me);
        t.put("time", now());
        t.put("score", String.format(Locale.US, "%.2f", secondsTo(samples, samples.get(samples.size() - 1))));
        t.put("score1", round(secondsTo(samples, 40)));
        t.put("score2", round(secondsTo(samples, 60)));
        t.put("score3", round(secondsTo(samples, 100)));
        if (r.files.get("mini_pic") != null) {
            t.put("pic_url", storeFile(r.fileNames.get("mini_pic"), r.files.get("mini_pic")));
        }
        tests.add(t);
        return ok(record(t));
    }

    /** Seconds from the first sample to the first one at speed km/h or above; 0 where none is. */
    private static double secondsTo(List<JSONObject> samples, int speed) {
        for (JSONObject s : samples) {
            if (s.getDoubleValue("speed") >= speed) {
                return secondsTo(samples, s);
            }
        }
        return 0;
    }

    private static double secondsTo(List<JSONObject> samples, JSONObject sample) {
        return (sample.getLongValue("time") - samples.get(0).getLongValue("time")) / 1000.0;
    }

    /** A test with its driver's car, and the best test of every other user to compare with. */
    private JSONObject testDetail(int id, String viewer) {
        for (JSONObject t : tests) {
            if (t.getIntValue("id") == id) {
                JSONObject v = record(t);
                JSONObject info = userInfo(t.getString("uin"), viewer);
                v.put("nickName", info.get("nick"));
                v.put("carName", info.get("car_name"));
                JSONArray compare = new JSONArray();
                for (String uin : users.keySet()) {
                    if (!uin.equals(t.getString("uin")) && best(uin) != null) {
                        JSONObject c = new JSONObject(true);
                        c.put("carName", userInfo(uin, viewer).get("car_name"));
                        c.put("score", best(uin).get("score"));
                        compare.add(c);
                    }
                }
                v.put("compareList", compare);
                return ok(v);
            }
        }
        return fail("no such test");
    }

    /** The web page of a fault code: its descriptions, scope and comment, or that it is unknown. */
    private byte[] breakdownPage(String code) {
        JSONObject b = breakdown(code);
        StringBuilder body = new StringBuilder(b == null ? "Unknown fault code" : "");
        for (String key : new String[]{"cn_define", "en_define", "scope", "comment"}) {
            if (b != null && b.getString(key) != null) {
                body.append(escape(b.getString(key))).append("<br>");
            }
        }
        return ("<html><body><h3>" + escape(code) + "</h3>" + body + "</body></html>").getBytes(UTF8);
    }

    private JSONObject breakdown(String code) {
        return ref.getJSONObject("breakdowns").getJSONObject(code);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- banners and updates ----

    private JSONObject banner(int id) {
        JSONArray list = ref.getJSONArray("banners");
        return id >= 1 && id <= list.size() ? list.getJSONObject(id - 1) : null;
    }

    private JSONObject banners() {
        JSONArray pics = new JSONArray();
        for (int i = 1; banner(i) != null; i++) {
            JSONObject b = new JSONObject(true);
            b.put("id", i);
            b.put("title", banner(i).getString("title"));
            b.put("picUrl", base + "/apage/pic?id=" + i);
            b.put("linkUrl", base + "/apage/view?id=" + i);
            pics.add(b);
        }
        JSONObject o = new JSONObject();
        o.put("pics", pics);
        return ok(o);
    }

    private byte[] bannerPage(int id) {
        JSONObject b = banner(id);
        return b == null ? null : ("<html><body style=\"background:#" + b.getString("color") + "\"><h2>"
                + escape(b.getString("title")) + "</h2></body></html>").getBytes(UTF8);
    }

    /** A solid 64x32 picture in the given colour. */
    private static byte[] png(String rgb) {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    /** The package served for a version: its name and description, so size and md5 are its own. */
    private byte[] updatePackage(String name) {
        JSONObject app = ref.getJSONObject("app");
        JSONObject fw = ref.getJSONObject("firmware");
        if (name.equals(appPackageName())) {
            return (name + "\n" + app.getString("desc") + "\n").getBytes(UTF8);
        }
        if (name.equals(fw.getString("model") + "-" + fw.getString("version") + "-full_img.fex")) {
            return (name + "\n" + fw.getString("desc") + "\n").getBytes(UTF8);
        }
        return null;
    }

    private String appPackageName() {
        return "app-" + ref.getJSONObject("app").getString("version_code") + ".apk";
    }

    private JSONObject updateInfo(String fileName, String versionCode, String versionName, String desc, boolean newer) {
        byte[] pkg = updatePackage(fileName);
        JSONObject o = new JSONObject(true);
        o.put("version_code", versionCode);
        o.put("version_name", versionName);
        o.put("desc", desc);
        o.put("download_url", base + "/awclient/file/" + fileName);
        o.put("size", pkg.length);
        o.put("md5", md5(pkg));
        o.put("up_flag", newer ? 1 : 0);
        return ok(o);
    }

    private JSONObject appUpdate(Req r) {
        JSONObject app = ref.getJSONObject("app");
        boolean newer = app.getIntValue("version_code") > num(r, "version_code");
        return updateInfo(appPackageName(), app.getString("version_code"), app.getString("version_name"), app.getString("desc"), newer);
    }

    /** version_name comes as "model-version"; only the firmware's own model gets an update. */
    private JSONObject otaUpdate(Req r) {
        JSONObject fw = ref.getJSONObject("firmware");
        String[] asked = str(r, "version_name").split("-", 2);
        if (asked.length < 2 || !asked[0].equals(fw.getString("model"))) {
            return fail("no firmware for this model");
        }
        String name = fw.getString("model") + "-" + fw.getString("version");
        return updateInfo(name + "-full_img.fex", "", name, fw.getString("desc"), newerVersion(asked[1], fw.getString("version")));
    }

    /** "V1.2.3" against "V1.3.0", part by part. */
    private static boolean newerVersion(String old, String candidate) {
        String[] a = old.replaceAll("^[^0-9]*", "").split("\\.");
        String[] b = candidate.replaceAll("^[^0-9]*", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseOr0(a[i]) : 0;
            int y = i < b.length ? parseOr0(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- devices, packets and trips ----

    /** hardware is "sn;cpu;mac;vsn", its name (mark) the sn; the first signed-in user to ask becomes its owner. */
    private JSONObject device(String hardware, String owner) {
        JSONObject d = devices.get(hardware);
        if (d == null) {
            String[] parts = hardware.split(";", -1);
            d = new JSONObject(true);
            d.put("device_id", ++lastId);
            d.put("host_device", base);
            d.put("sn", parts[0]);
            d.put("cpu", parts.length > 1 ? parts[1] : "");
            d.put("vsn", parts.length > 3 ? parts[3] : "");
            d.put("ssid", "");
            d.put("mark", parts[0]);
            d.put("auth", 1);
            devices.put(hardware, d);
        }
        if (owner != null && d.getString("owner_uin") == null) {
            d.put("owner_uin", owner);
            d.put("owner_nick", users.get(owner).getString("nick"));
        }
        return d;
    }

    private JSONObject deviceInfo(Req r) {
        String me = need(r);
        if (str(r, "hardware").isEmpty()) {
            return fail("no hardware id");
        }
        return ok(device(str(r, "hardware"), me));
    }

    private JSONObject myDevices(Req r) {
        String me = need(r);
        JSONArray list = new JSONArray();
        for (JSONObject d : devices.values()) {
            if (me.equals(d.getString("owner_uin"))) {
                list.add(d);
            }
        }
        return ok(list);
    }

    private JSONObject queryUploaded(Req r) {
        need(r);
        JSONArray wanted = new JSONArray();
        for (String md5 : str(r, "hashs").split(";")) {
            if (!md5.isEmpty() && !packets.containsKey(md5)) {
                wanted.add(md5);
            }
        }
        JSONObject o = new JSONObject();
        o.put("new", wanted);
        return ok(o);
    }

    /**
     * A packet holds one JSON sample a line: "time" (seconds or milliseconds), "la", "ln" and "sp"
     * (km/h). A packet with position samples makes one trip of its device.
     */
    private JSONObject uploadPacket(Req r) {
        need(r);
        byte[] data = r.files.get("mini_report");
        if (data == null || r.hardware == null) {
            return fail("packet and hardware needed");
        }
        if (!md5(data).equalsIgnoreCase(str(r, "md5"))) {
            return fail("md5 does not match");
        }
        JSONArray points = new JSONArray();
        for (String line : new String(data, UTF8).split("\n")) {
            if (line.trim().startsWith("{")) {
                JSONObject s = JSON.parseObject(line);
                if (s.containsKey("la") && s.containsKey("ln")) {
                    long t = s.getLongValue("time");
                    s.put("time", t > 100000000000L ? t : t * 1000);
                    points.add(s);
                }
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("trip_id", ++lastId);
        p.put("device_id", device(r.hardware, null).get("device_id"));
        p.put("name", r.fileNames.get("mini_report"));
        p.put("points", points);
        packets.put(str(r, "md5"), p);
        return ok(null);
    }

    private List<JSONObject> tripsOf(int deviceId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : packets.values()) {
            if (p.getIntValue("device_id") == deviceId && !p.getJSONArray("points").isEmpty()) {
                list.add(p);
            }
        }
        return list;
    }

    private static String day(long millis, long offsetSeconds, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis + offsetSeconds * 1000));
    }

    private static double km(JSONObject a, JSONObject b) {
        double la1 = Math.toRadians(a.getDoubleValue("la")), la2 = Math.toRadians(b.getDoubleValue("la"));
        double dLn = Math.toRadians(b.getDoubleValue("ln") - a.getDoubleValue("ln"));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLn / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JSONObject point(JSONObject s) {
        JSONObject o = new JSONObject(true);
        o.put("time", s.get("time"));
        o.put("la", s.get("la"));
        o.put("ln", s.get("ln"));
        o.put("addr", "");
        return o;
    }

    /** A trip as RouteInfoEntity reads it, times in milliseconds. */
    private static JSONObject trip(JSONObject p, boolean withTracks, long offset) {
        JSONArray pts = p.getJSONArray("points");
        JSONObject first = pts.getJSONObject(0), last = pts.getJSONObject(pts.size() - 1);
        double mileage = 0;
        int maxSpeed = 0;
        long speedSum = 0;
        JSONArray tracks = new JSONArray();
        for (int i = 0; i < pts.size(); i++) {
            JSONObject s = pts.getJSONObject(i);
            mileage += i > 0 ? km(pts.getJSONObject(i - 1), s) : 0;
            maxSpeed = Math.max(maxSpeed, s.getIntValue("sp"));
            speedSum += s.getIntValue("sp");
            JSONObject t = new JSONObject(true);
            t.put("la", s.get("la"));
            t.put("ln", s.get("ln"));
            t.put("sp", s.getIntValue("sp"));
            tracks.add(t);
        }
        long start = first.getLongValue("time"), end = last.getLongValue("time");
        JSONObject o = new JSONObject(true);
        o.put("trip_id", p.get("trip_id"));
        o.put("device_id", p.get("device_id"));
        o.put("trip_no", p.getString("name"));
        o.put("title", day(start, offset, "HH:mm") + " - " + day(end, offset, "HH:mm"));
        o.put("start_time", start);
        o.put("end_time", end);
        o.put("total_time", end - start);
        o.put("have_gps", 1);
        o.put("have_obd", 0);
        o.put("mileage", round(mileage));
        o.put("max_speed", maxSpeed);
        o.put("average_speed", (int) (speedSum / pts.size()));
        o.put("start_point", point(first));
        o.put("end_point", point(last));
        if (withTracks) {
            o.put("tracks", tracks);
        }
        return o;
    }

    /** dates: the days of month m (yyyyMM) with a trip; the calendar greys out the others. */
    private JSONObject monthTrips(Req r) {
        need(r);
        String m = str(r, "m");
        long offset = num(r, "timeOffset");
        Set<Integer> driven = new HashSet<>();
        for (JSONObject p : tripsOf(num(r, "deviceid"))) {
            long t = p.getJSONArray("points").getJSONObject(0).getLongValue("time");
            if (day(t, offset, "yyyyMM").equals(m)) {
                driven.add(Integer.parseInt(day(t, offset, "d")));
            }
        }
        JSONArray dates = new JSONArray();
        dates.addAll(new java.util.TreeSet<>(driven));
        JSONObject o = new JSONObject(true);
        o.put("month", m);
        o.put("dates", dates);
        return ok(o);
    }

    private JSONObject dayTrips(Req r) {
        need(r);
        long offset = num(r, "timeOffset");
        JSONArray list = new JSONArray();
        for (JSONObject p : tripsOf(num(r, "deviceid"))) {
            if (day(p.getJSONArray("points").getJSONObject(0).getLongValue("time"), offset, "yyyyMMdd").equals(str(r, "day"))) {
                list.add(trip(p, false, offset));
            }
        }
        return ok(list);
    }

    /** Without tripid: the device's latest trip. */
    private JSONObject tripInfo(Req r) {
        need(r);
        List<JSONObject> trips = tripsOf(num(r, "deviceid"));
        long offset = num(r, "timeOffset");
        for (int i = trips.size() - 1; i >= 0; i--) {
            if (!r.params.containsKey("tripid") || trips.get(i).getIntValue("trip_id") == num(r, "tripid")) {
                return ok(trip(trips.get(i), true, offset));
            }
        }
        return ok(null);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
