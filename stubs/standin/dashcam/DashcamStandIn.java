/*
 * Dashcam stand-in: a plain Java device stand-in for the dashcam the app connects to (not the
 * camera's code). One small server on this machine answers the app's HTTP device API and its
 * IOCtrl link, from a folder of sample media files:
 *   HTTP on <port>: GET /api/config, POST /api/ctrl (cmd, arg), GET /data/sunxi.db (the folder's
 *   files), GET of each file by its path and of its thumbnail (<dir>/.thumb/<name>_net.jpg),
 *   POST /api/otaupload (kept under <folder>/.ota); on IOCtrl 41067 it fetches the package the
 *   phone serves at the address given into <folder>/.ota/full_img.fex.
 *   IOCtrl on <port> + 1: the framed link described in com.meltelin.un.tool.util.UNTool.
 * Settings the app sends are kept in the config, so a later read returns them. Files in
 * <folder>/packet are the drive-data packets of the packet list (41118). Format (40991) deletes
 * the folder's files; factory reset (41044) restores the model's default config; power off
 * (41098) ends the phone's link and stops the stand-in.
 * Start: java -cp target/classes:<fastjson jar> standin.dashcam.DashcamStandIn <folder> [port] [--obd] [--360]
 * (--obd: an OBD dashcam, --360: a 360 camera); typing "acc 1" / "acc 0" on its console sends the
 * acceleration test's start / end (41082) to the logged-in phone, as accelerationTest does in runs.
 */
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DashcamStandIn {

    private Thread liveThread;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAGIC = 0x4F494E55;
    private static final long CARD_MB = 30436;

    /** Setting commands and the config field each one sets; the reply is the command + 1. */
    private static final Map<Integer, String> SETTINGS = new HashMap<>();

    static {
        String[] pairs = {"40961 record_quality", "40963 record_duration", "40965 photo_quality",
                "40967 white_balance", "40969 exposure", "40973 record_sound", "40979 language",
                "40985 impact_sensitivity", "40989 watermark", "40993 screen_sleep", "41028 record_delayp",
                "41030 slow_record_mode", "41036 photo_timetakephotos", "41038 photo_automatictakephotos",
                "41040 led_freq", "41042 led_on_off", "41046 image_rotation", "41048 motion_take_photo_mode",
                "41086 shutdown_mode", "41090 debug_mode", "41092 sound_vol", "41094 wakeup_val",
                "41104 adas_fcw_switch", "41106 adas_fcw_sensitivity", "41108 adas_fcw_speed",
                "41110 adas_ldw_switch", "41112 adas_ldw_sensitivity", "41114 adas_tips_mode",
                "41120 gps_tips_mode", "41140 startup_voice", "41142 net_preview_quality",
                "41146 measure_unit", "41150 take_photo_mode", "41152 voice_lang", "41156 wifi_connect_mode",
                "41162 obd_low_voltage", "41164 obd_winter_low_voltage", "41178 park_timelapse",
                "41192 wifi_boot_connect_mode", "45067 auto_shutdown"};
        for (String pair : pairs) {
            String[] parts = pair.split(" ");
            SETTINGS.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    private final File folder;
    private final boolean obd;
    private final boolean camera360;
    private final JSONObject config = new JSONObject(true);
    private final Set<String> locked = new HashSet<>();
    private final long startedAt = System.currentTimeMillis();
    private long clockOffsetSeconds;
    private int timezoneSeconds;
    private HttpServer http;
    private ServerSocket ioctrl;
    private Socket session;
    private OutputStream sessionOut;

    public DashcamStandIn(File folder) {
        this(folder, false, false);
    }

    /** A model: obd an OBD dashcam (OBD and low-voltage support, an adapter in), camera360 a 360 camera. */
    public DashcamStandIn(File folder, boolean obd, boolean camera360) {
        this.folder = folder;
        this.obd = obd;
        this.camera360 = camera360;
        defaults();
    }

    /** The model's default config, as made and as a factory reset (41044) restores it. */
    private synchronized void defaults() {
        config.clear();
        String[] texts = {"uid STANDIN0001", "product_sn SN-STANDIN-0001", "product_vsn V3.5",
                "firmware_version 1.0.0", "otaVersion X1-V1.0.0", "buildTime 1704110400", "manufacturer standin",
                "wifiPsd 12345678", "wifi_ap_ssid DASHCAM-STANDIN", "wifi_ap_passwd 12345678"};
        for (String pair : texts) {
            config.put(pair.split(" ")[0], pair.split(" ")[1]);
        }
        int obdFlag = obd ? 1 : 0;
        String[] numbers = {"dev_type " + (camera360 ? 5 : 2), "config_version 6", "support_gps 1", "support_edog 1",
                "support_adas 1", "support_backcamera 1", "have_backcamera 1", "support_obd " + obdFlag,
                "have_obd " + obdFlag, "support_battery 0", "support_wifi_connect 1", "support_low_voltage " + obdFlag,
                "support_gui 1", "lang_bitmap 3", "voice_lang_bitmap 3", "record_quality_bitmap 7",
                "wifi_boot_connect_mode 0", "tfcard_state 1", "record_switch 1", "boot_record 1", "language 1",
                "gps_tips_mode 1", "gps_data_version 1", "record_duration 1"};
        for (String pair : numbers) {
            config.put(pair.split(" ")[0], Integer.valueOf(pair.split(" ")[1]));
        }
        for (String field : SETTINGS.values()) {
            if (!config.containsKey(field)) {
                config.put(field, 0);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "dashcam-media");
        folder.mkdirs();
        List<String> options = Arrays.asList(args);
        DashcamStandIn standIn = new DashcamStandIn(folder, options.contains("--obd"), options.contains("--360"));
        standIn.start(args.length > 1 && !args[1].startsWith("--") ? Integer.parseInt(args[1]) : 8080);
        System.out.println("dashcam stand-in at " + standIn.address() + " (IOCtrl port +1), media " + folder.getAbsolutePath());
        System.out.println("type \"acc 1\" / \"acc 0\" to send the acceleration test's start / end (41082)");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, UTF8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("acc") && words[1].matches("[01]")) {
                System.out.println(standIn.accelerationTest(words[1].equals("1")) ? "sent 41082 = " + words[1] : "no phone logged in");
            }
        }
    }

    /** Sends the acceleration test's start (true) or end (41082 = 1 / 0) unasked; false without a logged-in phone. */
    public boolean accelerationTest(boolean started) throws IOException {
        OutputStream out;
        synchronized (this) {
            out = sessionOut;
        }
        if (out == null) {
            return false;
        }
        send(out, 41082, intValue(started ? 1 : 0));
        return true;
    }

    /** Starts on port (0: a free one) and port + 1. */
    public synchronized void start(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        while (true) {
            http = HttpServer.create(new InetSocketAddress(local, port), 0);
            try {
                ioctrl = new ServerSocket(http.getAddress().getPort() + 1, 4, local);
                break;
            } catch (IOException e) {
                http.stop(0);
                if (port != 0) {
                    throw e;
                }
            }
        }
        http.createContext("/", this::handleHttp);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        Thread accept = new Thread(this::acceptLoop, "standin-ioctrl");
        accept.setDaemon(true);
        accept.start();
    }

    /** "127.0.0.1:<http port>", the address the app is pointed at. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
        close(ioctrl);
        close(session);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/config")) {
                reply(exchange, 200, result(0, "ok", configJson()));
            } else if (path.equals("/api/ctrl")) {
                Map<String, String> form = form(readAll(exchange.getRequestBody()));
                boolean ok = setting(Integer.parseInt(form.get("cmd")), Integer.parseInt(form.get("arg")));
                reply(exchange, 200, result(ok ? 0 : 1, ok ? "ok" : "unknown cmd", null));
            } else if (path.equals("/api/otaupload")) {
                otaUpload(exchange);
            } else if (path.equals("/data/sunxi.db")) {
                reply(exchange, 200, SunxiDb.build(rows()));
            } else if (path.contains("/.thumb/") && path.endsWith("_net.jpg")) {
                thumbnail(exchange, path);
            } else {
                File file = fileAt(path);
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, result(1, String.valueOf(e), null));
        }
    }

    private static byte[] result(int code, String msg, String data) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        return json.toJSONString().getBytes(UTF8);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, UTF8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** A multipart upload (part "ota_upload") is kept; the answer names the kept file. */
    private void otaUpload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            reply(exchange, 200, result(1, "no file", null));
            return;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(UTF8);
        int part = indexOf(body, "name=\"ota_upload\"".getBytes(UTF8), 0);
        int nameAt = part < 0 ? -1 : indexOf(body, "filename=\"".getBytes(UTF8), part);
        int start = part < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(UTF8), part);
        int end = start < 0 ? -1 : indexOf(body, boundary, start);
        if (nameAt < 0 || end < 0) {
            reply(exchange, 200, result(1, "no ota_upload part", null));
            return;
        }
        String name = new String(body, nameAt + 10, indexOf(body, "\"".getBytes(UTF8), nameAt + 10) - nameAt - 10, UTF8);
        byte[] content = Arrays.copyOfRange(body, start + 4, end - 2);
        File dir = new File(folder, ".ota");
        dir.mkdirs();
        Files.write(new File(dir, new File(name).getName()).toPath(), content);
        JSONObject data = new JSONObject(true);
        data.put("file", name);
        data.put("size", content.length);
        data.put("md5", md5(content));
        reply(exchange, 200, result(0, "ok", data.toJSONString()));
    }

    private void thumbnail(HttpExchange exchange, String path) throws IOException {
        int thumbAt = path.indexOf("/.thumb/");
        String base = path.substring(thumbAt + 8, path.length() - "_net.jpg".length());
        File own = fileAt(path);
        File photo = fileAt(path.substring(0, thumbAt) + "/" + base + ".jpg");
        if (own != null && own.isFile()) {
            reply(exchange, 200, Files.readAllBytes(own.toPath()));
        } else if (photo != null && photo.isFile()) {
            reply(exchange, 200, Files.readAllBytes(photo.toPath()));
        } else if (fileAt(path.substring(0, thumbAt) + "/" + base + ".mp4") != null) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    image.setRGB(x, y, 0x305070);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            reply(exchange, 200, out.toByteArray());
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    /** The file at a device path, or null when the path leaves the folder. */
    private File fileAt(String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        return file.getPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }

    private String location(File file) throws IOException {
        return file.getCanonicalPath().substring(folder.getCanonicalPath().length()).replace(File.separatorChar, '/');
    }

    /** The sunxi.db rows: every photo and video in the folder, outside .thumb, .ota and packet. */
    private synchronized List<Object[]> rows() throws IOException {
        List<Object[]> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (File file : files(folder)) {
            String location = location(file);
            String name = file.getName().toLowerCase(Locale.US);
            String type = name.endsWith(".mp4") ? "video" : name.matches(".*\\.(jpg|jpeg|png)") ? "photo" : null;
            if (type == null || location.contains("/.thumb/") || location.startsWith("/.ota/") || location.startsWith("/packet/")) {
                continue;
            }
            rows.add(new Object[]{location, format.format(new Date(file.lastModified())), type,
                    locked.contains(location) ? "lock" : "", file.length()});
        }
        return rows;
    }

    private static List<File> files(File dir) {
        List<File> all = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    all.addAll(files(child));
                } else {
                    all.add(child);
                }
            }
        }
        return all;
    }

    // ---------------------------------------------------------------- IOCtrl

    private void acceptLoop() {
        while (!ioctrl.isClosed()) {
            try {
                final Socket socket = ioctrl.accept();
                Thread thread = new Thread(() -> serve(socket), "standin-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                ByteBuffer header = read(in, 12);
                if (header.getInt() != MAGIC) {
                    break;
                }
                int type = header.getInt();
                int length = header.getInt();
                if (length < 0 || length > (1 << 20)) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (!command(socket, out, type, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN), payload)) {
                    break;
                }
            }
        } catch (IOException ignored) {
            // the phone went away
        } finally {
            synchronized (this) {
                if (session == socket) {
                    session = null;
                    sessionOut = null;
                    notifyAll();
                }
            }
            close(socket);
        }
    }

    /** Answers one command; false ends the connection. */
    private boolean command(Socket socket, OutputStream out, int type, ByteBuffer arg, byte[] payload) throws IOException {
        switch (type) {
            case 12288: // login; a phone that just reconnected gets a moment for its old link to end
                synchronized (this) {
                    long until = System.currentTimeMillis() + 500;
                    while (session != null && session != socket && System.currentTimeMillis() < until) {
                        try {
                            wait(50);
                        } catch (InterruptedException e) {
                            return false;
                        }
                    }
                    if (session != null && session != socket) {
                        send(out, 12291, new byte[0]);
                        return false;
                    }
                    session = socket;
                    sessionOut = out;
                }
                send(out, 12289, new byte[0]);
                return true;
            case 12321: // LAN search
                send(out, 12322, le(128).put(fixed(config.getString("uid"), 64)).put(fixed(address(), 64)).array());
                return false;
            case 12304: // video stream: answered, no pictures
                send(out, 12305, intValue(0));
                return true;
            case 12306: // app state
                return true;
            case 41012:
                byte[] json = configJson().getBytes(UTF8);
                send(out, 41013, le(4 + json.length).putInt(json.length).put(json).array());
                return true;
            case 41102:
                send(out, 41103, states());
                return true;
            case 41002:
                send(out, 41003, capacity());
                return true;
            case 41004:
                send(out, 41005, intValue(deleteFile(text(payload, 0, 256)) ? 0 : 1));
                return true;
            case 41180:
                String request = new String(payload, UTF8).trim();
                int comma = request.indexOf(',');
                send(out, 41181, intValue(comma > 0 && lockFile(request.substring(comma + 1), request.startsWith("1")) ? 0 : 1));
                return true;
            case 41118:
                sendPackets(out);
                return true;
            case 41144: // network time: seconds, zone offset
                synchronized (this) {
                    clockOffsetSeconds = arg.getLong() - System.currentTimeMillis() / 1000;
                    timezoneSeconds = arg.getInt();
                }
                send(out, 41145, intValue(0));
                return true;
            case 40977: // local time fields
                send(out, 40978, intValue(payload.length == 24 ? 0 : 1));
                return true;
            case 41009: // the hotspot password (the name stays)
                send(out, 41010, intValue(wifiSetting(text(payload, 64, 64), text(payload, 128, 64)) ? 0 : 1));
                return true;
            case 41154: // AP / station network
                synchronized (this) {
                    config.put("wifi_connect_mode", arg.getInt());
                    config.put("wifi_ap_ssid", text(payload, 4, 64));
                    config.put("wifi_ap_passwd", text(payload, 68, 64));
                }
                send(out, 41155, intValue(0));
                return true;
            case 41067: // OTA address: fetch the package the phone serves there into <folder>/.ota
                fetchOta(text(payload, 0, 32), text(payload, 32, 16));
                send(out, 41068, intValue(0));
                return true;
            case 41074: // live OBD data: 2 starts the 41116 stream, 0 stops it
                liveData(out, payload.length == 4 ? arg.getInt() : 0);
                send(out, 41075, intValue(0));
                return true;
            case 40991: // format: the card is emptied
                format();
                send(out, 40992, intValue(0));
                send(out, 41069, intValue(1));
                return true;
            case 41098: // power off: the phone's link ends and the dashcam stops
                stop();
                return false;
            case 41044: // factory reset
                defaults();
                send(out, 41045, intValue(0));
                return true;
            default: // a setting (stored), or a plain command (reboot, report, HUD, OTA address ...)
                boolean ok = !SETTINGS.containsKey(type) || payload.length == 4 && setting(type, arg.getInt());
                send(out, type + 1, intValue(ok ? 0 : 1));
                return true;
        }
    }

    /**
     * Streams a drive once a second while the phone asks for live data: the speed climbs to
     * 100 km/h and back over 40 s, engine speed and distance follow it (fields as OBDRTData reads
     * them, the seconds driven last).
     */
    private synchronized void liveData(final OutputStream out, int mode) {
        if (liveThread != null) {
            liveThread.interrupt();
            liveThread = null;
        }
        if (mode != 2) {
            return;
        }
        liveThread = new Thread(() -> {
            double range = 0;
            try {
                for (int second = 0; !Thread.currentThread().isInterrupted(); second++) {
                    int phase = second % 40;
                    int speed = (phase <= 20 ? phase : 40 - phase) * 5;
                    range += speed / 3600.0;
                    String line = "0,0," + (800 + speed * 25) + "," + speed + ",0,0,90,50,0," + (int) range
                            + "," + (12000 + (int) range) + ",0,0,0,0,0," + second;
                    send(out, 41116, line.getBytes(UTF8));
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException ignored) {
                // the phone went away, or stopped the stream
            }
        }, "standin-live");
        liveThread.setDaemon(true);
        liveThread.start();
    }

    private void fetchOta(final String host, final String port) {
        Thread fetch = new Thread(() -> {
            try (Socket socket = connectOta(host, Integer.parseInt(port.trim()))) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                File dir = new File(folder, ".ota");
                dir.mkdirs();
                Files.write(new File(dir, "full_img.fex").toPath(), bytes.toByteArray());
            } catch (IOException | NumberFormatException ignored) {
                // no package
            }
        }, "standin-ota");
        fetch.setDaemon(true);
        fetch.start();
    }

    /** The phone may send the address before it listens there; the dashcam retries for 5 s. */
    private static Socket connectOta(String host, int port) throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                return new Socket(host, port);
            } catch (java.net.ConnectException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private synchronized String configJson() {
        return config.toJSONString();
    }

    /** Stores a setting command's value; false for a command that sets nothing. */
    private synchronized boolean setting(int cmd, int value) {
        String field = SETTINGS.get(cmd);
        if (field != null) {
            config.put(field, value);
        }
        return field != null;
    }

    /** The hotspot password, wifiPsd. */
    private synchronized boolean wifiSetting(String oldPassword, String newPassword) {
        if (!oldPassword.equals(config.getString("wifiPsd")) || newPassword.length() < 8) {
            return false;
        }
        config.put("wifiPsd", newPassword);
        return true;
    }

    private synchronized void format() {
        for (File file : files(folder)) {
            file.delete();
        }
        locked.clear();
    }

    private synchronized boolean deleteFile(String location) throws IOException {
        File file = fileAt(location);
        locked.remove(location);
        return file != null && file.isFile() && file.delete();
    }

    private synchronized boolean lockFile(String location, boolean lock) throws IOException {
        File file = fileAt(location);
        if (file == null || !file.isFile()) {
            return false;
        }
        if (lock) {
            locked.add(location);
        } else {
            locked.remove(location);
        }
        return true;
    }

    private synchronized byte[] states() {
        long now = System.currentTimeMillis() / 1000 + clockOffsetSeconds;
        ByteBuffer b = le(20 * 4 + 3 * 8);
        // OBD status 2 (normal) with an adapter in; battery voltage in tenths, charging while the drive streams
        boolean obdIn = config.getIntValue("have_obd") > 0;
        int[] values = {config.getIntValue("record_switch"), config.getIntValue("record_sound"), obdIn ? 2 : 0, 0,
                obdIn ? (liveThread != null ? 142 : 124) : 0, config.getIntValue("have_backcamera"), 0, 0, 0,
                config.getIntValue("tfcard_state"), 1, 8, 3990420, 11640740, 90, 0, 12, 453,
                timezoneSeconds, (int) now};
        for (int value : values) {
            b.putInt(value);
        }
        b.putLong(now).putLong((System.currentTimeMillis() - startedAt) / 1000).putLong(files(new File(folder, "packet")).size());
        return b.array();
    }

    private byte[] capacity() {
        long used = 0;
        long sos = 0;
        long wonderful = 0;
        for (File file : files(folder)) {
            used += file.length();
            if (file.getName().contains("SOS")) {
                sos += file.length();
            } else if (file.getName().contains("WON")) {
                wonderful += file.length();
            }
        }
        long mb = 1024 * 1024;
        return le(36).putInt(config.getIntValue("tfcard_state")).putLong(CARD_MB).putLong(CARD_MB - (used + mb - 1) / mb)
                .putLong(sos / mb).putLong(wonderful / mb).array();
    }

    /** The packet list as JSON, in chunks of at most 1024 bytes (41119). */
    private void sendPackets(OutputStream out) throws IOException {
        JSONArray list = new JSONArray();
        for (File file : files(new File(folder, "packet"))) {
            JSONObject entry = new JSONObject(true);
            entry.put("name", file.getName());
            entry.put("path", location(file));
            entry.put("size", file.length());
            entry.put("time", (int) (file.lastModified() / 1000));
            entry.put("md5", md5(Files.readAllBytes(file.toPath())));
            list.add(entry);
        }
        byte[] all = list.isEmpty() ? new byte[0] : list.toJSONString().getBytes(UTF8);
        int offset = 0;
        do {
            int length = Math.min(1024, all.length - offset);
            send(out, 41119, le(12 + length).putInt(all.length).putInt(offset).putInt(length).put(all, offset, length).array());
            offset += length;
        } while (offset < all.length);
    }

    private static void send(OutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(le(12 + payload.length).putInt(MAGIC).putInt(type).putInt(payload.length).put(payload).array());
            out.flush();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] intValue(int value) {
        return le(4).putInt(value).array();
    }

    private static ByteBuffer read(DataInputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fixed(String value, int size) {
        byte[] bytes = value.getBytes(UTF8);
        return Arrays.copyOf(bytes, size);
    }

    /** A NUL-padded string field. */
    private static String text(byte[] payload, int offset, int size) {
        if (payload.length < offset + size) {
            return "";
        }
        int end = offset;
        while (end < offset + size && payload[end] != 0) {
            end++;
        }
        return new String(payload, offset, end - offset, UTF8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
