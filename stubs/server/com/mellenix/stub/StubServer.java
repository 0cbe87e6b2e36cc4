/*
 * Stand-in for the app's API servers, which can't be had: the retailer API (com.mellenix.in.URLS),
 * the Credit Pay API (SpotMoney.URLS), the AEPS API, the payment kit's gateway and the Cashfree
 * order API. One JDK HTTP server on 127.0.0.1, state in memory, seeded from seed.json. Each API
 * registers its paths from its own class; OTPs go out through sms(), which prints them.
 */
package com.mellenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class StubServer {

    /** A request: its path, its form, query or JSON fields, and its raw body. */
    public static class Req {
        public final String path;
        public final Map<String, String> p;
        public final String body;

        Req(String path, Map<String, String> p, String body) {
            this.path = path;
            this.p = p;
            this.body = body;
        }

        public String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }
    }

    private static StubServer running;

    /** Set by a test alone: the billing stand-ins then answer paid. */
    public static volatile boolean paid = false;

    public final Map<String, Function<Req, Object>> routes = new LinkedHashMap<>();
    public final Map<String, String> lastSms = new ConcurrentHashMap<>();
    public final Random random = new Random();
    public JSONObject state;
    private HttpServer http;

    /** Starts the server once per class loader, or resets its state; sets the base-URL settings. */
    public static synchronized StubServer start() {
        if (running == null) {
            StubServer s = new StubServer();
            RetailerApi.register(s);
            RechargeApi.register(s);
            DmtApi.register(s);
            ReportsApi.register(s);
            CreditPayApi.register(s);
            GatewayApi.register(s);
            AepsApi.register(s);
            CashfreeApi.register(s);
            s.listen();
            running = s;
        }
        running.reset();
        running.setProperties();
        return running;
    }

    public static StubServer get() {
        return running;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    void setProperties() {
        String b = base();
        System.setProperty("mellenix.api", b + "retailer/");
        System.setProperty("spotmoney.api", b + "creditpay/");
        System.setProperty("aeps.api", b + "aeps/");
        System.setProperty("gateway.api", b + "gateway/");
        System.setProperty("gateway.api.test", b + "gateway/");
        System.setProperty("cashfree.api", b + "cashfree/");
    }

    /** Reloads the seed: every test and every start begins from the same records. */
    public synchronized void reset() {
        paid = false;
        lastSms.clear();
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** One section of the state, e.g. "retailer". */
    public JSONObject section(String name) {
        return state.optJSONObject(name);
    }

    /** Sends an OTP by the SMS channel: printed, and kept for the start and the tests. */
    public String sms(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        lastSms.put(mobile, otp);
        System.out.println("[stub sms] to " + mobile + ": OTP " + otp);
        return otp;
    }

    public String otpFor(String mobile) {
        return lastSms.get(mobile);
    }

    public String newId(String prefix) {
        return prefix + (100000 + random.nextInt(900000));
    }

    /** {"result":[o]}, the retailer API's reply shape. */
    public static JSONObject result(JSONObject o) {
        return new JSONObject(Map.of("result", new JSONArray().put(o)));
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            try {
                o.put((String) kv[i], kv[i + 1]);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return o;
    }

    private void listen() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);
        http.start();
        System.out.println("[stub] listening on " + base());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = readAll(ex.getRequestBody());
        String body = new String(in, StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{")) {
            try {
                JSONObject j = new JSONObject(body);
                for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, j.optString(k));
                }
            } catch (Exception ignored) {
            }
        } else if (type == null || type.contains("form")) {
            parseForm(body, p);
        }
        Function<Req, Object> route = null;
        String matched = "";
        for (Map.Entry<String, Function<Req, Object>> e : routes.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > matched.length()) {
                route = e.getValue();
                matched = e.getKey();
            }
        }
        Object reply;
        int code = 200;
        if (route == null) {
            code = 404;
            reply = obj("status", "0", "msg", "no such path " + path);
        } else {
            synchronized (this) {
                reply = route.apply(new Req(path, p, body));
            }
        }
        String out = String.valueOf(reply);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.startsWith("<") ? "text/html" : "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }
}
