// STAND-IN, not the real service: the Road7 sign-in and billing server (a game's account and payment
// backend), played in memory on the stand-in server. It answers the paths of
// com.renlara.sdk.config.Constants with the parameters the SDK's requests send and the fields its beans
// read. Every request is signed: sign = lower-case MD5 of (the parameters but "sign", sorted by key, as
// "k=v" joined by "&", null values left out) + the app's key; a bad one is refused with code 503.
// Answers are {"code":200,"message":...,"data":...} (a refusal: another code and its message). SMS codes
// are written to the server's log. Billing answers unpaid: no route ever marks an order paid.
package standin.server;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.google.gson.Gson;
import com.renlara.sdk.config.Constants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Road7Server {
    /** The app this server knows (the settings' meta_thirdAppId and thirdAppKey name the same pair). */
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "6f1e2d3c4b5a69788796a5b4c3d2e1f0";
    private static final Map<String, String> APP_KEYS = Map.of(APP_ID, APP_KEY);

    /** Order status as the SDK reads it (HistoryOrderAdapter, the order query's state): 200 paid. */
    public static final int PAID = 200;
    public static final int UNPAID = 300;

    public static final class Account {
        public long userId;
        public String gameUserId, userName, pwd, telephone, sdkLoginToken, token, realName, idCard;
        public int accountType, userType, age, verified;
        public long lastLoginTime;
    }

    public static final class Order {
        public String transactionId, gameOrderId, gameUserId, roleId, productName, amount, currency, clientTime;
        public long userId;
        public int type;
        /** UNPAID for every order; only a test may set PAID. */
        public volatile int status = UNPAID;
        public String clientPayStatus;
    }

    public static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Orders by transactionId. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /** Role reports (roleinfo/submit), activated devices, installed-app reports and action reports, as sent. */
    public static final List<Map<String, String>> ROLES = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** Notices the notice list answers (none unless a run or test adds one). */
    public static final List<Map<String, Object>> NOTICES = Collections.synchronizedList(new ArrayList<>());
    /**
     * The switches the SDK reads from init's "publics" ("1" on, "0" off); a test may change one, and a
     * system property standin.road7.<switch> sets one when the server starts.
     */
    public static final Map<String, Object> PUBLICS = new ConcurrentHashMap<>();

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long SMS_LIFETIME_MS = 5 * 60 * 1000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** phone -> {code, time sent}; a new code replaces the old one. */
    private static final Map<String, String[]> SMS = new ConcurrentHashMap<>();
    /** userName|requestId -> uuid handed out after the old phone's code was checked (change binding). */
    private static final Map<String, String> CHANGE_BINDING = new ConcurrentHashMap<>();
    private static long nextUserId = 100001;
    private static int nextOrder = 1;

    private Road7Server() {
    }

    /** A refusal: the code and message the SDK shows. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void register(StandInServer server) {
        String base = server.baseUrl();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("standin.road7.")) {
                PUBLICS.put(key.substring("standin.road7.".length()), System.getProperty(key));
            }
        }
        for (String[] flag : new String[][]{{"selfLoginDisplayFlag", "1"}, {"selfRegisterDisplayFlag", "1"},
                {"visitorDisplayFlag", "1"}, {"silenceLoginFlag", "0"}, {"oneClickLoginFlag", "0"},
                {"wechatLoginFlag", "0"}, {"douyinLoginFlag", "0"}, {"selfFindPasswordDisplayFlag", "1"},
                {"certificationFlag", "1"}, {"certificationSkipFlag", "1"}, {"restBindContactFlag", "1"},
                {"appListReportFlag", "0"}, {"selfChangePasswordDisplayFlag", "1"},
                {"selfSafeSettingDisplayFlag", "1"}, {"selfChargeHistoryDisplayFlag", "1"}}) {
            PUBLICS.putIfAbsent(flag[0], flag[1]);
        }
        PUBLICS.putIfAbsent("cs_url", base + "/standin/page/customer-service");
        PUBLICS.putIfAbsent("official_url", base + "/standin/page/official");

        api(server, Constants.URL_INIT, p -> data(Map.of("publics", new TreeMap<>(PUBLICS))));
        api(server, Constants.URL_ACTIVATION, p -> {
            DEVICES.put(String.valueOf(p.get("deviceNo")), p);
            return data(null);
        });
        api(server, Constants.URL_ACCOUNT_LOGIN, Road7Server::accountLogin);
        api(server, Constants.URL_AUTO_LOGIN, Road7Server::tokenLogin);
        api(server, Constants.URL_REGISTER_AND_LOGIN, Road7Server::registerAndLogin);
        api(server, Constants.URL_REGISTER_SILENCE, p -> guestLogin(p, 13, 2, "s"));
        api(server, Constants.URL_SEND_VERIFY_CODE, Road7Server::sendCode);
        api(server, Constants.URL_CHECK_USER, p -> {
            Account a = boundAccount(p.get("userName"));
            // contactType 2: a phone, as the SDK's verify beans name it (VerifyBean(2, code)).
            return data(Map.of("contact", a.telephone, "contactType", 2));
        });
        api(server, Constants.URL_CHECK_VERIFY_CODE, p -> {
            checkPhoneCode(p, "telephone", "verifyCode");
            return data(null);
        });
        api(server, Constants.URL_REST_PASSWORD, Road7Server::setPassword);
        api(server, Constants.URL_CHANGE_PASSWORD, Road7Server::setPassword);
        api(server, Constants.URL_BIND_CONTACT, Road7Server::bindPhone);
        api(server, Constants.URL_VERIFY_CODE_V2, p -> {
            Account a = boundAccount(p.get("userName"));
            if (!a.telephone.equals(p.get("telephone"))) throw new Refusal(111, "this phone is not bound to the account");
            sendSms(a.telephone);
            return data(null);
        });
        api(server, Constants.URL_CHECK_VERIFY_CODE_V2, p -> {
            Account a = boundAccount(p.get("userName"));
            checkSms(a.telephone, p.get("code"));
            String uuid = randomToken();
            CHANGE_BINDING.put(a.userName + "|" + p.get("requestId"), uuid);
            return data(Map.of("uuid", uuid));
        });
        api(server, Constants.URL_BIND_CONTACT_V2, Road7Server::changePhone);
        api(server, Constants.URL_ACCOUNT_UPDATE, Road7Server::upgradeGuest);
        api(server, Constants.URL_REAL_NAME_AUTH, Road7Server::realName);
        api(server, Constants.URL_ANTI_LOGIN_CHECK, p -> {
            // A child under 8 may not play; an older minor may.
            int age = minorAge(p);
            if (age >= 0 && age < 8) throw new Refusal(240, "Players under 8 may not log in to this game.");
            return data(Map.of("nextCheckTime", 0));
        });
        api(server, Constants.URL_ANTI_PAY_CHECK, p -> {
            // A minor's single payment (payAmount, in cents) is capped: nothing under 8, 50 yuan to 15, 100 to 17.
            int age = minorAge(p);
            double cents;
            try {
                cents = Double.parseDouble(p.get("payAmount"));
            } catch (RuntimeException e) {
                cents = 0;
            }
            if (age >= 0 && cents > (age < 8 ? 0 : age < 16 ? 5000 : 10000)) {
                throw new Refusal(241, "This payment is over the limit for players under 18.");
            }
            return data(null);
        });
        api(server, Constants.URL_SUBMIT_ROLE, p -> {
            ROLES.add(p);
            return data(null);
        });
        api(server, Constants.URL_APP_INFO, p -> report(p));
        api(server, Constants.URL_EVENT_REPORT, p -> report(p));
        api(server, Constants.URL_NOTICE, p -> data(new ArrayList<>(NOTICES)));
        api(server, Constants.URL_PRODUCT_LIST, Road7Server::payChannels);
        api(server, Constants.URL_CREATE_ORDER, Road7Server::createOrder);
        api(server, Constants.URL_FINISH_PAY, p -> {
            // The client's word does not make an order paid: its status is only recorded.
            order(p.get("transactionId")).clientPayStatus = p.get("clientPayStatus");
            return data(null);
        });
        api(server, Constants.URL_QUERY_PAY, p -> {
            Order o = order(p.get("transactionId"));
            return data(map("transactionId", o.transactionId, "gameOrderId", o.gameOrderId, "money", o.amount,
                    "currency", o.currency, "roleId", o.roleId, "userId", String.valueOf(o.userId),
                    "productName", o.productName, "state", o.status));
        });
        api(server, Constants.URL_ORDER_LIST, Road7Server::orderList);
        // The pages the SDK opens in a web view: the WeChat QR page (?qrUrl=...) and the init's URLs.
        server.route("/" + Constants.URL_QR_URL, Road7Server::page);
        server.route("/standin/page/", Road7Server::page);
    }

    /** One signed form route: the answer is {"code":200,"message":"success"} plus what the api returns. */
    private static void api(StandInServer server, String path, Function<Map<String, String>, Map<String, Object>> api) {
        server.route("/" + path, exchange -> {
            Map<String, String> p = StandInServer.parseForm(StandInServer.readBody(exchange));
            Map<String, Object> body = new LinkedHashMap<>();
            try {
                checkSign(p, APP_KEYS.get(p.get("appId")));
                body.put("code", 200);
                body.put("message", "success");
                synchronized (Road7Server.class) {
                    body.putAll(api.apply(p));
                }
            } catch (Refusal r) {
                body.clear();
                body.put("code", r.code);
                body.put("message", r.getMessage());
            }
            StandInServer.log(path + " " + body.get("code"));
            StandInServer.respond(exchange, 200, GSON.toJson(body));
        });
    }

    private static void checkSign(Map<String, String> p, String appKey) {
        if (appKey == null) throw new Refusal(502, "unknown appId");
        StringBuilder code = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (code.length() > 0) code.append('&');
            code.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(code + appKey).equalsIgnoreCase(p.get("sign"))) throw new Refusal(503, "sign check failed");
    }

    /** "data" as the SDK's bean reads it; an answer without data still sends {} (callbacks take non-null). */
    private static Map<String, Object> data(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data == null ? Map.of() : data);
        return body;
    }

    /** A JSON object from key, value pairs (in order; null values are left out of the JSON). */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, Object> report(Map<String, String> p) {
        REPORTS.add(p);
        return data(null);
    }

    // ---- accounts

    private static Map<String, Object> accountLogin(Map<String, String> p) {
        String userName = required(p, "userName", "account is empty");
        String pwd = required(p, "password", "password is empty");
        Account a = byUserName(userName);
        if (a == null) a = byPhone(userName);
        if (a == null) throw new Refusal(105, "account does not exist");
        if (!pwd.equals(a.pwd)) throw new Refusal(102, "wrong password");
        return loginAnswer(a, 0);
    }

    private static Map<String, Object> tokenLogin(Map<String, String> p) {
        Account a = ACCOUNTS.get(parseLong(p.get("userId")));
        if (a == null) throw new Refusal(105, "account does not exist");
        if (a.sdkLoginToken == null || !a.sdkLoginToken.equals(p.get("sdkLoginToken"))) {
            throw new Refusal(109, "login has expired, please log in again");
        }
        return loginAnswer(a, 0);
    }

    /** cn/register: account register (type 0), phone login-or-register (12), guest (9999), Douyin (17). */
    private static Map<String, Object> registerAndLogin(Map<String, String> p) {
        switch (String.valueOf(p.get("accountType"))) {
            case "0": {
                String userName = required(p, "userName", "account is empty");
                String pwd = required(p, "password", "password is empty");
                if (byUserName(userName) != null || byPhone(userName) != null) throw new Refusal(101, "account already exists");
                return loginAnswer(newAccount(userName, pwd, 0, 1), 1);
            }
            case "12": {
                String phone = required(p, "telephone", "phone number is empty");
                checkSms(phone, p.get("verifyCode"));
                Account a = byPhone(phone);
                if (a != null) return loginAnswer(a, 0);
                a = newAccount(phone, p.get("password"), 12, 1);
                a.telephone = phone;
                return loginAnswer(a, 1);
            }
            case "9999":
                return guestLogin(p, 9999, 0, "guest");
            case "17": {
                // Douyin: an auth code the Douyin SDK stand-in issued in this process, good once.
                String code = required(p, "thirdToken", "auth code is empty");
                if (!DouYinOpenApi.AUTH_CODES.remove(code)) throw new Refusal(113, "the Douyin authorization is not valid");
                Account a = newAccount(null, p.get("password"), 17, 1);
                a.userName = "douyin" + a.userId;
                return loginAnswer(a, 1);
            }
            default:
                throw new Refusal(110, "this login type is not available");
        }
    }

    /** A guest (userType 0) or silence (userType 2) account: created when no userName is sent. */
    private static Map<String, Object> guestLogin(Map<String, String> p, int accountType, int userType, String prefix) {
        String userName = p.get("userName");
        if (userName == null || userName.isEmpty()) {
            Account a = newAccount(null, required(p, "password", "password is empty"), accountType, userType);
            a.userName = prefix + a.userId;
            return loginAnswer(a, 1);
        }
        Account a = byUserName(userName);
        if (a == null) throw new Refusal(105, "account does not exist");
        if (!String.valueOf(a.pwd).equals(p.get("password"))) throw new Refusal(102, "wrong password");
        return loginAnswer(a, 0);
    }

    private static Account newAccount(String userName, String pwd, int accountType, int userType) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.gameUserId = String.valueOf(900000000L + a.userId);
        a.userName = userName;
        a.pwd = pwd;
        a.accountType = accountType;
        a.userType = userType;
        a.sdkLoginToken = randomToken();
        ACCOUNTS.put(a.userId, a);
        return a;
    }

    /** The login answer AccountBean reads: {data: UserInfo, token}; each login gets a new session token. */
    private static Map<String, Object> loginAnswer(Account a, int firstLogin) {
        a.token = randomToken();
        a.lastLoginTime = System.currentTimeMillis();
        return accountAnswer(a, firstLogin);
    }

    /**
     * {data: UserInfo, token} with the account's session token, which is in data too: the guest upgrade's
     * caller (AccountUpdateFragment) hands data on as the logged-in user without the top-level token.
     */
    private static Map<String, Object> accountAnswer(Account a, int firstLogin) {
        Map<String, Object> body = data(map("userId", a.userId, "gameUserId", a.gameUserId, "userName", a.userName,
                "accountType", a.accountType, "userType", a.userType, "sdkLoginToken", a.sdkLoginToken,
                "telephone", a.telephone, "bindState", a.telephone == null ? 0 : 1, "age", a.age,
                "verified", a.verified, "firstLogin", firstLogin, "token", a.token));
        body.put("token", a.token);
        return body;
    }

    /** The account the game server's token check finds (used by the integration server in-process). */
    static synchronized Account accountByToken(String gameUserId, String token) {
        for (Account a : ACCOUNTS.values()) {
            if (a.gameUserId.equals(gameUserId) && a.token != null && a.token.equals(token)) return a;
        }
        return null;
    }

    private static Account byUserName(String userName) {
        for (Account a : ACCOUNTS.values()) if (userName != null && userName.equals(a.userName)) return a;
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) if (phone != null && phone.equals(a.telephone)) return a;
        return null;
    }

    private static Account boundAccount(String userName) {
        Account a = byUserName(userName);
        if (a == null) a = byPhone(userName);
        if (a == null) throw new Refusal(105, "account does not exist");
        if (a.telephone == null) throw new Refusal(111, "no phone is bound to this account");
        return a;
    }

    /** Reset (forgotten) and change password: the bound phone's SMS code proves the owner. */
    private static Map<String, Object> setPassword(Map<String, String> p) {
        Account a = checkPhoneCode(p, "telephone", "verifyCode");
        a.pwd = required(p, "password", "password is empty");
        a.sdkLoginToken = randomToken();
        return data(null);
    }

    private static Account checkPhoneCode(Map<String, String> p, String phoneKey, String codeKey) {
        Account a = boundAccount(p.get("userName"));
        if (!a.telephone.equals(p.get(phoneKey))) throw new Refusal(111, "this phone is not bound to the account");
        checkSms(a.telephone, p.get(codeKey));
        return a;
    }

    private static Map<String, Object> bindPhone(Map<String, String> p) {
        Account a = ACCOUNTS.get(parseLong(p.get("userId")));
        if (a == null) throw new Refusal(105, "account does not exist");
        String phone = required(p, "contact", "phone number is empty");
        Account owner = byPhone(phone);
        if (owner != null && owner != a) throw new Refusal(101, "this phone is bound to another account");
        checkSms(phone, p.get("code"));
        a.telephone = phone;
        return data(null);
    }

    private static Map<String, Object> changePhone(Map<String, String> p) {
        Account a = boundAccount(p.get("userName"));
        if (!a.telephone.equals(p.get("oldTelephone"))) throw new Refusal(111, "this phone is not bound to the account");
        String uuid = CHANGE_BINDING.get(a.userName + "|" + p.get("requestId"));
        if (uuid == null || !uuid.equals(p.get("uuid"))) throw new Refusal(107, "please verify the old phone first");
        String phone = required(p, "newTelephone", "phone number is empty");
        if (byPhone(phone) != null) throw new Refusal(101, "this phone is bound to another account");
        checkSms(phone, p.get("code"));
        a.telephone = phone;
        CHANGE_BINDING.remove(a.userName + "|" + p.get("requestId"));
        return data(null);
    }

    /**
     * Guest or silence account upgrade: bindType 0/2 turns it into a phone account (same ids and session
     * token, so the game keeps its progress and the login goes on); 1/3 gives it up for the existing account
     * of that phone, logged in.
     */
    private static Map<String, Object> upgradeGuest(Map<String, String> p) {
        Account guest = ACCOUNTS.get(parseLong(p.get("userId")));
        if (guest == null || !guest.userName.equals(p.get("visitorUserName"))) throw new Refusal(105, "account does not exist");
        if (!guest.sdkLoginToken.equals(p.get("sdkLoginToken"))) throw new Refusal(109, "login has expired, please log in again");
        if (guest.userType == 1) throw new Refusal(110, "this account is not a guest account");
        String phone = required(p, "telephone", "phone number is empty");
        checkSms(phone, p.get("verifyCode"));
        String bindType = String.valueOf(p.get("bindType"));
        if ("1".equals(bindType) || "3".equals(bindType)) {
            Account target = byPhone(phone);
            if (target == null) throw new Refusal(105, "no account uses this phone");
            ACCOUNTS.remove(guest.userId);
            return loginAnswer(target, 0);
        }
        if (byPhone(phone) != null || byUserName(phone) != null) throw new Refusal(101, "this phone is bound to another account");
        guest.userName = phone;
        guest.telephone = phone;
        guest.accountType = 12;
        guest.userType = 1;
        String pwd = p.get("password");
        if (pwd != null && !pwd.isEmpty()) guest.pwd = pwd;
        return accountAnswer(guest, 0);
    }

    // ---- SMS codes

    private static Map<String, Object> sendCode(Map<String, String> p) {
        String phone = required(p, "contact", "phone number is empty");
        if (!phone.matches("1\\d{10}")) throw new Refusal(111, "not a phone number");
        String type = String.valueOf(p.get("validateType"));
        // Password codes (4 and 11) go only to the phone bound to the named account.
        if ("4".equals(type) || "11".equals(type)) {
            Account a = boundAccount(p.get("userName"));
            if (!a.telephone.equals(phone)) throw new Refusal(111, "this phone is not bound to the account");
        }
        sendSms(phone);
        return data(null);
    }

    /** Sends (logs) a random 6-digit code; a run or test reads it from StandInServer.logLines(). */
    private static void sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        StandInServer.log("road7 sms code to " + phone + ": " + code);
    }

    private static void checkSms(String phone, String code) {
        String[] sent = SMS.get(phone);
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_LIFETIME_MS) {
            throw new Refusal(107, "verification code is wrong or has expired");
        }
    }

    // ---- real name and anti-addiction

    private static Map<String, Object> realName(Map<String, String> p) {
        Account a = byUserName(p.get("userName"));
        if (a == null) throw new Refusal(105, "account does not exist");
        String name = p.get("name");
        int age = ageOf(p.get("idCard"));
        if (name == null || name.trim().isEmpty() || age < 0) throw new Refusal(103, "the real-name information is not valid");
        a.realName = name.trim();
        a.idCard = p.get("idCard");
        a.age = age;
        a.verified = 200;
        return data(Map.of("age", age));
    }

    /** Age from an 18-digit ID number's birth date (digits 7-14); -1 when the number or its check digit is wrong. */
    static int ageOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return -1;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The rule: a player whose stored identity (real-name submit) is under 18 may neither log in nor
     * pay. Without a stored identity nothing is known, and real-name (init's certificationFlag) is the
     * gate for that, so the player passes.
     */
    /** The stored age of a minor with a real-name identity, else -1. */
    private static int minorAge(Map<String, String> p) {
        for (Account a : ACCOUNTS.values()) {
            if (a.gameUserId.equals(p.get("channelUserId")) && a.idCard != null && a.age < 18) return a.age;
        }
        return -1;
    }

    // ---- billing

    private static Map<String, Object> payChannels(Map<String, String> p) {
        if (!ACCOUNTS.containsKey(parseLong(p.get("userId")))) throw new Refusal(105, "account does not exist");
        String productName = required(p, "productName", "product is empty");
        // The price comes from the game's product table (the SDK sends the product id as productName).
        Map<String, Object> product = map("productName", productName, "productDesc", productName,
                "amount", IntegrationServer.PRODUCTS.get(productName));
        List<Map<String, Object>> payments = new ArrayList<>();
        for (String[] channel : new String[][]{{"101", "WeChat Pay"}, {"104", "WeChat QR code"}, {"105", "Alipay"}}) {
            payments.add(Map.of("code", channel[0], "channel", channel[0], "name", channel[1], "selectedProduct", product));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("payments", payments);
        return body;
    }

    private static Map<String, Object> createOrder(Map<String, String> p) {
        Account a = ACCOUNTS.get(parseLong(p.get("userId")));
        if (a == null || !a.gameUserId.equals(p.get("gameUserId"))) throw new Refusal(105, "account does not exist");
        String amount = required(p, "amount", "amount is empty");
        try {
            if (Double.parseDouble(amount) <= 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Refusal(108, "amount is not valid");
        }
        Order o = new Order();
        String now = LocalDateTime.now().format(TIME);
        o.transactionId = "R7" + now.replaceAll("\\D", "") + String.format("%04d", nextOrder++);
        o.userId = a.userId;
        o.gameUserId = a.gameUserId;
        o.gameOrderId = p.get("gameOrderId");
        o.roleId = p.get("roleId");
        o.productName = p.get("productName");
        o.amount = amount;
        o.currency = p.get("currency");
        o.type = (int) parseLong(p.get("channel"));
        o.clientTime = now;
        ORDERS.put(o.transactionId, o);
        Map<String, Object> info = map("transactionId", o.transactionId, "amount", o.amount, "currency", o.currency);
        if (o.type == 101) {
            // What the WeChat app channel hands to the WeChat SDK (WechatPayChannel).
            Map<String, Object> wx = map("appid", String.valueOf(PUBLICS.getOrDefault("wechatAppId", "")),
                    "partnerid", APP_ID, "prepayid", o.transactionId, "noncestr", randomToken(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            wx.put("sign", md5(new TreeMap<>(wx) + APP_KEY));
            info.put("orderInfo", wx);
        } else if (o.type == 105) {
            info.put("orderInfo", "out_trade_no=" + o.transactionId + "&total_amount=" + amount + "&subject=" + o.productName);
        } else {
            info.put("returnInfo", "weixin://wxpay/bizpayurl?pr=" + o.transactionId);
        }
        return data(info);
    }

    private static Order order(String transactionId) {
        Order o = transactionId == null ? null : ORDERS.get(transactionId);
        if (o == null) throw new Refusal(112, "order does not exist");
        return o;
    }

    /**
     * The user's orders made since lastTime (all when it is empty), newest first, and the new lastTime
     * (now) the SDK sends next time; the SDK pages them ten at a time from its own database.
     */
    private static Map<String, Object> orderList(Map<String, String> p) {
        long userId = parseLong(p.get("userId"));
        String since = p.get("lastTime") == null ? "" : p.get("lastTime");
        List<Order> mine = new ArrayList<>();
        for (Order o : ORDERS.values()) if (o.userId == userId && o.clientTime.compareTo(since) >= 0) mine.add(o);
        mine.sort((x, y) -> y.clientTime.compareTo(x.clientTime));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : mine) {
            list.add(map("transactionId", o.transactionId, "amount", o.amount, "currency", o.currency,
                    "type", o.type, "status", o.status, "clientTime", o.clientTime));
        }
        Map<String, Object> body = data(list);
        body.put("lastTime", LocalDateTime.now().format(TIME));
        return body;
    }

    private static void page(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
        Map<String, String> q = StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        String text = q.containsKey("qrUrl") ? "Scan to pay: " + q.get("qrUrl") : exchange.getRequestURI().getPath();
        byte[] html = ("<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        exchange.getResponseBody().write(html);
    }

    // ---- helpers (the integration server uses md5, GSON and randomToken too)

    private static String required(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new Refusal(108, message);
        return value;
    }

    static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String randomToken() {
        return String.format("%032x", new java.math.BigInteger(128, RANDOM));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
