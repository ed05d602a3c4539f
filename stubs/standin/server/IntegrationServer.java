// STAND-IN, not the real service: the integration server (the game's aggregation backend), played in
// memory on the stand-in server. It answers the paths of com.meltevia.config.AbsConstants with the fields
// the integration layer parses. Each request is signed as its request class does it: MD5 of the listed
// parameter values joined as text (a missing one as "null") followed by the app's key; a bad sign is
// refused. Init answers the server's part of the config (the Road7 server's URL is this server's), login
// checks the Road7 token against the Road7 stand-in's accounts in-process, orders are kept unpaid, and
// the activation-code route refuses every code: that gate is a licence-like check and no code exists.
// It also serves host.json for the hotfix path, whose MD5 the config names.
package standin.server;

import com.meltevia.config.AbsConstants;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class IntegrationServer {
    /** The app this server knows (the settings' appId and appKey name the same pair). */
    public static final String APP_ID = "3001";
    public static final String APP_KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f6";
    private static final Map<String, String> APP_KEYS = Map.of(APP_ID, APP_KEY);

    public static final class Order {
        public String transactionId, thirdUserId, gameOrderId, productId, productName, amount, currency;
        /** Only the exception-order route sets these: how and why the game closed the order. */
        public String finishType, reason;
    }

    /** Orders by transactionId; none is ever paid here. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /**
     * The game's products and their prices (yuan) by product id, the one product table: an order that names
     * no amount is priced from here, and so is the Road7 pay window's product (tests add theirs);
     * an order that names no product gets the product of its amount.
     */
    public static final Map<String, String> PRODUCTS = new ConcurrentHashMap<>(Map.of("com.ddtdmx.item1", "6"));
    /** thirdUserId -> last login time (ms) of the users who logged in. */
    public static final Map<String, Long> LOGINS = new ConcurrentHashMap<>();
    /**
     * When set (by a test, or by the system property standin.integration.activationRequired=true),
     * login asks for an activation code (5005) before it answers: a gate no code passes here.
     */
    public static volatile boolean activationRequired = Boolean.getBoolean("standin.integration.activationRequired");

    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static int nextOrder = 1;
    private static String hostJson;

    private IntegrationServer() {
    }

    static void register(StandInServer server) {
        String base = server.baseUrl();
        // The hotfix host file: every package ("0") on this server, for every device.
        hostJson = Road7Server.GSON.toJson(Map.of("packages", List.of(Map.of("packageId", "0",
                "abstractHostUrl", base, "channelHostUrl", base, "grayDevices", ""))));
        Map<String, String> config = new LinkedHashMap<>();
        config.put("sdk_client_url", base);
        config.put("meta_thirdAppId", Road7Server.APP_ID);
        config.put("thirdAppKey", Road7Server.APP_KEY);
        config.put("thirdPackageId", "1");
        config.put("abstractAlternateGameUrl", base);
        config.put("CDNHostPath", base + "/cdn");
        config.put("hostInfoFileMD5", Road7Server.md5(hostJson));
        config.put("payIntervalTime", "30");
        config.put("clientAntiAddictionFlag", "1");

        api(server, AbsConstants.ABSTRACT_URL_INIT, new String[]{"packageId", "timestamp", "source", "appId"},
                p -> Map.of("configInfo", config));
        api(server, AbsConstants.ABSTRACT_URL_LOGIN,
                new String[]{"packageId", "thirdToken", "thirdUserId", "timestamp", "appId"}, IntegrationServer::login);
        api(server, AbsConstants.ABSTRACT_URL_CAPTCHA,
                new String[]{"appId", "packageId", "channelId", "thirdUserId", "timestamp"}, p -> {
                    String user = p.get("thirdUserId");
                    if (user == null || !LOGINS.containsKey(user)) throw new Road7Server.Refusal(4001, "user is not logged in");
                    String captcha = Road7Server.randomToken().substring(0, 4).toUpperCase();
                    CAPTCHAS.put(user, captcha);
                    StandInServer.log("integration captcha for " + user + ": " + captcha);
                    return captcha;
                });
        api(server, AbsConstants.ABSTRACT_URL_ACTIVATION_CODE,
                new String[]{"appId", "packageId", "channelId", "thirdUserId", "cdKey", "timestamp"}, p -> {
                    String captcha = CAPTCHAS.remove(String.valueOf(p.get("thirdUserId")));
                    if (captcha == null || !captcha.equalsIgnoreCase(p.get("kaptcha"))) {
                        throw new Road7Server.Refusal(5007, "captcha is wrong");
                    }
                    // Licence-like gate: there are no activation codes, so every code is refused.
                    throw new Road7Server.Refusal(106, "activation code is not valid");
                });
        api(server, AbsConstants.ABSTRACT_URL_CREATE_ORDER, new String[]{"packageId", "thirdUserId", "currency",
                "roleId", "timestamp", "appId", "productName", "amount", "gameOrderId", "gameZoneId", "exInfo"},
                IntegrationServer::createOrder);
        api(server, AbsConstants.ABSTRACT_URL_PLATFORM_COIN, new String[]{"appId", "packageId", "deviceNo", "payMethod",
                "transactionID", "timestamp", "thirdUserId", "version", "source", "payCoin", "productId"}, p -> {
                    order(p.get("transactionID"));
                    // No platform coin can be bought here, so every balance is 0.
                    throw new Road7Server.Refusal(6003, "platform coin balance is not enough");
                });
        api(server, AbsConstants.ABSTRACT_URL_EXCEPTION_ORDER,
                new String[]{"appId", "packageId", "finishType", "transactionID", "timestamp"}, p -> {
                    Order o = order(p.get("transactionID"));
                    o.finishType = p.get("finishType");
                    o.reason = p.get("reason");
                    return null;
                });
        server.route("/cdn/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/cdn/" + APP_ID + "/host.json");
            byte[] body = hostJson.getBytes(StandardCharsets.UTF_8);
            StandInServer.log(exchange.getRequestURI().getPath() + (known ? " 200" : " 404"));
            if (!known) {
                StandInServer.respond(exchange, 404, "");
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        });
    }

    /**
     * One signed form route. The answer is {"code":200,"data":...}; a refusal carries its text both as
     * "message" (read by login) and "error_msg" (read by init and create order).
     */
    private static void api(StandInServer server, String path, String[] signed, Function<Map<String, String>, Object> api) {
        server.route(path, exchange -> {
            Map<String, String> p = StandInServer.parseForm(StandInServer.readBody(exchange));
            Map<String, Object> body = new LinkedHashMap<>();
            try {
                String appKey = APP_KEYS.get(p.get("appId"));
                StringBuilder text = new StringBuilder();
                for (String key : signed) text.append(p.get(key));
                if (appKey == null || !Road7Server.md5(text + appKey).equalsIgnoreCase(p.get("sign"))) {
                    throw new Road7Server.Refusal(1001, "sign check failed");
                }
                Object data;
                synchronized (IntegrationServer.class) {
                    data = api.apply(p);
                }
                body.put("code", 200);
                body.put("message", "success");
                body.put("data", data);
            } catch (Road7Server.Refusal r) {
                body.put("code", r.code);
                body.put("message", r.getMessage());
                body.put("error_msg", r.getMessage());
                if (r instanceof ActivationNeeded) body.put("data", ((ActivationNeeded) r).data);
            }
            StandInServer.log(path + " " + body.get("code"));
            StandInServer.respond(exchange, 200, Road7Server.GSON.toJson(body));
        });
    }

    private static Object login(Map<String, String> p) {
        Road7Server.Account account = Road7Server.accountByToken(p.get("thirdUserId"), p.get("thirdToken"));
        if (account == null) throw new Road7Server.Refusal(4001, "channel login token is not valid");
        if (account.idCard != null && account.age < 18) throw new Road7Server.Refusal(205002, "player is under 18");
        Long last = LOGINS.put(account.gameUserId, System.currentTimeMillis());
        Map<String, Object> data = Road7Server.map("thirdUserId", account.gameUserId, "token", Road7Server.randomToken(),
                "channelUserId", String.valueOf(account.userId), "bindAccArray", "[]",
                "exInfo", Road7Server.GSON.toJson(Map.of("lastLoginTime", last == null ? 0 : last)));
        if (activationRequired) throw new ActivationNeeded(data);
        return data;
    }

    /** Login answers 5005 with its data: the game must activate the account before it plays. */
    private static final class ActivationNeeded extends Road7Server.Refusal {
        final Object data;

        ActivationNeeded(Object data) {
            super(5005, "account needs an activation code");
            this.data = data;
        }
    }

    private static Object createOrder(Map<String, String> p) {
        String user = p.get("thirdUserId");
        if (user == null || !LOGINS.containsKey(user)) throw new Road7Server.Refusal(4001, "user is not logged in");
        String amount = p.get("amount");
        if (amount == null || amount.isEmpty()) amount = PRODUCTS.get(p.get("productId"));
        try {
            if (Double.parseDouble(amount) <= 0) throw new NumberFormatException();
        } catch (RuntimeException e) {
            throw new Road7Server.Refusal(1002, "amount is not valid");
        }
        Order o = new Order();
        o.transactionId = "AB" + LocalDateTime.now().format(STAMP) + String.format("%04d", nextOrder++);
        o.thirdUserId = user;
        o.gameOrderId = p.get("gameOrderId");
        o.productId = p.get("productId");
        o.productName = p.get("productName");
        o.amount = amount;
        o.currency = p.get("currency");
        ORDERS.put(o.transactionId, o);
        // The channel's product for the order: the game's, else (a native game pays by amount) the one of that price.
        String product = o.productId == null || o.productId.isEmpty() ? PRODUCTS.entrySet().stream()
                .filter(e -> e.getValue().equals(o.amount)).map(Map.Entry::getKey).findFirst().orElse("") : o.productId;
        return Road7Server.map("transactionId", o.transactionId, "channelResponse", "", "currency", o.currency,
                "gameMoney", o.amount, "channelProductId", product);
    }

    private static Order order(String transactionId) {
        Order o = transactionId == null ? null : ORDERS.get(transactionId);
        if (o == null) throw new Road7Server.Refusal(1003, "order does not exist");
        return o;
    }
}
