// STAND-IN, not the real services: one small HTTP server on 127.0.0.1 that plays the servers this app talks
// to (the integration server, the Road7 sign-in and billing server, the crash collector, the analytics
// upload). Each area registers its routes in start(). The start command and the tests start it; the app's
// settings point at baseUrl().
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    /** The port the app's settings name; the system property standin.port overrides it. */
    public static final int DEFAULT_PORT = 18765;

    private static StandInServer instance;
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final int port;

    private StandInServer(HttpServer server, int port) {
        this.server = server;
        this.port = port;
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (instance != null) return instance;
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        } catch (BindException e) {
            log("port " + port + " is taken: using the stand-in already listening there");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instance = new StandInServer(http, port);
        if (http != null) {
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            instance.registerRoutes();
            http.start();
            log("listening on " + instance.baseUrl());
        }
        return instance;
    }

    private void registerRoutes() {
        CrashCollector.register(this);
        Road7Server.register(this);
        IntegrationServer.register(this);
        AnalysisCollector.register(this);
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port;
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                log("error on " + exchange.getRequestURI() + ": " + e);
                respond(exchange, 500, "{\"code\":500,\"msg\":\"" + e.getMessage() + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    /** The server's log: printed and kept, so that a run or a test can read it (e.g. an SMS code). */
    public static void log(String line) {
        LOG.add(line);
        System.out.println("[stand-in] " + line);
    }

    public static List<String> logLines() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** Form or query parameters: a=1&b=2 */
    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
