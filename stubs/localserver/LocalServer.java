// Stand-in for the app's REST server and its payment server (not the real servers): a small HTTP
// server on 127.0.0.1 that keeps its state in memory and answers the app's Retrofit APIs from what
// it was sent, in the JsonResponse envelope {"code","msg","data"}. Used by the README's start
// command (main below) and by the tests. Endpoints are listed in AppRoutes, AudioRoutes, PayRoutes and WalkRoutes;
// the file storage's STS token and object store in StorageRoutes, the WeChat sign-in API in WechatRoutes
// (the AWS services are AwsStandIn's, on an HTTPS port of their own).
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalServer {

    /** code of a successful JsonResponse */
    public static final int CODE_OK = 0;
    /** a request the state refuses (wrong password, unknown id, code mismatch...) */
    public static final int CODE_FAIL = 1;
    /** the account or id is another user's already (the app's "already used" texts) */
    public static final int CODE_TAKEN = 101;
    /** no such account, or a wrong password for it, at login (the app's "account not valid" text) */
    public static final int CODE_INVALID_ACCOUNT = 103;
    /** the tracker is bound to another pet (the app then asks getowner) */
    public static final int CODE_TRACKER_OCCUPIED = 104;

    /** One endpoint: returns the JsonResponse data, a Raw body, or throws Fail. */
    interface Handler {
        Object handle(Call call);
    }

    /** A body sent as is, not wrapped in the envelope. */
    static final class Raw {
        final String body;

        Raw(String body) {
            this.body = body;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its endpoint name, the signed-in user (if the path carries uid/sid) and params. */
    static final class Call {
        String name;
        Map<String, Object> user;
        long uid;
        final Map<String, String> params = new LinkedHashMap<>();

        String str(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null) return v;
            }
            return null;
        }

        String need(String... keys) {
            String v = str(keys);
            if (v == null || v.isEmpty()) throw new Fail(CODE_FAIL, "missing " + keys[0]);
            return v;
        }

        long num(String... keys) {
            try {
                return Long.parseLong(need(keys).trim());
            } catch (NumberFormatException e) {
                throw new Fail(CODE_FAIL, "bad " + keys[0]);
            }
        }

        /** All params but the ones named, e.g. the sign and the id of the record they update. */
        Map<String, Object> fields(String... except) {
            Map<String, Object> m = new LinkedHashMap<>(params);
            m.remove("sign");
            for (String k : except) m.remove(k);
            return m;
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    /** host:port of the MQTT broker the app is told about (getappservers) */
    volatile String mqttHost;

    // state, guarded by this
    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> verificationCodes = new HashMap<>();
    final Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    final Map<String, List<Object>> series = new HashMap<>();
    final Map<String, Map<String, Object>> wechatUsers = new HashMap<>();
    final Map<String, String> wechatCodes = new HashMap<>();
    final Map<String, String> wechatTokens = new HashMap<>();
    /** the folder that keeps the uploaded files (StorageRoutes) */
    final Path storage;

    public LocalServer(int port, String mqttHost) throws IOException {
        this.mqttHost = mqttHost;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        storage = Files.createTempDirectory("localserver-storage").toRealPath();
        http.createContext("/" + StorageRoutes.BUCKET + "/", ex -> StorageRoutes.serveObject(storage, ex));
        AppRoutes.register(this);
        PayRoutes.register(this);
        WalkRoutes.register(this);
        SharingRoutes.register(this);
        StorageRoutes.register(this);
        WechatRoutes.register(this);
        AudioRoutes.register(this);
    }

    public LocalServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for both Retrofit instances (the app's REST server and the payment server). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The code that sendverification "mailed" to the account (the test reads it as a user reads mail). */
    public synchronized String verificationCode(String account) {
        return verificationCodes.get(account.toLowerCase());
    }

    /** Test-only: the one way a subscription becomes paid. See PayRoutes. */
    public synchronized void setSubscriptionPaid(String identity, long planId, long expirationTime) {
        PayRoutes.setPaid(this, identity, planId, expirationTime);
    }

    /** The WeChat account a sign-in is for; returns the auth code the WeChat app would hand back. */
    public synchronized String wechatAuthCode(String openid, String nickname, String unionid) {
        return WechatRoutes.authCode(this, openid, nickname, unionid);
    }

    /** A plan of the payment server's catalogue. */
    public synchronized long addPricePlan(String name, int months, double price, String currency,
                                          boolean recurring, boolean premium) {
        return PayRoutes.addPlan(this, name, months, price, currency, recurring, premium);
    }

    /** A message for the user's message pull (getmsgzip), as the tracker server would post it. */
    public synchronized long postMessage(long uid, int type, Map<String, Object> content) {
        return AppRoutes.postMessage(this, uid, type, content);
    }

    /** A firmware version the server releases (its file's size in bytes); getfirmwarelatestversion answers the last one. */
    public synchronized void releaseFirmware(String version, long fileSize) {
        series.computeIfAbsent("firmware", k -> new ArrayList<>()).add(rec("version", version, "fileSize", fileSize));
    }

    /** Test-only: a copy of the account as the server keeps it (its userSetting too); null when there is none. */
    public synchronized Map<String, Object> account(String email) {
        for (Map<String, Object> u : users.values())
            if (email.equalsIgnoreCase(String.valueOf(u.get("email")))) return new LinkedHashMap<>(u);
        return null;
    }

    /** Test-only: a copy of the tracker as the server keeps it (the settings and commands it was sent). */
    public synchronized Map<String, Object> trackerState(String identity) {
        return new LinkedHashMap<>(AppRoutes.tracker(this, identity));
    }

    /**
     * What a tracker reports to its server (the tracker stand-in's side): a location when the
     * fields hold lat and lng, an activity record when they hold steps, otherwise its state
     * (online, usedData, wifiList, lastActiveTime...).
     */
    public synchronized void trackerReport(String identity, Map<String, Object> fields) {
        Map<String, Object> tracker = AppRoutes.tracker(this, identity);
        if (fields.containsKey("lat") && fields.containsKey("lng")) {
            AppRoutes.addLocation(this, tracker, new LinkedHashMap<>(fields));
        } else if (fields.containsKey("steps")) {
            Map<String, Object> activity = new LinkedHashMap<>(fields);
            activity.putIfAbsent("time", System.currentTimeMillis());
            AppRoutes.activities(this, tracker).add(activity);
        } else {
            tracker.putAll(fields);
        }
    }

    void on(String names, Handler handler) {
        for (String n : names.split(" ")) routes.put(n, handler);
    }

    Map<Long, Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    Map<String, Object> row(String table, long id) {
        Map<String, Object> r = table(table).get(id);
        if (r == null) throw new Fail(CODE_FAIL, "no such " + table + " " + id);
        return r;
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    long newSession() {
        return 100000L + (random.nextLong() & 0x7fffffffL);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call();
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) segs.add(s);
            // the endpoint name runs up to the tenant id, the first number in the path
            int t = 0;
            while (t < segs.size() && !segs.get(t).matches("\\d+")) t++;
            call.name = String.join("/", segs.subList(0, t));
            readParams(ex, call);
            Handler handler = routes.get(call.name);
            List<String> rest = segs.subList(t, segs.size());
            synchronized (this) {
                if (handler == null) {
                    System.err.println("localserver: no route for " + call.name);
                    status = 404;
                    body = "";
                } else if (rest.size() >= 4 && !signedIn(call, rest.get(2), rest.get(3))) {
                    status = 403;
                    body = "";
                } else {
                    Object result;
                    try {
                        result = handler.handle(call);
                    } catch (Fail f) {
                        result = f;
                    }
                    if (result instanceof Raw) {
                        body = ((Raw) result).body;
                        type = "text/plain; charset=utf-8";
                    } else if (result instanceof Fail) {
                        body = gson.toJson(rec("code", ((Fail) result).code, "msg", ((Fail) result).getMessage(), "data", null));
                    } else {
                        body = gson.toJson(rec("code", CODE_OK, "msg", "", "data", result));
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean signedIn(Call call, String uid, String sid) {
        try {
            Map<String, Object> user = users.get(Long.parseLong(uid));
            if (user == null || !sid.equals(String.valueOf(user.get("sessionId")))) return false;
            call.user = user;
            call.uid = Long.parseLong(uid);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void readParams(HttpExchange ex, Call call) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && !body.isEmpty()) {
            Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            if (json != null) json.forEach((k, v) -> call.params.put(k, v instanceof String ? (String) v : gson.toJson(v)));
        } else if (!body.isEmpty()) {
            parseForm(body, call.params);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the stand-in: {@code java -cp <classes> localserver.LocalServer [port] [mqttHost:port]}.
     * Port 0 takes any free port; the chosen base URL is printed.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String mqtt = args.length > 1 ? args[1] : "127.0.0.1:1883";
        LocalServer server = new LocalServer(port, mqtt);
        // the payment server's catalogue
        server.addPricePlan("1 month", 1, 9.9, "CNY", true, false);
        server.addPricePlan("12 months", 12, 99.0, "CNY", false, false);
        server.start();
        System.out.println("local server at " + server.baseUrl() + " (MQTT host " + mqtt + ", uploaded files in " + server.storage + ")");
    }
}
