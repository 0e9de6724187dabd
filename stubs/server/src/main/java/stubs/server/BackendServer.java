// Replacement for the app's HTTP backend (the real one cannot be had): answers every endpoint the
// app calls, on 127.0.0.1 only, in the app's wire format, over the data files in stubs/server/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Paths: {@code /main/<endpoint>} (server_url), {@code /sport/getMatches} (sport_server_url),
 * {@code /lana/film/getShowStreamURL} (any Host), {@code /series/<list>}, {@code /episodes/<series id>},
 * {@code /stream/<name>.wav} (a live channel's {@code live_…} stream has no end),
 * {@code /live/img/users/posts|profiles/<name>.jpg} (file_server_url = "/"),
 * {@code /img/<folder>/<name>.png} (each picture that the data names, as a placeholder).
 * Endpoints are picked by the last path segment. Runs on a copy of the data folder, so the committed
 * files never change; accounts, reset codes, reports, chat messages and images go to that copy.
 */
public final class BackendServer {
    private final HttpServer server;
    private final Path runtime;
    private final String host;
    private final Map<String, Object> settings;
    private final Map<String, Object> messages;
    private final Map<String, Object> topics;
    private final List<Map<String, Object>> channels = new ArrayList<>();
    private final Map<String, Object> catalog;
    private final Map<String, Object> accounts = new LinkedHashMap<>();
    private final Map<String, Object> resetCodes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The paths of the pictures that the data names, in the order it names them. */
    private final List<String> pictures = new ArrayList<>();
    private static final Pattern PICTURE = Pattern.compile("/img/[^\"]+");
    private static final byte[] WAV = tone();

    private BackendServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        runtime = Files.createTempDirectory("backend-");
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!Files.isRegularFile(f)) continue;
                Files.copy(f, runtime.resolve(f.getFileName().toString()));
                Matcher named = PICTURE.matcher(Files.readString(f));
                while (named.find()) if (!pictures.contains(named.group())) pictures.add(named.group());
            }
        }
        settings = load("settings.json");
        messages = load("messages.json");
        Map<String, Object> live = load("live.json");
        topics = map(live.get("topics"));
        // each channel carries its topic's names and image, as the app files channels by topic
        for (Object o : (List<?>) live.get("channels")) {
            Map<String, Object> ch = map(o);
            for (Object t : (List<?>) topics.getOrDefault(str(ch, "type"), List.of())) {
                if (str(map(t), "id_topic").equals(str(ch, "id_topic"))) ch.putAll(map(t));
            }
            channels.add(ch);
        }
        catalog = load("catalog.json");
        for (Object o : (List<?>) Json.parse(text("accounts.json"))) accounts.put(str(map(o), "id"), o);
        // a live stream goes on while its player listens, beside the other requests
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/stream/live_")) live(ex);
            else handle(ex);
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The folder that holds this run's copy of the data and what the app sent. */
    public Path runtimeDir() {
        return runtime;
    }

    /** The settings JSON that getSettings sends (server_url etc. on this server), e.g. to seed the app. */
    public String settingsJson() {
        return Json.write(settings);
    }

    /** Stored requests: "reports", "live_reports" or "chat_messages" (one map per request, oldest first). */
    public synchronized List<Map<String, Object>> records(String name) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        Path f = runtime.resolve(name + ".jsonl");
        if (Files.exists(f)) for (String line : Files.readAllLines(f)) list.add(Json.object(line));
        return list;
    }

    /** The password reset code last issued for an account id, or null. */
    public synchronized String resetCode(String id) {
        return (String) resetCodes.get(id);
    }

    /** The stored account for an id (id, email, name, password, gender, xmpp_password…), or null. */
    public synchronized Map<String, Object> account(String id) {
        return accounts.containsKey(id) ? map(accounts.get(id)) : null;
    }

    public void stop() {
        server.stop(0);
        try (Stream<Path> files = Files.walk(runtime)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend on http://127.0.0.1:" + s.port() + "/main/ , data copy in " + s.runtime);
    }

    // data files may start with "//" comment lines; "{host}" stands for this server's host:port
    private String text(String file) throws IOException {
        return Files.readString(runtime.resolve(file), StandardCharsets.UTF_8).replaceAll("(?m)^//.*$", "").replace("{host}", host);
    }

    private Map<String, Object> load(String file) throws IOException {
        return Json.object(text(file));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/live/img/users/")) {
                Path f = imageFile(path.substring("/live/img/users/".length()));
                if (f == null || !Files.exists(f)) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "image/jpeg", Files.readAllBytes(f));
            } else if (path.startsWith("/stream/")) {
                send(ex, 200, "audio/wav", WAV);
            } else if (pictures.contains(path)) {
                send(ex, 200, "image/png", picture(pictures.indexOf(path)));
            } else if (path.startsWith("/series/") || path.startsWith("/episodes/")) {
                boolean series = path.startsWith("/series/");
                Object found = map(catalog.get(series ? "series" : "episodes")).get(path.substring(path.indexOf('/', 1) + 1));
                if (found != null && !series) {
                    found = new LinkedHashMap<>(map(found));
                    map(found).put("episodes", Json.write(map(found).get("episodes"))); // a string field in EpisodeModel
                }
                if (found == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", Json.write(found).getBytes(StandardCharsets.UTF_8));
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name.equals("sendChatMessage") || name.equals("uploadImage")) {
                    // both come as plain JSON; the upload reply must be a plain JSON object (Volley)
                    Map<String, Object> req = Json.object(new String(body, StandardCharsets.UTF_8));
                    boolean ok = name.equals("uploadImage") ? upload(req) : chat(req);
                    send(ex, ok ? 200 : 400, "application/json; charset=utf-8", Json.write(reply(ok ? 0 : 1)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Object> req = body.length == 0 ? new LinkedHashMap<>()
                        : Json.object(WireCipher.decrypt(new String(body, StandardCharsets.ISO_8859_1)));
                Map<String, Object> reply = answer(name, req);
                if (reply == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", WireCipher.encrypt(Json.write(reply)).getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (Exception e) {
            System.out.println("backend: " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    /** A live channel: the tone of {@link #tone()} sent on and on (chunked), until the player goes. */
    private static void live(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, 0);
            byte[] header = Arrays.copyOf(WAV, 44);
            // the largest sizes a WAV header holds: some 74 hours of sound
            ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, -1).putInt(40, -1);
            ex.getResponseBody().write(header);
            while (true) ex.getResponseBody().write(WAV, 44, WAV.length - 44);
        } catch (IOException gone) {
            // the player closed the stream
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
    }

    private Map<String, Object> reply(int result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        return m;
    }

    private Map<String, Object> reply(int result, String message) {
        Map<String, Object> m = reply(result);
        m.put("message", messages.get(message));
        return m;
    }

    private Map<String, Object> reply(String key, Object payload) {
        Map<String, Object> m = reply(0);
        m.put(key, payload);
        return m;
    }

    private Map<String, Object> answer(String name, Map<String, Object> req) throws IOException {
        switch (name) {
            case "getSettings":
                return reply("settings", settings);
            case "getliveTopics":
                return reply("live_topics", topics.getOrDefault(str(req, "type"), List.of()));
            case "getLiveByTopic":
                return reply("live", channels.stream().filter(c -> str(c, "type").equals(str(req, "type"))
                        && str(c, "id_topic").equals(str(req, "topic"))).toList());
            case "getLiveById": {
                List<Object> found = new ArrayList<>();
                for (Object id : (List<?>) req.getOrDefault("id", List.of())) {
                    channels.stream().filter(c -> str(c, "id_live").equals(String.valueOf(id))).forEach(found::add);
                }
                return reply("live", found);
            }
            case "searchLive": {
                String word = str(req, "word").toLowerCase(Locale.ROOT);
                return reply("live", channels.stream().filter(c -> !word.isEmpty()
                        && str(c, "name").toLowerCase(Locale.ROOT).contains(word)).toList());
            }
            case "reportLive":
                append("live_reports", req);
                return reply(0, "report_received");
            case "report":
                append("reports", req);
                return reply(0, "report_received");
            case "getOurApps":
                return reply("data", catalog.get("apps"));
            case "getMatches":
                return reply("data", catalog.get("matches"));
            case "getShowStreamURL": {
                Object url = map(catalog.get("shows")).get(str(req, "id"));
                return url == null ? reply(1, "unknown_show") : reply("data", url);
            }
            case "activate":
                // licence check: always refused, whatever the code
                return reply(1, "activate_refused");
            case "login":
                return login(req);
            case "register":
                return register(req);
            case "passwordResetRequest":
                return resetRequest(req);
            case "passwordResetResponse":
                return resetResponse(req);
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, Object> req) throws IOException {
        Map<String, Object> acc = account(str(req, "id"));
        if (acc == null) return reply(1, "unknown_account");
        // the typed password, or the chat password handed out in MyInfoModel that the app repeats its login with
        if (!str(acc, "password").equals(str(req, "password"))
                && !str(acc, "xmpp_password").equals(str(req, "password"))) return reply(1, "wrong_password");
        for (String k : new String[]{"device_id", "fcm_id", "version_name", "store"}) {
            if (req.containsKey(k)) acc.put(k, req.get(k));
        }
        saveAccounts();
        Map<String, Object> m = reply(0, "login_ok");
        m.put("data", myInfo(acc));
        return m;
    }

    private Map<String, Object> register(Map<String, Object> req) throws IOException {
        String id = str(req, "id");
        Map<String, Object> m;
        if (id.isEmpty() || str(req, "password").isEmpty()) {
            m = reply(1, "missing_fields");
        } else if (accounts.containsKey(id)) {
            m = reply(1, "account_exists");
        } else {
            Map<String, Object> acc = new LinkedHashMap<>(req);
            acc.put("name", acc.remove("username"));
            // the app registers and logs in on the chat server with this one, so it never changes
            acc.put("xmpp_password", token(16));
            acc.put("api_key", token(32));
            acc.put("created_at", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            accounts.put(id, acc);
            saveAccounts();
            m = reply(0, "registered");
            m.put("data", myInfo(acc));
            return m;
        }
        m.put("data", ""); // RegisterTask reads "data" on errors too
        return m;
    }

    private Map<String, Object> resetRequest(Map<String, Object> req) throws IOException {
        Map<String, Object> acc = account(str(req, "id"));
        if (acc == null || !str(acc, "email").equalsIgnoreCase(str(req, "email"))) return reply(1, "unknown_account");
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(str(req, "id"), code);
        Files.writeString(runtime.resolve("reset_codes.json"), Json.write(resetCodes));
        System.out.println("backend: password reset code for " + str(req, "id") + ": " + code);
        return reply(0, "reset_code_sent");
    }

    private Map<String, Object> resetResponse(Map<String, Object> req) throws IOException {
        Map<String, Object> acc = account(str(req, "id"));
        if (acc == null || !str(acc, "email").equalsIgnoreCase(str(req, "email"))) return reply(1, "unknown_account");
        if (str(req, "code").isEmpty() || !str(req, "code").equals(resetCodes.get(str(req, "id")))) return reply(1, "wrong_code");
        if (str(req, "password").isEmpty()) return reply(1, "missing_fields");
        resetCodes.remove(str(req, "id"));
        Files.writeString(runtime.resolve("reset_codes.json"), Json.write(resetCodes));
        acc.put("password", req.get("password"));
        saveAccounts();
        return reply(0, "password_changed");
    }

    private boolean chat(Map<String, Object> req) throws IOException {
        // "message" is the URL-encoded chat MessageModel JSON
        req.put("message", java.net.URLDecoder.decode(str(req, "message"), StandardCharsets.UTF_8));
        append("chat_messages", req);
        return true;
    }

    private boolean upload(Map<String, Object> req) throws IOException {
        Path f = imageFile((str(req, "type").equals("profile") ? "profiles/" : str(req, "type").equals("post") ? "posts/" : "?/")
                + str(req, "name") + ".jpg");
        if (f == null || str(req, "image").isEmpty()) return false;
        Files.createDirectories(f.getParent());
        Files.write(f, Base64.getMimeDecoder().decode(str(req, "image")));
        return true;
    }

    /** "posts/<name>.jpg" or "profiles/<name>.jpg" under the runtime img folder; null for anything else. */
    private Path imageFile(String rest) {
        String[] parts = rest.split("/", -1);
        if (parts.length != 2 || !(parts[0].equals("posts") || parts[0].equals("profiles"))
                || !parts[1].endsWith(".jpg") || parts[1].length() < 5 || parts[1].startsWith(".") || parts[1].contains("\\")) {
            return null;
        }
        return runtime.resolve("img").resolve(parts[0]).resolve(parts[1]);
    }

    /** The MyInfoModel the app keeps; its password is the chat (XMPP) password. */
    private Map<String, Object> myInfo(Map<String, Object> acc) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "email", "name", "gender", "api_key", "created_at"}) m.put(k, acc.get(k));
        m.put("password", acc.get("xmpp_password"));
        return m;
    }

    private void saveAccounts() throws IOException {
        Files.writeString(runtime.resolve("accounts.json"), Json.write(new ArrayList<>(accounts.values())));
    }

    private void append(String log, Map<String, Object> req) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>(req);
        m.put("time", System.currentTimeMillis());
        Files.writeString(runtime.resolve(log + ".jsonl"), Json.write(m) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private String token(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    /** The placeholder for the data's n-th picture: one solid square; the hue steps round the wheel, so neighbours differ. */
    private static byte[] picture(int n) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.381966f, 0.7f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono WAV: the stream of every show and match; live channels repeat it. */
    private static byte[] tone() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(rate * 2);
        for (int k = 0; k < rate; k++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * k / rate) * 8000));
        return b.array();
    }
}
