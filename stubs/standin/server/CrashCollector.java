// STAND-IN, not the real crash collector: the routes the crash SDK (com.bw.crash) talks to, on the one
// stand-in server. It checks X-App-Id/X-App-Key, opens the bodies the way the SDK's transport seals them
// (plain JSON, the legacy AES-GCM envelope, the bwtp-v2 envelope; multipart minidump uploads), keeps every
// report it receives and serves the remote SDK config from its settings.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CrashCollector {
    private static final String BASE = "/api/v1/crash/";

    /** One report as received: the route, the opened report JSON and the size of an uploaded minidump. */
    public static final class Received {
        public final String path;
        public final JsonObject report;
        public final int minidumpBytes;

        Received(String path, JsonObject report, int minidumpBytes) {
            this.path = path;
            this.report = report;
            this.minidumpBytes = minidumpBytes;
        }
    }

    // Settings: the app the collector accepts (the values the app shell's crash starter sends), the remote
    // config it serves, and the transport secrets per key id for bwtp-v2.
    private static volatile String appId = System.getProperty("standin.crash.appId", "YOUR_APP_ID");
    private static volatile String appKey = System.getProperty("standin.crash.appKey", "YOUR_APP_KEY");
    private static volatile boolean sdkEnabled = !"false".equals(System.getProperty("standin.crash.sdkEnabled"));
    private static volatile String sdkConfigJson = "{}";
    private static final Map<String, String> TRANSPORT_SECRETS = new ConcurrentHashMap<>();
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private CrashCollector() {
    }

    static void register(StandInServer server) {
        server.route(BASE + "config", CrashCollector::config);
        server.route(BASE + "report", exchange -> report(exchange, "report"));
        server.route(BASE + "active", exchange -> report(exchange, "active"));
        server.route(BASE + "minidump", CrashCollector::minidump);
    }

    public static void setApp(String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void setSdkEnabled(boolean enabled) {
        sdkEnabled = enabled;
    }

    /** The sdkConfig object served with the remote config, as JSON. */
    public static void setSdkConfig(String json) {
        sdkConfigJson = json;
    }

    public static void setTransportSecret(String keyId, String secret) {
        TRANSPORT_SECRETS.put(keyId, secret);
    }

    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clear() {
        RECEIVED.clear();
    }

    private static boolean authorized(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestHeaders().getFirst("X-App-Id");
        String key = exchange.getRequestHeaders().getFirst("X-App-Key");
        if (appId.equals(id) && appKey.equals(key)) return true;
        StandInServer.log("crash: refused " + exchange.getRequestURI().getPath() + " for app " + id);
        StandInServer.respond(exchange, 401, "{\"code\":401,\"msg\":\"invalid app credentials\"}");
        return false;
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        StandInServer.respond(exchange, 200,
                "{\"data\":{\"sdkEnabled\":" + sdkEnabled + ",\"sdkConfig\":" + sdkConfigJson + "}}");
    }

    private static void report(HttpExchange exchange, String route) throws IOException {
        if (!authorized(exchange)) return;
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "{\"code\":405}");
            return;
        }
        String protocol = exchange.getRequestHeaders().getFirst("X-BW-Protocol");
        try {
            String json = open(StandInServer.readBody(exchange), protocol, exchange.getRequestURI().getPath());
            keep(route, JsonParser.parseString(json).getAsJsonObject(), 0);
            StandInServer.respond(exchange, 200, "{\"code\":0}");
        } catch (GeneralSecurityException | RuntimeException e) {
            StandInServer.log("crash: unreadable " + route + " body: " + e);
            StandInServer.respond(exchange, 400, "{\"code\":400,\"msg\":\"unreadable body\"}");
        }
    }

    private static void minidump(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try {
            Map<String, byte[]> parts = multipart(readBytes(exchange.getRequestBody()), contentType);
            String json;
            byte[] dump;
            if (parts.containsKey("metadataEnvelope")) {
                json = open(text(parts.get("metadataEnvelope")), "bwtp-v2", null);
                JsonObject encryption = JsonParser.parseString(text(parts.get("fileEncryption")))
                        .getAsJsonObject().getAsJsonObject("encryption");
                dump = openV2(encryption, parts.get("file"));
            } else if (parts.containsKey("minidumpEncryption")) {
                json = openLegacy(text(parts.get("metadata")), appId + ":minidump:metadata");
                JsonObject encryption = JsonParser.parseString(text(parts.get("minidumpEncryption"))).getAsJsonObject();
                dump = decrypt(legacyKey(), encryption, parts.get("minidump"),
                        appId + ":minidump:file");
            } else {
                json = text(parts.get("metadata"));
                dump = parts.get("minidump");
            }
            keep("minidump", JsonParser.parseString(json).getAsJsonObject(), dump == null ? 0 : dump.length);
            StandInServer.respond(exchange, 200, "{\"code\":0}");
        } catch (GeneralSecurityException | RuntimeException e) {
            StandInServer.log("crash: unreadable minidump upload: " + e);
            StandInServer.respond(exchange, 400, "{\"code\":400,\"msg\":\"unreadable body\"}");
        }
    }

    private static void keep(String route, JsonObject report, int minidumpBytes) {
        RECEIVED.add(new Received(route, report, minidumpBytes));
        StandInServer.log("crash: " + route + " " + (report.has("type") ? report.get("type").getAsString() : "?")
                + " " + (report.has("message") ? report.get("message").getAsString() : ""));
    }

    /** The report JSON inside a body: as sent, or out of a legacy or a bwtp-v2 envelope. */
    private static String open(String body, String protocol, String path) throws GeneralSecurityException, IOException {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if ("bwtp-v2".equals(protocol) || json.has("protocol")) {
            JsonObject encryption = json.getAsJsonObject("encryption");
            String aadPath = encryption.getAsJsonObject("aad").get("path").getAsString();
            if (path != null && !path.equals(aadPath)) throw new GeneralSecurityException("path mismatch");
            byte[] plain = openV2(encryption, Base64.getDecoder().decode(json.get("payload").getAsString()));
            if ("gzip".equals(json.get("encoding").getAsString())) plain = gunzip(plain);
            return new String(plain, StandardCharsets.UTF_8);
        }
        if (json.has("encryption") && json.has("payload") && !json.has("eventId")) return openLegacy(body, appId);
        return body;
    }

    private static String openLegacy(String envelope, String aad) throws GeneralSecurityException {
        JsonObject json = JsonParser.parseString(envelope).getAsJsonObject();
        byte[] plain = decrypt(legacyKey(), json.getAsJsonObject("encryption"),
                Base64.getDecoder().decode(json.get("payload").getAsString()), aad);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] openV2(JsonObject encryption, byte[] ciphertext) throws GeneralSecurityException {
        String secret = TRANSPORT_SECRETS.get(encryption.get("keyId").getAsString());
        if (secret == null) throw new GeneralSecurityException("unknown transport key id");
        JsonObject aad = encryption.getAsJsonObject("aad");
        String aadText = "appId=" + aad.get("appId").getAsString()
                + "&platform=" + aad.get("platform").getAsString()
                + "&path=" + aad.get("path").getAsString()
                + "&timestamp=" + aad.get("timestamp").getAsLong()
                + "&protocol=bwtp-v2";
        return decrypt(sha256("bw-crash-transport-v2:" + appId + ":" + secret), encryption, ciphertext, aadText);
    }

    private static byte[] legacyKey() throws GeneralSecurityException {
        return sha256("bw-crash-report:" + appId + ":" + appKey);
    }

    /** AES-256-GCM with the 16-byte tag sent apart from the ciphertext. */
    private static byte[] decrypt(byte[] key, JsonObject encryption, byte[] ciphertext, String aad)
            throws GeneralSecurityException {
        byte[] iv = Base64.getDecoder().decode(encryption.get("iv").getAsString());
        byte[] tag = Base64.getDecoder().decode(encryption.get("tag").getAsString());
        byte[] sealed = new byte[ciphertext.length + tag.length];
        System.arraycopy(ciphertext, 0, sealed, 0, ciphertext.length);
        System.arraycopy(tag, 0, sealed, ciphertext.length, tag.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
        return cipher.doFinal(sealed);
    }

    private static byte[] sha256(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return readBytes(in);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String text(byte[] bytes) {
        if (bytes == null) throw new IllegalArgumentException("missing part");
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: part name -> bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new IllegalArgumentException("not multipart");
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] value = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            parts.put(name, value);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
