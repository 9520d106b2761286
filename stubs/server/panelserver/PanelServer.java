/*
 * Stand-in for the survey panel's own web server, which cannot be had here: the https://*.example
 * hosts of the app's sources (all serving the same /public/ paths), and the MM SDK's opt-in service
 * (/mmsdk/opt-in) and setting (/mmsdk/setting). One HTTP server on the loopback; it routes on path and method only, whatever the
 * host, and answers with the JSON fields the app's parsers read. Accounts, tokens, profiles, points,
 * votes, invitations and device registrations live in memory; surveys, quick surveys, news, banners,
 * seeded friends, versions, the opt-in list and the SDK setting are read from data.json at start. Mail the real
 * server would send (activation codes, e-mail change codes, invitations) is kept per address instead.
 */
package panelserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PanelServer {
    private static final String SITE = "https://survey-panel.example/public/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\d{8,14}");
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.]{4,30}");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 20;
    /** Exchange method (as sent to confirm-account) → allowed point values, then the body keys it needs. */
    private static final Map<Integer, int[]> VALUES = new HashMap<>();
    private static final Map<Integer, String[]> KEYS = new HashMap<>();
    static {
        method(1, new int[]{500, 1000, 2000}, "type", "methodUsername");      // e-wallet
        method(2, new int[]{300, 500}, "line-id", "line-sticker");            // LINE
        method(3, new int[]{400, 1000, 2000}, "mog-email");                   // e-coupon
        method(4, new int[]{500, 1000, 2000});                                // pulsa
        method(6, new int[]{700, 1300, 2500}, "paypalUsername");              // PayPal
        method(7, new int[]{500, 1000, 2000}, "handphone", "fullname");       // GoPay
        method(8, new int[]{550, 1100, 2200}, "handphone", "fullname");       // DANA
    }
    /** Profile form fields → the keys GET change-information answers with. */
    private static final String[][] FIELDS = {{"married", "isMarried"}, {"duty", "Duty"}, {"studyLevel", "studyLevel"},
            {"career", "Career"}, {"occupation", "Occupation"}, {"province", "Province"}, {"livingcity", "LivingCityID"},
            {"homeModel", "homeModel"}, {"switchBoard", "switchBoard"}, {"memberOfFamily", "memberOfFamily"},
            {"ownIncome", "ownIncome"}, {"incomeOfFamily", "incomeOfFamily"}, {"bankaccount", "bankAccountID"},
            {"numberCar", "numberCar"}, {"numberMotor", "numberMotor"}, {"numberMobile", "numberMobile"},
            {"detailAddress", "detailAddress"}, {"homePhoneNumber", "homePhoneNumber"}, {"rg_noktp", "ktp"}};
    private static final String[] SURVEY_KEYS = {"SurveyID", "totalAnswer", "Title", "TimeStart", "TimeEnd", "cateID",
            "url", "Point", "Period", "StatusSurvey", "IsSpeedSurvey", "isQuick"};

    private static void method(int id, int[] values, String... keys) {
        VALUES.put(id, values);
        KEYS.put(id, keys);
    }

    private static final class User {
        int id;
        String userName, email, phone, passwordHash, fullName = "", pendingFullName = "", avatar = "";
        String birthday = "0000-00-00", dateReqUpdateInfo, activeCode, cookieStatus, adsId, mmSdkActive = "0";
        String newEmail, newEmailCode;
        int gender = -1, points;
        boolean validatedEmail, initial = true, membership, banned;
        byte[] avatarBytes;
        final JsonObject info = new JsonObject();
        JsonArray children = new JsonArray();
        final List<JsonObject> history = new ArrayList<>(), pending = new ArrayList<>();
        final Map<String, Integer> confirmTokens = new HashMap<>();
        final Set<Integer> friends = new HashSet<>();
    }

    private static final class Quick {
        int id, cateID, point, limitedNoteType;
        String question, limitedNote, timeStart, timeEnd;
        final List<String> answers = new ArrayList<>();
        final List<Integer> votes = new ArrayList<>();
        final Set<Integer> answeredBy = new HashSet<>();
    }

    private static final class Reply {
        final int status;
        final String body;
        byte[] image;
        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body == null ? null : body.toString();
        }
    }

    private static final class Req {
        String method, path, token, contentType;
        byte[] body;
        Map<String, String> query, form;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(), socialLinks = new HashMap<>(), invitedBy = new HashMap<>();
    private final Map<String, String> mail = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, int[]> notifications = new HashMap<>();
    private final List<JsonObject> surveys = new ArrayList<>();
    private final Map<Integer, Quick> quick = new LinkedHashMap<>();
    private final JsonArray newsCategories, banners, optIn;
    private final JsonObject seededFriends, sdkSetting;
    private final String cookieStatus;
    private final String requiredVersion, latestVersion;
    private int nextUserId = 1001, nextQuickId = 1, nextDeviceId = 1;

    private PanelServer(int port, JsonObject seed) throws IOException {
        for (JsonElement e : seed.getAsJsonArray("surveys")) surveys.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("quickSurveys")) {
            JsonObject o = e.getAsJsonObject();
            List<String> answers = new ArrayList<>();
            for (JsonElement a : o.getAsJsonArray("answers")) answers.add(a.getAsString());
            nextQuickId = Math.max(nextQuickId, o.get("id").getAsInt() + 1);
            addQuick(o.get("id").getAsInt(), o.get("question").getAsString(), answers, o.get("cateID").getAsInt(),
                    o.get("point").getAsInt(), o.get("limitedNote").getAsString(), o.get("limitedNoteType").getAsInt(),
                    o.get("TimeStart").getAsString(), o.get("TimeEnd").getAsString());
        }
        newsCategories = seed.getAsJsonArray("newsCategories");
        banners = seed.getAsJsonArray("banners");
        seededFriends = seed.getAsJsonObject("friends");
        optIn = seed.getAsJsonArray("optIn");
        sdkSetting = seed.getAsJsonObject("sdkSetting");
        cookieStatus = seed.get("cookieTrackingStatus").getAsString();
        requiredVersion = seed.getAsJsonObject("versions").get("required").getAsString();
        latestVersion = seed.getAsJsonObject("versions").get("latest").getAsString();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "panelserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the loopback (port 0: a free one), seeded from data.json. */
    public static PanelServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("panelserver.data", "stubs/server/panelserver/data.json"));
        return new PanelServer(port, JsonParser.parseString(Files.readString(data)).getAsJsonObject());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        PanelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- state for tests (what an administrator or another system would do) ----

    /**
     * Creates an activated member who has finished the first survey (phone may be null; gender 0 male,
     * 1 female; birthday yyyy-MM-dd); returns the user name.
     */
    public synchronized String addUser(String email, String phone, String password, String fullName, int gender, String birthday) {
        User u = createUser(email, phone, password);
        u.validatedEmail = true;
        u.fullName = fullName;
        u.gender = gender;
        u.birthday = LocalDate.parse(birthday, DAY).format(DAY);
        u.initial = false;
        return u.userName;
    }

    public synchronized void ban(String userName) {
        user(userName).banned = true;
    }

    /** The member's SDK participation as last posted to update-active-mm-sdk ("1", "0"). */
    public synchronized String mmSdkActive(String userName) {
        return user(userName).mmSdkActive;
    }

    /** Links a social sign-in (src fb, gg, line or apple; id its token) to a member, as signing up with it does. */
    public synchronized void linkSocial(String userName, String src, String id) {
        socialLinks.put(src + ":" + id, user(userName).id);
    }

    public synchronized void setMembership(String userName, boolean member) {
        user(userName).membership = member;
    }

    /** Credits points earned from a survey (or a game) now, as the history shows them. */
    public synchronized void givePoints(String userName, int point, String title, boolean fromGame) {
        User u = user(userName);
        u.points += point;
        u.history.add(0, obj("id", u.history.size() + 1, "title", title, "point", point,
                "date", LocalDateTime.now().format(STAMP), "game", fromGame));
    }

    /** Adds points awaiting approval until timeOver (yyyy-MM-dd, "" for no set day). */
    public synchronized void addPendingPoints(String userName, int point, String title, String timeOver) {
        user(userName).pending.add(0, obj("title", title, "point", point, "created_at", LocalDate.now().format(DAY),
                "time_over", timeOver.isEmpty() ? "" : LocalDate.parse(timeOver, DAY).format(DAY)));
    }

    /** Makes the member's information update due from today, as the panel asks members from time to time. */
    public synchronized void requireUpdateInfo(String userName) {
        user(userName).dateReqUpdateInfo = LocalDate.now().format(DAY);
    }

    /** Sets a seeded survey's end day (yyyy-MM-dd, "" for none); returns the one it had. */
    public synchronized String setSurveyEnd(int surveyId, String timeEnd) {
        for (JsonObject s : surveys) {
            if (s.get("SurveyID").getAsInt() != surveyId) continue;
            String old = s.get("TimeEnd").getAsString();
            s.addProperty("TimeEnd", timeEnd);
            return old;
        }
        throw new IllegalArgumentException("no survey " + surveyId);
    }

    /** The last mail the server sent to this address (activation, e-mail code, invitation), or null. */
    public synchronized String lastMail(String address) {
        return mail.get(address.toLowerCase());
    }

    /** How often the notification was confirmed as shown, then as opened (isRespondedNoti). */
    public synchronized int[] notificationCounts(String notiId) {
        return notifications.getOrDefault(notiId, new int[2]).clone();
    }

    /** The push token registered under this device id, or null once deleted. */
    public synchronized String registeredDevice(String id) {
        JsonObject device = devices.get(id);
        return device == null ? null : device.get("device_id").getAsString();
    }

    /** The advertising id last sent by the member, or null. */
    public synchronized String adsId(String userName) {
        return user(userName).adsId;
    }

    /** The member's cookie-tracking consent ("1" accepted). */
    public synchronized void setCookieStatus(String userName, String status) {
        user(userName).cookieStatus = status;
    }

    private User user(String userName) {
        User u = byName(userName);
        if (u == null) throw new IllegalArgumentException("no user " + userName);
        return u;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = decodeForm(ex.getRequestURI().getRawQuery());
            r.token = ex.getRequestHeaders().getFirst("Token");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            boolean formBody = r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded");
            r.form = decodeForm(formBody ? new String(r.body, StandardCharsets.UTF_8) : null);
            synchronized (this) {
                reply = route(r);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, obj("error", true, "message", "Server error: " + e));
        }
        byte[] out = reply.image != null ? reply.image : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.image != null ? "image/*" : "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private Reply route(Req r) {
        if (r.path.equals("/mmsdk/opt-in")) return optIn(r);
        if (r.path.equals("/mmsdk/setting") && r.method.equals("GET")) return ok(sdkSetting.deepCopy());
        if (!r.path.startsWith("/public/")) return notFound();
        String p = r.path.substring("/public/".length());
        Map<String, String> f = r.form;
        Matcher m;
        switch (r.method + " " + p) {
            case "POST api/user/login": return login(f);
            case "POST api/user/auth-fb": return social(f, "fb");
            case "POST api/user/auth-gg": return social(f, "gg");
            case "POST api/user/auth-line": return social(f, "line");
            case "POST api/user/auth-apple": return social(f, "apple");
            case "POST api/register": return register(f);
            case "POST api/register/confirm-phone": return confirmPhone(f);
            case "POST api/register/not-get-sms":
                return ok(obj("message", "Thank you. Our team will check the SMS sent to " + f.get("phoneNumber") + "."));
            case "GET api/register/check-existed-phone":
                return ok(byPhone(r.query.get("phone")) != null ? err("This phone number is already used") : obj("error", false));
            case "GET api/mobile-version/check-require-version": return version(r.query.get("version"), true);
            case "GET api/mobile-version/is-latest-version": return version(r.query.get("version"), false);
            case "POST api/gcm": return registerDevice(f, tokens.get(r.token));
            case "POST api/gcm/confirm-showing-notification": {
                int[] counts = notifications.computeIfAbsent(f.get("notiId"), k -> new int[2]);
                counts["true".equals(f.get("isRespondedNoti")) ? 1 : 0]++;
                return ok(obj("success", true));
            }
            case "GET api/extra/home": return home();
            default:
        }
        if (r.method.equals("GET") && (m = Pattern.compile("api/register/active/UserID/(\\d+)/ActiveCode/(\\w+)").matcher(p)).matches()) {
            User u = users.get(Integer.parseInt(m.group(1)));
            if (u == null || u.activeCode == null || !u.activeCode.equals(m.group(2)))
                return ok(err("This activation link is not valid"));
            u.validatedEmail = true;
            u.activeCode = null;
            return ok(obj("error", false));
        }
        if (r.method.equals("DELETE") && (m = Pattern.compile("api/gcm/delete/(\\d+)").matcher(p)).matches())
            return ok(devices.remove(m.group(1)) != null ? obj("success", true) : err("Unknown device"));
        if (r.method.equals("GET") && (m = Pattern.compile("api/news/(\\d+)").matcher(p)).matches()) {
            for (JsonElement c : newsCategories)
                if (c.getAsJsonObject().get("id").getAsString().equals(m.group(1)))
                    return ok(obj("data", sortedNews(c.getAsJsonObject(), Integer.MAX_VALUE)));
            return ok(obj("data", new JsonArray()));
        }

        if (r.method.equals("GET") && p.startsWith("upload/avatar/")) {
            for (User x : users.values()) {
                if (x.avatarBytes != null && p.equals("upload/avatar/" + x.avatar)) {
                    Reply image = new Reply(200, null);
                    image.image = x.avatarBytes;
                    return image;
                }
            }
            return notFound();
        }

        // everything below is for a signed-in member
        Integer uid = r.token == null ? null : tokens.get(r.token);
        if (uid == null) return ok(obj("error", true, "invalidToken", true, "message", "Please log in again"));
        User u = users.get(uid);
        if (u.banned && !p.equals("api/user/check-is-banned"))
            return ok(obj("error", true, "expired", true, "message", "Your account has been blocked"));
        switch (r.method + " " + p) {
            case "GET api/user/check-is-banned":
                return ok(u.banned ? err("Your account has been blocked") : obj("error", false));
            case "GET api/user/finish-register": return ok(flags(u, obj()));
            case "POST api/user/finish-register": {
                List<String> errors = applyProfile(u, f);
                if (!errors.isEmpty()) return ok(obj("error", true, "message", strings(errors)));
                return ok(obj("success", true));
            }
            case "GET api/user/check-is-require-update-info": return ok(obj("DateReqUpdateInfo", u.dateReqUpdateInfo));
            case "GET api/user/me": return ok(me(u));
            case "GET api/user/point":
                return ok(obj("UserName", u.userName, "Point", String.valueOf(u.points), "Avatar", u.avatar,
                        "currentMonthPointEarned", String.valueOf(monthPoints(u))));
            case "GET api/user/change-information": return ok(basicInfo(u));
            case "POST api/user/change-information": {
                List<String> errors = applyProfile(u, f);
                if (!errors.isEmpty())
                    return ok(obj("success", false, "error", true, "message", String.join("\n", errors), "errors", strings(errors)));
                return ok(obj("success", true, "data", obj("message", "Your information has been saved")));
            }
            case "POST api/user/send-email-otp": return changeEmail(u, f);
            case "POST api/user/submit-review-information": return review(u, f);
            case "POST api/user/change-password": {
                String oldPass = f.getOrDefault("oldPass", ""), newPass = f.getOrDefault("newPass", "");
                if (u.passwordHash != null && !u.passwordHash.equals(hash(oldPass))) return ok(err("The current password is wrong"));
                if (newPass.length() < 6) return ok(err("The new password must have at least 6 characters"));
                u.passwordHash = hash(newPass);
                return ok(obj("success", true));
            }
            case "POST user/ajax-media": return avatar(u, r);
            case "POST api/user/check-valid-first-survey-input": return checkInput(u, f);
            case "POST api/user/update-active-mm-sdk": {
                String v = f.get("mmSdkActive");
                if (!"1".equals(v) && !"0".equals(v)) return ok(err("mmSdkActive must be 1 or 0"));
                u.mmSdkActive = v;
                return ok(obj("success", true));
            }
            case "GET api/user/friends": return ok(obj("data", friends(u)));
            case "GET api/survey/newest-survey": {
                JsonObject o = obj();
                for (String type : new String[]{"public", "private", "quick", "info"}) {
                    JsonArray list = type.equals("quick") ? quickList(u, 0) : surveyList(u, type);
                    int fresh = 0;
                    for (JsonElement s : list) if (Arrays.asList(0, 4, 5).contains(s.getAsJsonObject().get("StatusSurvey").getAsInt())) fresh++;
                    o.add(type, list);
                    o.addProperty("new-" + type, fresh);
                }
                return ok(o);
            }
            case "GET api/public-survey": return ok(obj("data", surveyList(u, "public")));
            case "GET api/private-survey": return ok(obj("data", surveyList(u, "private")));
            case "GET api/survey/info-survey": return ok(obj("data", surveyList(u, "info")));
            case "GET api/quick-survey": return ok(obj("data", quickList(u, 0)));
            case "POST api/quick-survey": return answerQuick(u, f);
            case "POST api/quick-survey/create": return createQuick(u, f);
            case "GET api/survey/get-survey-info": {
                for (JsonObject s : surveys) {
                    if (!s.get("SurveyID").getAsString().equals(r.query.get("surveyID")) || s.get("type").getAsString().equals("info")) continue;
                    if (!active(s.get("TimeStart").getAsString(), s.get("TimeEnd").getAsString())) return ok(err("This survey has ended"));
                    return ok(obj("error", false, "surveyTitle", s.get("Title").getAsString(),
                            "IsPublic", s.get("type").getAsString().equals("public") ? "1" : "0"));
                }
                return ok(err("This survey does not exist"));
            }
            case "POST api/point/confirm-account": return confirmAccount(u, f);
            case "POST api/point/exchange": return exchange(u, f);
            case "GET api/point": {
                JsonArray survey = new JsonArray(), game = new JsonArray();
                for (JsonObject h : page(u.history, r.query.get("page"))) {
                    JsonObject o = h.deepCopy();
                    o.remove("game");
                    (h.get("game").getAsBoolean() ? game : survey).add(o);
                }
                return ok(obj("fromSurvey", survey, "fromGame", game));
            }
            case "GET api/point/pending": {
                JsonArray list = new JsonArray();
                for (JsonObject o : page(u.pending, r.query.get("page"))) list.add(o);
                return ok(obj("fromPending", list));
            }
            case "POST api/extra/rating-feedback": {
                int point = toInt(f.get("point"), 0);
                if (point < 1 || point > 5) return ok(err("Please choose 1 to 5 stars"));
                return ok(obj("success", true));
            }
            case "POST api/recommend/sendmail": return invite(u, f);
            case "GET cookie-tracking/get-status": return ok(obj("status", u.cookieStatus));
            case "POST cookie-tracking/update-ads-id": {
                if (!"1".equals(u.cookieStatus)) return ok(err("Cookie tracking is not accepted"));
                if (f.getOrDefault("ads_id", "").isEmpty()) return ok(err("ads_id is missing"));
                u.adsId = f.get("ads_id");
                return ok(obj("success", true));
            }
            default:
        }
        if (r.method.equals("GET") && (m = Pattern.compile("api/quick-survey/category/(\\d+)").matcher(p)).matches())
            return ok(obj("data", quickList(u, Integer.parseInt(m.group(1)))));
        if (r.method.equals("GET") && (m = Pattern.compile("api/quick-survey/(\\d+)").matcher(p)).matches())
            return quickDetail(u, quick.get(Integer.parseInt(m.group(1))));
        return notFound();
    }

    // ---- accounts ----

    private Reply login(Map<String, String> f) {
        String name = f.getOrDefault("username", "").trim();
        User u = byEmail(name);
        if (u == null) u = byPhone(name);
        if (u == null) u = byName(name);
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(f.getOrDefault("password", ""))))
            return ok(err("Wrong username or password"));
        return signIn(u);
    }

    /** A banned member is sent to confirm the phone again; any other gets the login reply. */
    private Reply signIn(User u) {
        if (u.banned) return ok(obj("error", true, "message", "phoneblock", "confirmToken", newToken()));
        return ok(loginReply(u));
    }

    private Reply social(Map<String, String> f, String src) {
        String id = f.getOrDefault("idToken", "").isEmpty() ? f.get("accessToken") : f.get("idToken");
        if (id == null || id.isEmpty()) return ok(err("The sign-in was not completed"));
        Integer uid = socialLinks.get(src + ":" + id);
        User known = byEmail(jwtEmail(id));
        if (uid == null && known != null)
            return ok(obj("emailExisted", true, "refEmail", known.email, "message", "This e-mail address is already registered: please log in with it"));
        if (uid == null) return ok(obj("signup", true, "confirmPhoneLink", "register/confirm-phone/fromSrc/" + src));
        return signIn(users.get(uid));
    }

    /** The "email" claim of an ID token (a JWT: Google, LINE, Firebase for Apple), or null (e.g. a Facebook access token). */
    private static String jwtEmail(String token) {
        String[] parts = token.split("\\.");
        try {
            JsonObject claims = JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("email") ? claims.get("email").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject loginReply(User u) {
        String token = newToken();
        tokens.put(token, u.id);
        return obj("logined", true, "Token", token, "UserName", u.userName, "DateReqUpdateInfo", u.dateReqUpdateInfo,
                "isValidatedEmail", u.validatedEmail, "userid", String.valueOf(u.id), "isHavePhoneNumber", u.phone != null);
    }

    private Reply register(Map<String, String> f) {
        String error = checkNewAccount(f.get("rg_Email"), f.get("rg_PhoneNumber"), f.get("rg_Password"));
        if (error != null) return ok(err(error));
        User u = createUser(f.get("rg_Email"), f.get("rg_PhoneNumber"), f.get("rg_Password"));
        sendActivation(u);
        JsonObject o = loginReply(u);
        o.remove("isValidatedEmail");
        o.remove("isHavePhoneNumber");
        return ok(o);
    }

    private Reply confirmPhone(Map<String, String> f) {
        String src = f.getOrDefault("fromSrc", "").toLowerCase(), socialId = f.getOrDefault("socialId", "");
        if (src.isEmpty() || socialId.isEmpty()) return ok(err("The social account is missing"));
        String error = checkNewAccount(f.get("email"), f.get("tel"), f.get("password"));
        if (error != null) return ok(err(error));
        User u = createUser(f.get("email"), f.get("tel"), f.get("password"));
        u.validatedEmail = true;
        socialLinks.put(src + ":" + socialId, u.id);
        return ok(loginReply(u));
    }

    private String checkNewAccount(String email, String phone, String password) {
        String error = emailError(email, null);
        if (error == null) error = phoneError(phone, null);
        if (error == null && (password == null || password.length() < 6)) error = "The password must have at least 6 characters";
        return error;
    }

    /** Why this e-mail address can't be taken (self may already hold it), or null. */
    private String emailError(String email, User self) {
        if (email == null || !EMAIL.matcher(email).matches()) return "Please enter a valid e-mail address";
        User holder = byEmail(email);
        return holder != null && holder != self ? "This e-mail address is already registered" : null;
    }

    /** Why this phone number can't be taken (self may already hold it), or null. */
    private String phoneError(String phone, User self) {
        if (phone == null || !PHONE.matcher(phone).matches()) return "Please enter a valid phone number";
        User holder = byPhone(phone);
        return holder != null && holder != self ? "This phone number is already used" : null;
    }

    /** Why this user name can't be taken (self may already hold it), or null. */
    private String nameError(String name, User self) {
        if (!USERNAME.matcher(name).matches()) return "The user name needs 4 to 30 letters, digits, _ or .";
        User holder = byName(name);
        return holder != null && holder != self ? "This user name is already used" : null;
    }

    private User createUser(String email, String phone, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email.toLowerCase();
        u.phone = phone == null || phone.isEmpty() ? null : phone;
        u.passwordHash = password == null ? null : hash(password);
        String base = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_]", "");
        if (base.length() < 4) base = "member" + base;
        String name = base;
        for (int i = 2; byName(name) != null; i++) name = base + i;
        u.userName = name;
        u.dateReqUpdateInfo = LocalDate.now().plusMonths(6).format(DAY);
        u.cookieStatus = cookieStatus;
        users.put(u.id, u);
        Integer inviter = invitedBy.remove(u.email);
        if (inviter != null && users.containsKey(inviter)) {
            users.get(inviter).friends.add(u.id);
            u.friends.add(inviter);
        }
        return u;
    }

    private void sendActivation(User u) {
        u.activeCode = Long.toHexString(random.nextLong() & 0xffffffffL);
        mail.put(u.email, "Activate your account: " + SITE + "register/active/UserID/" + u.id + "/ActiveCode/" + u.activeCode);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) if (u.userName.equalsIgnoreCase(name)) return u;
        return null;
    }

    private JsonObject flags(User u, JsonObject o) {
        o.addProperty("isOKUser", !u.initial);
        o.addProperty("isLightUser", u.phone != null);
        o.addProperty("isHavePhoneNumber", u.phone != null);
        o.addProperty("isInitialUser", u.initial);
        o.addProperty("isHavePassword", u.passwordHash != null);
        o.addProperty("requestInfo", u.initial);
        return o;
    }

    private JsonObject me(User u) {
        return flags(u, obj("UserName", u.userName, "FullName", u.fullName, "Email", u.email,
                "CellPhoneNumber", u.phone == null ? "" : u.phone, "Gender", u.gender, "Avatar", u.avatar,
                "Birthday", u.birthday, "isValidatedEmail", u.validatedEmail, "isMembership", u.membership,
                "requestChangeInformation_FullName", u.pendingFullName, "afCUID", String.valueOf(u.id)));
    }

    private JsonObject basicInfo(User u) {
        JsonObject o = u.info.deepCopy();
        o.remove("ktp");
        o.addProperty("children", u.children.size());
        o.add("childrenData", u.children.deepCopy());
        o.addProperty("Birthday", u.birthday);
        return o;
    }

    /** Checks a profile form (basic info, first survey, finish register) and applies it only when all of it is valid. */
    private List<String> applyProfile(User u, Map<String, String> f) {
        List<String> errors = new ArrayList<>();
        String name = f.containsKey("usernames") ? f.get("usernames") : f.get("username");
        String nameError = name != null && !name.equals(u.userName) ? nameError(name, null) : null;
        if (nameError != null) errors.add(nameError);
        // an empty phone or password is one left for later (the first survey's "do it later")
        String phone = f.containsKey("PhoneNumber") ? f.get("PhoneNumber") : f.get("cellPhoneNumber");
        if ("".equals(phone)) phone = null;
        String phoneError = phone != null && !phone.equals(u.phone) ? phoneError(phone, null) : null;
        if (phoneError != null) errors.add(phoneError);
        String password = "".equals(f.get("password")) ? null : f.get("password");
        if (password != null && password.length() < 6) errors.add("The password must have at least 6 characters");
        if (password != null && f.containsKey("rePassword") && !password.equals(f.get("rePassword"))) errors.add("The passwords do not match");
        String birthdayText = f.containsKey("year") ? f.get("year") + "-" + f.get("month") + "-" + f.get("day") : f.get("birthday");
        LocalDate birthday = birthdayText == null ? null : parseDay(birthdayText);
        if (birthdayText != null && birthday == null) errors.add("Please enter a valid birthday");
        String gender = f.get("gender");
        if (gender != null && !gender.equals("0") && !gender.equals("1")) errors.add("Please choose a gender");
        String count = f.containsKey("isChild") ? f.get("isChild") : f.get("numChild");
        JsonArray children = new JsonArray();
        if (count != null) {
            int n = toInt(count, -1) == 6 ? 0 : toInt(count, -1);
            if (n < 0) errors.add("Please choose the number of children");
            for (int i = 1; i <= n; i++) {
                LocalDate day = parseDay(f.getOrDefault("childBirthday_" + i, f.getOrDefault("yearChild" + i, "") + "-"
                        + f.get("monthChild" + i) + "-" + f.get("dayChild" + i)));
                String g = f.get("childGender_" + i);
                if (day == null) errors.add("Please enter the birthday of child " + i);
                else children.add(obj("DateOfBirth", day.format(DAY), "Gender", toInt(g, 0)));
            }
        }
        if (!errors.isEmpty()) return errors;

        if (name != null) u.userName = name;
        if (phone != null) u.phone = phone;
        if (password != null) u.passwordHash = hash(password);
        if (birthday != null) u.birthday = birthday.format(DAY);
        if (gender != null) u.gender = Integer.parseInt(gender);
        if (f.containsKey("Fullname")) u.fullName = f.get("Fullname");
        if (count != null) u.children = children;
        for (String[] field : FIELDS) {
            String v = f.get(field[0]);
            if (v == null) continue;
            if (v.matches("-?\\d{1,9}")) u.info.addProperty(field[1], Integer.parseInt(v));
            else u.info.addProperty(field[1], v);
        }
        if (!f.isEmpty()) u.dateReqUpdateInfo = LocalDate.now().plusMonths(6).format(DAY);
        if (!u.fullName.isEmpty() && u.gender >= 0 && !u.birthday.startsWith("0000")) u.initial = false;
        return errors;
    }

    private Reply checkInput(User u, Map<String, String> f) {
        String v = f.getOrDefault("dataValue", "").trim();
        String error = null, warning = null;
        switch (f.getOrDefault("dataId", "")) {
            case "20":
                error = nameError(v, u);
                break;
            case "22":
                error = phoneError(v, u);
                break;
            case "23":
                if (v.length() < 6) error = "The password must have at least 6 characters";
                break;
            case "25":
                LocalDate day = parseDay(v);
                if (day == null) error = "Please enter a valid birthday";
                else if (day.isAfter(LocalDate.now().minusYears(15))) warning = "Members must be at least 15 years old";
                break;
            case "26":
                if (!v.matches("\\d{16}")) warning = "A KTP number has 16 digits";
                break;
            default:
                if (v.isEmpty()) error = "Please fill in this field";
        }
        if (error != null) return ok(obj("error", true, "message", error));
        if (warning != null) return ok(obj("error", false, "warning", true, "message", warning));
        return ok(obj("error", false, "warning", false));
    }

    private Reply changeEmail(User u, Map<String, String> f) {
        String code = f.get("verifyCodeEmail");
        if (code != null) {
            if (u.newEmailCode == null || !u.newEmailCode.equals(code)) return ok(err("The verification code is wrong"));
            u.email = u.newEmail;
            u.validatedEmail = true;
            u.newEmail = u.newEmailCode = null;
            return ok(obj("success", true, "isChangeRequestSuccess", true, "message", "Your e-mail address has been changed"));
        }
        String email = f.getOrDefault("newEmail", "");
        if (u.passwordHash != null && !u.passwordHash.equals(hash(f.getOrDefault("verifingPassword", ""))))
            return ok(err("The password is wrong"));
        String error = emailError(email, null);
        if (error != null) return ok(err(error));
        u.newEmail = email.toLowerCase();
        u.newEmailCode = String.format("%06d", random.nextInt(1000000));
        mail.put(u.newEmail, "Your verification code: " + u.newEmailCode);
        return ok(obj("success", true, "requestOTP", true, "message", "A verification code has been sent to " + email));
    }

    private Reply review(User u, Map<String, String> f) {
        JsonObject errors = new JsonObject();
        String email = f.get("email"), phone = f.get("cellPhoneNumber"), fullName = f.get("Fullname");
        String emailError = email == null ? null : emailError(email, u), phoneError = phone == null ? null : phoneError(phone, u);
        if (emailError != null) errors.addProperty("email", emailError);
        if (phoneError != null) errors.addProperty("cellPhoneNumber", phoneError);
        if (fullName != null && fullName.trim().length() < 2) errors.addProperty("Fullnames", "Please enter your full name");
        if (errors.size() > 0) return ok(obj("error", true, "message", errors.toString()));
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            u.email = email.toLowerCase();
            u.validatedEmail = false;
            sendActivation(u);
        }
        if (phone != null) u.phone = phone;
        if (fullName != null) u.pendingFullName = fullName.trim();
        return ok(obj("success", true));
    }

    private Reply avatar(User u, Req r) {
        byte[] image = part(r.body, r.contentType, "avatar");
        boolean jpeg = image != null && image.length > 2 && (image[0] & 0xff) == 0xFF && (image[1] & 0xff) == 0xD8;
        boolean png = image != null && image.length > 4 && (image[0] & 0xff) == 0x89 && image[1] == 'P';
        if (!jpeg && !png) return ok(obj("success", false, "message", "Please choose a JPEG or PNG picture"));
        u.avatarBytes = image;
        u.avatar = "avatar_" + u.id + "_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png");
        return ok(obj("success", true, "large", SITE + "upload/avatar/" + u.avatar));
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    private static byte[] part(byte[] body, String contentType, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        String s = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + m.group(1);
        for (int at = s.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length(), headersEnd = s.indexOf("\r\n\r\n", start);
            if (s.startsWith("--", start) || headersEnd < 0) return null;
            int next = s.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) return null;
            if (s.substring(start, headersEnd).contains("name=\"" + name + "\""))
                return s.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            at = next + 2;
        }
        return null;
    }

    private JsonArray friends(User u) {
        JsonArray list = new JsonArray();
        if (seededFriends.has(u.email)) for (JsonElement e : seededFriends.getAsJsonArray(u.email)) list.add(e.deepCopy());
        for (int id : u.friends) {
            User x = users.get(id);
            list.add(obj("uid", x.id, "fullname", x.fullName.isEmpty() ? x.userName : x.fullName, "email", x.email,
                    "image", x.avatar.isEmpty() ? "" : SITE + "upload/avatar/" + x.avatar));
        }
        return list;
    }

    private Reply invite(User u, Map<String, String> f) {
        List<String> to = new ArrayList<>();
        for (String s : f.getOrDefault("recipients", "").split(",")) if (!s.trim().isEmpty()) to.add(s.trim().toLowerCase());
        if (to.isEmpty()) return ok(err("Please add at least one e-mail address"));
        for (String s : to) if (!EMAIL.matcher(s).matches()) return ok(err(s + " is not a valid e-mail address"));
        for (String s : to) {
            mail.put(s, f.getOrDefault("subject", "") + "\n" + f.getOrDefault("content", "") + "\n" + SITE
                    + "register/register/refUserName/" + u.userName);
            if (byEmail(s) == null) invitedBy.put(s, u.id);
        }
        return ok(obj("success", true, "message", "Your invitation has been sent to " + to.size() + " friend(s)"));
    }

    // ---- surveys ----

    private JsonArray surveyList(User u, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject s : surveys) {
            if (!s.get("type").getAsString().equals(type) || !active(s.get("TimeStart").getAsString(), s.get("TimeEnd").getAsString())) continue;
            JsonObject o = new JsonObject();
            for (String k : SURVEY_KEYS) if (s.has(k)) o.add(k, s.get(k));
            o.addProperty("noTelSurveyLimited", u.phone == null && s.get("noTelLimited").getAsBoolean());
            o.addProperty("phoneNumberRequiredSurvey", u.phone == null && s.get("phoneRequired").getAsBoolean());
            list.add(o);
        }
        return list;
    }

    private JsonArray quickList(User u, int cateID) {
        JsonArray list = new JsonArray();
        for (Quick q : quick.values()) {
            if (!active(q.timeStart, q.timeEnd) || (cateID != 0 && q.cateID != cateID)) continue;
            list.add(obj("SurveyID", q.id, "totalAnswer", q.answeredBy.size(), "Title", q.question, "TimeStart", q.timeStart,
                    "TimeEnd", q.timeEnd, "cateID", q.cateID, "url", "", "Point", String.valueOf(q.point), "Period", 1,
                    "StatusSurvey", q.answeredBy.contains(u.id) ? 3 : 0, "IsSpeedSurvey", 0, "isQuick", true,
                    "noTelSurveyLimited", false, "phoneNumberRequiredSurvey", false));
        }
        return list;
    }

    private Reply quickDetail(User u, Quick q) {
        if (q == null) return ok(err("This quick survey does not exist"));
        JsonArray result = new JsonArray(), errors = new JsonArray();
        for (int i = 0; i < q.answers.size(); i++) result.add(obj("aid", i + 1, "acontent", q.answers.get(i), "voted", q.votes.get(i)));
        if (q.answeredBy.contains(u.id)) errors.add("You have already answered this quick survey");
        if (!active(q.timeStart, q.timeEnd)) errors.add("This quick survey has ended");
        return ok(obj("data", obj("question", obj("qid", q.id, "qcontent", q.question, "limitedNote", q.limitedNote,
                "limitedNoteType", q.limitedNoteType), "result", result, "canAnswer", errors.size() == 0, "errorMessage", errors)));
    }

    private Reply answerQuick(User u, Map<String, String> f) {
        Quick q = quick.get(toInt(f.get("qid"), -1));
        int aid = toInt(f.get("aid"), 0);
        if (q == null) return ok(err("This quick survey does not exist"));
        if (q.answeredBy.contains(u.id)) return ok(err("You have already answered this quick survey"));
        if (!active(q.timeStart, q.timeEnd)) return ok(err("This quick survey has ended"));
        if (aid < 1 || aid > q.answers.size()) return ok(err("Please choose an answer"));
        q.votes.set(aid - 1, q.votes.get(aid - 1) + 1);
        q.answeredBy.add(u.id);
        if (q.point > 0) givePoints(u.userName, q.point, q.question, false);
        return ok(obj("success", true));
    }

    private Reply createQuick(User u, Map<String, String> f) {
        String question = f.getOrDefault("question", "").trim();
        List<String> answers = new ArrayList<>();
        for (String a : f.getOrDefault("answers", "").split("\n")) if (!a.trim().isEmpty()) answers.add(a.trim());
        if (question.isEmpty()) return ok(err("Please write a question"));
        if (answers.size() < 2) return ok(err("Please write at least two answers"));
        addQuick(nextQuickId++, question, answers, 0, 0, "", 1, LocalDate.now().format(DAY), "");
        return ok(obj("success", true));
    }

    private void addQuick(int id, String question, List<String> answers, int cateID, int point, String limitedNote,
                          int limitedNoteType, String timeStart, String timeEnd) {
        Quick q = new Quick();
        q.id = id;
        q.question = question;
        q.answers.addAll(answers);
        for (String a : answers) q.votes.add(0);
        q.cateID = cateID;
        q.point = point;
        q.limitedNote = limitedNote;
        q.limitedNoteType = limitedNoteType;
        q.timeStart = timeStart;
        q.timeEnd = timeEnd;
        quick.put(id, q);
    }

    private static boolean active(String start, String end) {
        LocalDate today = LocalDate.now();
        return !LocalDate.parse(start, DAY).isAfter(today) && (end.isEmpty() || !LocalDate.parse(end, DAY).isBefore(today));
    }

    // ---- points ----

    private Reply confirmAccount(User u, Map<String, String> f) {
        if (u.initial) return ok(err("Please finish your first survey before exchanging points"));
        if (u.passwordHash == null) return ok(err("Please set a password before exchanging points"));
        if (!u.passwordHash.equals(hash(f.getOrDefault("password", ""))))
            return ok(obj("error", true, "password", "wrong", "message", "The password is wrong"));
        LocalDate birthday = parseDay(f.getOrDefault("birthday", ""));
        if (birthday == null || !birthday.format(DAY).equals(u.birthday))
            return ok(obj("error", true, "birthday", "wrong", "message", "The birthday is wrong"));
        int method = toInt(f.get("method"), 0);
        if (!VALUES.containsKey(method)) return ok(err("This exchange method is not available"));
        String token = newToken();
        u.confirmTokens.put(token, method);
        return ok(obj("error", false, "confirmToken", token));
    }

    private Reply exchange(User u, Map<String, String> f) {
        Integer method = u.confirmTokens.get(f.getOrDefault("confirmToken", ""));
        if (method == null) return ok(err("Please confirm your password again"));
        int value = toInt(f.get("value"), 0);
        if (Arrays.stream(VALUES.get(method)).noneMatch(v -> v == value)) return ok(err("Please choose an amount"));
        for (String key : KEYS.get(method))
            if (f.getOrDefault(key, "").trim().isEmpty()) return ok(err("Please fill in " + key));
        int cost = u.membership && method != 3 ? (int) (value * 0.9) : value; // members get 10 % off, not on e-coupons
        if (u.points < cost) return ok(err("You do not have enough points"));
        u.points -= cost;
        u.confirmTokens.remove(f.get("confirmToken"));
        return ok(obj("success", true, "message", cost + " points have been exchanged"));
    }

    private static int monthPoints(User u) {
        String month = LocalDate.now().format(DAY).substring(0, 7);
        int sum = 0;
        for (JsonObject h : u.history) if (h.get("date").getAsString().startsWith(month)) sum += h.get("point").getAsInt();
        return sum;
    }

    private static List<JsonObject> page(List<JsonObject> all, String page) {
        int from = Math.max(0, toInt(page, 0)) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    // ---- news, devices, versions, SDK opt-in ----

    private Reply home() {
        JsonObject news = new JsonObject();
        for (JsonElement c : newsCategories) {
            JsonObject category = c.getAsJsonObject();
            news.add(category.get("id").getAsString(), obj("name", category.get("name").getAsString(), "news", sortedNews(category, 5)));
        }
        return ok(obj("news", news, "banner", banners.deepCopy()));
    }

    private static JsonArray sortedNews(JsonObject category, int max) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : category.getAsJsonArray("news")) items.add(e.getAsJsonObject());
        items.sort((a, b) -> b.get("NewsTimeCreate").getAsString().compareTo(a.get("NewsTimeCreate").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject o : items.subList(0, Math.min(max, items.size()))) out.add(o.deepCopy());
        return out;
    }

    private Reply registerDevice(Map<String, String> f, Integer userId) {
        String deviceId = f.getOrDefault("device_id", "");
        if (deviceId.isEmpty()) return ok(obj("success", false, "message", "device_id is missing"));
        for (Map.Entry<String, JsonObject> e : devices.entrySet())
            if (e.getValue().get("device_id").getAsString().equals(deviceId)) {
                if (userId != null) e.getValue().addProperty("userid", userId);
                return ok(obj("success", true, "id", e.getKey()));
            }
        String id = String.valueOf(nextDeviceId++);
        devices.put(id, obj("device_id", deviceId, "channel", f.get("channel"), "userid", userId));
        return ok(obj("success", true, "id", id));
    }

    private Reply version(String version, boolean required) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) return ok(err("The version is missing"));
        return required ? ok(obj("error", false, "isRequire", compareVersions(version, requiredVersion) < 0))
                : ok(obj("error", false, "isLatest", compareVersions(version, latestVersion) >= 0));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private Reply optIn(Req r) {
        if (r.method.equals("GET")) return ok(obj("items", optIn.deepCopy()));
        if (!r.method.equals("POST")) return notFound();
        Map<String, Boolean> choices = new LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                choices.put(o.get("key").getAsString(), o.get("allowed").getAsBoolean());
            }
        } catch (RuntimeException e) {
            return new Reply(400, err("The body must be a list of {key, allowed}"));
        }
        for (String key : choices.keySet()) if (optInItem(key) == null) return new Reply(400, err("Unknown opt-in " + key));
        for (Map.Entry<String, Boolean> c : choices.entrySet()) optInItem(c.getKey()).addProperty("allowed", c.getValue());
        return new Reply(204, null);
    }

    private JsonObject optInItem(String key) {
        for (JsonElement e : optIn) if (e.getAsJsonObject().get("key").getAsString().equals(key)) return e.getAsJsonObject();
        return null;
    }

    // ---- helpers ----

    private static Reply ok(JsonObject o) {
        return new Reply(200, o);
    }

    private static Reply notFound() {
        return new Reply(404, err("Not found"));
    }

    private static JsonObject err(String message) {
        return obj("error", true, "message", message);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A day written yyyy-M-d, d/M/yyyy or d-M-yyyy; null when it is none of them or no real date. */
    private static LocalDate parseDay(String s) {
        for (String pattern : new String[]{"uuuu-M-d", "d/M/uuuu", "d-M-uuuu"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(pattern)
                        .withResolverStyle(java.time.format.ResolverStyle.STRICT));
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(("panel:" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
