/*
 * Every request enters through handle, which splits the path after the leading slash and decodes
 * the query, and answer checks the app key and then the secret_key before choosing the action;
 * each reply goes out with HTTP 200, errors included, as status ERROR plus a message key, and any
 * RuntimeException becomes message ERROR. sendCode keeps a session under a random token, which
 * verify accepts once and then records the phone under the device id that onboard lists later. A
 * flash call is kept per phone until flashVerify matches its caller and code suffix. The maps are
 * concurrent because the test thread reads them while server threads write them.
 */
package com.eltavia.ringcaptcha.standin;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the verification API server, and for the phone network behind it: it answers
 * POST {url}{appKey}/captcha/{service}, code/{service}, verify, flash_verify and onboard with the
 * JSON replies the widget and the SDK read. The codes it "sends" by SMS or voice and the flash
 * calls it "places" are logged and kept, so that a test reads them as a user reads the phone.
 * Settings: the app key, secret key, features and countries it serves.
 */
public class ApiStandIn {

    public static final int RETRY_IN = 30;
    public static final int EXPIRES_IN = 300;

    private final String appKey, secretKey, features, countries;
    private final SecureRandom random = new SecureRandom();
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // token -> phone, code, expiry
    private final Map<String, String> codesSent = new ConcurrentHashMap<>(); // phone -> last code
    private final Map<String, String> flashCalls = new ConcurrentHashMap<>(); // phone -> caller
    private final Map<String, List<String>> deviceNumbers = new ConcurrentHashMap<>();
    private HttpServer server;

    public ApiStandIn(String appKey, String secretKey, String features, String countries) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.features = features;
        this.countries = countries;
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this number by SMS or voice, null when none was. */
    public String codeSentTo(String phone) {
        return codesSent.get(phone);
    }

    /** The number the last flash call to this number came from, null when none was placed. */
    public String flashCallerFor(String phone) {
        return flashCalls.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath().substring(1).split("/"),
                    query(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            reply = error("ERROR");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String[] path, Map<String, String> q) {
        if (!appKey.equals(path[0])) {
            return error("ERROR_INVALID_SITE_KEY");
        }
        if (!secretKey.equals(q.get("secret_key"))) {
            return error("ERROR_INVALID_SECRET_KEY");
        }
        String action = path.length > 1 ? path[1] : "";
        switch (action) {
            case "captcha":
                return json("status", "SUCCESS", "features", features, "countries", countries);
            case "code":
                return sendCode(path.length > 2 ? path[2] : "sms", q);
            case "verify":
                return verify(q);
            case "flash_verify":
                return flashVerify(q);
            case "onboard":
                List<String> numbers = deviceNumbers.get(String.valueOf(q.get("device")));
                return json("status", numbers == null ? "NO_NUMBERS" : "SUCCESS", "numbers", numbers,
                        "features", features, "countries", countries);
            default:
                return error("ERROR");
        }
    }

    private String sendCode(String service, Map<String, String> q) {
        String phone = normalize(q.get("phone"));
        if (phone == null) {
            return error("ERROR_INVALID_NUMBER");
        }
        if ("1".equals(q.get("flash"))) {
            String caller = "+1800555" + q.get("code");
            flashCalls.put(phone, caller);
            System.out.println("[api stand-in] flash call to " + phone + " from " + caller);
            return json("status", "SUCCESS", "phone", phone, "service", service,
                    "retry_in", RETRY_IN, "expires_in", EXPIRES_IN);
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        String token = Long.toHexString(random.nextLong());
        sessions.put(token, new String[]{phone, code, String.valueOf(System.currentTimeMillis() + EXPIRES_IN * 1000L)});
        codesSent.put(phone, code);
        System.out.println("[api stand-in] " + service + " code " + code + " sent to " + phone);
        return json("status", "SUCCESS", "token", token, "phone", phone, "service", service,
                "retry_in", RETRY_IN, "expires_in", EXPIRES_IN, "features", features);
    }

    private String verify(Map<String, String> q) {
        String token = String.valueOf(q.get("token"));
        String[] session = sessions.get(token);
        if (session == null || Long.parseLong(session[2]) < System.currentTimeMillis()) {
            return error("ERROR_SESSION_EXPIRED");
        }
        if (!session[1].equals(q.get("code"))) {
            return error("ERROR_INVALID_PIN_CODE");
        }
        sessions.remove(token);
        List<String> numbers = deviceNumbers.computeIfAbsent(String.valueOf(q.get("device")), d -> new ArrayList<>());
        if (!numbers.contains(session[0])) {
            numbers.add(session[0]);
        }
        return json("status", "SUCCESS", "id", Long.toHexString(random.nextLong()), "phone", session[0]);
    }

    private String flashVerify(Map<String, String> q) {
        String phone = normalize(q.get("phone"));
        String caller = phone == null ? null : flashCalls.get(phone);
        if (caller == null || !caller.equals(q.get("caller")) || !caller.endsWith(String.valueOf(q.get("code")))) {
            return error("ERROR_INVALID_PIN_CODE");
        }
        flashCalls.remove(phone);
        return json("status", "SUCCESS", "id", Long.toHexString(random.nextLong()), "phone", phone);
    }

    /** The number in E.164 form, or null when libphonenumber finds it invalid. */
    private String normalize(String phone) {
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = phoneUtil.parse(phone, "ZZ");
            return phoneUtil.isValidNumber(number) ? phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException | NullPointerException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String error(String message) {
        return json("status", "ERROR", "message", message);
    }

    /** A JSON object of the given keys and values: strings, numbers or lists of strings; nulls are left out. */
    private static String json(Object... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value == null) {
                continue;
            }
            out.append(out.length() > 1 ? "," : "").append(quote(keysAndValues[i])).append(':');
            if (value instanceof List) {
                List<String> quoted = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    quoted.add(quote(item));
                }
                out.append('[').append(String.join(",", quoted)).append(']');
            } else {
                out.append(value instanceof Number ? value.toString() : quote(value));
            }
        }
        return out.append('}').toString();
    }

    private static String quote(Object text) {
        return '"' + text.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** Runs on its own: port as the argument (default 8080), settings as standin.* properties. */
    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(System.getProperty("standin.appKey", "demo-app-key"),
                System.getProperty("standin.secretKey", "demo-secret-key"),
                System.getProperty("standin.features", "V"),
                System.getProperty("standin.countries", "us,gb,ar"));
        System.out.println("[api stand-in] listening at " + standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
