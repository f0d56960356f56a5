package com.pelbevio.falijedan.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's REST backend (not part of the app): a small HTTP server on 127.0.0.1,
 * in memory, serving every endpoint of the app's Retrofit services (api/service/*) with real state.
 * JSON keys are those of the app's models (@SerializedName); lists are paged Laravel-style
 * (total, per_page, current_page, last_page, next_page_url (null on the last page), prev_page_url,
 * from, to, data).
 *
 * Start (JDK 11+ runs the source file itself; it needs Gson only):
 * {@code java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/java/com/pelbevio/falijedan/backend/Backend.java [port]}
 * (default port 8090, the one in res/values/config.xml). Tests: {@link #start(int)} (0 = a free
 * port, see {@link #getPort()}) / {@link #stop()}.
 *
 * Rules of this stand-in:
 * - Sign-in: users/phone-check, auth/sms/register, auth/sms/verify, app-versions, json/ (location)
 *   and photos/* need no token; every other request needs "Authorization: Bearer <token>" (401).
 * - SMS is not sent: the code it would send is printed ("SMS to +387...: 1234") and kept
 *   ({@link #smsCode(String)}). At most {@value #SMS_LIMIT} codes per phone until one is verified
 *   (then 409). Phones must be E.164 ("+" and 8-15 digits), else 422.
 * - Phones that belong to no user (invitations, groups) get an inactive user (activation_status 0),
 *   who becomes active by registering with that phone. Such a phone is "sent" the app's message
 *   (printed and kept in {@link #outbox()}) on each new invitation (event creation, edit, invite),
 *   on a re-invite with a message, and when a group first names it.
 * - Contacts: the app uploads no address book, so a user's contacts are the users who share a
 *   (not deleted) event or a group with them.
 * - Location look-up (GET json/, ip-api style lat/lon): there is no IP database offline; a request
 *   from a loopback address gets a fixed point, Sarajevo's centre (43.8563, 18.4131); any other
 *   address gets 404 {"status":"fail"}.
 * - The state starts with a small demo data set, see {@link #seed()}.
 */
public class Backend {

    public static final int DEFAULT_PORT = 8090;
    static final int SMS_LIMIT = 5;
    static final int PAGE_SIZE = 10;
    private static final Pattern PHONE = Pattern.compile("\\+[0-9]{8,15}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static Backend running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<Object, Integer> lastIds = new IdentityHashMap<>();
    private final Map<Integer, UserRec> users = new LinkedHashMap<>();
    private final Map<Integer, EventRec> events = new LinkedHashMap<>();
    private final Map<Integer, InvRec> invitations = new LinkedHashMap<>();
    private final Map<Integer, PreRec> preInvitations = new LinkedHashMap<>();
    private final Map<Integer, MsgRec> messages = new LinkedHashMap<>();
    private final Map<Integer, GroupRec> groups = new LinkedHashMap<>();
    private final Map<Integer, NotifRec> notifications = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> ratings = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> reports = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tellAFriends = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> feedbackMessages = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<Integer, Integer> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCounts = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private String androidVersion = "3.1.0";
    private String iosVersion = "3.1.0";
    private static final double LOOPBACK_LAT = 43.8563;
    private static final double LOOPBACK_LON = 18.4131;

    static class UserRec { int id; String firstName, lastName, email, phone, photoUrl; int activation; }
    static class EventRec { int id, ownerId, participants, price, status, privacy; String sport, address, pitch, description, dateTime, message, photoUrl, createdAt, updatedAt, deletedAt; Double lat, lon; }
    static class InvRec { int id, eventId, userId, mute; String status = "0", deletedAt; }
    static class PreRec { int id, eventId, userId, status; String deletedAt; }
    static class MsgRec { int id, eventId, userId; String message, createdAt; boolean deleted; }
    static class GroupRec { int id, userId; String name; List<Integer> members = new ArrayList<>(); }
    static class NotifRec { int id, typeId, eventId, ownerId, targetId; String message, survey, createdAt; boolean read; }

    /** An answer other than 200: its code and JSON body. */
    static class HttpError extends RuntimeException {
        final int code;
        final JsonElement body;

        HttpError(int code, String message) {
            this(code, messageJson(message));
        }

        HttpError(int code, JsonElement body) {
            super(String.valueOf(code));
            this.code = code;
            this.body = body;
        }
    }

    static class Req {
        String method, path, base, contentType;
        String[] seg;
        Map<String, List<String>> query = new HashMap<>(), form = new HashMap<>();
        byte[] body;
        InetAddress remote;
        int userId;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String f(String key) {
            List<String> v = form.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> list(String key) {
            List<String> v = form.get(key + "[]");
            return v == null ? new ArrayList<String>() : v;
        }

        int qInt(String key, int def) {
            return parseInt(q(key), def);
        }

        int fInt(String key) {
            String v = f(key);
            if (v == null) {
                throw new HttpError(422, "The " + key + " field is required.");
            }
            return parseInt(v, -1);
        }
    }

    // ---------------------------------------------------------------- start / stop / main

    public static synchronized Backend start(int port) throws IOException {
        if (running != null) {
            stop();
        }
        Backend backend = new Backend();
        backend.seed();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.executor = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        running = backend;
        return backend;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdown();
            running = null;
        }
    }

    public static Backend get() {
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
    }

    // ---------------------------------------------------------------- test-visible state

    /** The last SMS code sent to this phone, or -1. */
    public static synchronized int smsCode(String phone) {
        synchronized (running) {
            UserRec u = running.userByPhone(phone);
            Integer code = u == null ? null : running.smsCodes.get(u.id);
            return code == null ? -1 : code;
        }
    }

    /** Every SMS and mail the backend would have sent, in order. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void setAndroidVersion(String version) {
        androidVersion = version;
    }

    /** A snapshot of one record as the API shows it (users/{id}, events/{id}, invitations/{id}). */
    public synchronized JsonObject user(int id) {
        return userJson(users.get(id));
    }

    public synchronized JsonObject event(int id) {
        return eventJson(events.get(id));
    }

    public synchronized List<JsonObject> invitationsOf(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (InvRec i : invitations.values()) {
            if (i.userId == userId && i.deletedAt == null) {
                list.add(invitationJson(i));
            }
        }
        return list;
    }

    public synchronized List<JsonObject> groupsOf(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (GroupRec g : groups.values()) {
            if (g.userId == userId) {
                list.add(groupJson(g));
            }
        }
        return list;
    }

    public synchronized List<JsonObject> messagesOf(int eventId) {
        List<JsonObject> list = new ArrayList<>();
        for (MsgRec m : messages.values()) {
            if (m.eventId == eventId && !m.deleted) {
                list.add(messageJson(m));
            }
        }
        return list;
    }

    /**
     * The server's own reminders to a user, from no owner: 17 feedback, 18 survey (with its link),
     * 19 recreate (the event).
     */
    public synchronized void remind(int type, int targetId, int eventId, String survey) {
        notify(type, 0, targetId, eventId, null);
        notifications.get(lastIds.get(notifications)).survey = survey;
    }

    public synchronized List<JsonObject> notificationsOf(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (NotifRec n : notifications.values()) {
            if (n.targetId == userId) {
                list.add(notificationJson(n));
            }
        }
        return list;
    }

    public synchronized List<JsonObject> devices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports.values());
    }

    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings.values());
    }

    public synchronized List<JsonObject> feedbackMessages() {
        return new ArrayList<>(feedbackMessages.values());
    }

    // ---------------------------------------------------------------- demo data

    /**
     * Demo data: users 1 Ana Ivic +38761000001, 2 Marko Petrovic +38761000002, 3 Lejla Hodzic
     * +38761000003 (all active); events 1 (football, private, by 2, in 3 days, at Sarajevo's centre: 2 and 3 going, 1
     * invited, with a notification to 1), 2 (basketball, public on request, by 3, in 5 days), 3 (tennis, public with instant
     * join, by 2, in 2 days), 4 (running, private, by 1, 10 days ago: 1 and 2 went); group 1
     * "Friday football" of user 1 with 2 and 3; one comment by 2 on event 1.
     */
    void seed() {
        UserRec ana = newUser("Ana", "Ivic", "+38761000001", 1);
        UserRec marko = newUser("Marko", "Petrovic", "+38761000002", 1);
        UserRec lejla = newUser("Lejla", "Hodzic", "+38761000003", 1);
        EventRec football = newEvent(marko.id, "Football", "Sports hall", "Pitch 1", "Weekly game", 10, 5, 0, daysFromNow(3));
        football.lat = 43.8563;
        football.lon = 18.4131;
        invite(football.id, lejla.id, "1");
        invite(football.id, ana.id, "0");
        notify(1, marko.id, ana.id, football.id, "Football on Sunday?");
        newEvent(lejla.id, "Basketball", "School court", "Court A", "Three on three", 6, 0, 1, daysFromNow(5));
        newEvent(marko.id, "Tennis", "Tennis club", "Court 2", "Doubles", 4, 10, 2, daysFromNow(2));
        EventRec running = newEvent(ana.id, "running", "River path", "", "Morning run", 5, 0, 0, daysFromNow(-10));
        invite(running.id, marko.id, "1");
        GroupRec g = new GroupRec();
        g.id = next(groups);
        g.userId = ana.id;
        g.name = "Friday football";
        g.members.add(marko.id);
        g.members.add(lejla.id);
        groups.put(g.id, g);
        MsgRec m = new MsgRec();
        m.id = next(messages);
        m.eventId = football.id;
        m.userId = marko.id;
        m.message = "Bring both shirts";
        m.createdAt = now();
        messages.put(m.id, m);
    }

    /** The next id of a table (each table counts from 1). */
    private int next(Object table) {
        Integer last = lastIds.get(table);
        int id = last == null ? 1 : last + 1;
        lastIds.put(table, id);
        return id;
    }

    private static String daysFromNow(int days) {
        return format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement body;
        byte[] raw = null;
        String type = "application/json";
        try {
            Req r = parse(exchange);
            synchronized (this) {
                if (r.method.equals("GET") && r.seg.length == 2 && r.seg[0].equals("photos")) {
                    raw = photos.get(r.seg[1]);
                    if (raw == null) {
                        throw new HttpError(404, "Not found");
                    }
                    type = "image/jpeg";
                    body = null;
                } else {
                    body = route(r, exchange.getRequestHeaders().getFirst("Authorization"));
                }
            }
        } catch (HttpError e) {
            code = e.code;
            body = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = messageJson("Server error: " + e);
        }
        if (raw == null) {
            raw = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, raw.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw);
        }
    }

    private Req parse(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.method = exchange.getRequestMethod().toUpperCase();
        r.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        r.seg = r.path.isEmpty() ? new String[0] : r.path.split("/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        r.remote = exchange.getRemoteAddress().getAddress();
        parseForm(exchange.getRequestURI().getRawQuery(), r.query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            r.body = out.toByteArray();
        }
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> list = into.get(key);
            if (list == null) {
                into.put(key, list = new ArrayList<>());
            }
            list.add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(Req r, String authorization) {
        String m = r.method;
        String[] s = r.seg;
        int n = s.length;
        // Open endpoints
        if (is(r, "GET", "app-versions")) {
            JsonObject o = new JsonObject();
            o.addProperty("android", androidVersion);
            o.addProperty("ios", iosVersion);
            return o;
        }
        if (is(r, "GET", "json")) {
            return location(r);
        }
        if (is(r, "GET", "users", "phone-check")) {
            String phone = requirePhone(r.q("phone"));
            UserRec u = userByPhone(phone);
            JsonObject o = new JsonObject();
            o.addProperty("phone", u != null && u.activation == 1);
            return o;
        }
        if (is(r, "POST", "auth", "sms", "register")) {
            return registerSmsUser(r);
        }
        if (is(r, "POST", "auth", "sms", "verify")) {
            return verifySms(r);
        }
        // Everything else needs a token
        Integer userId = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            userId = tokens.get(authorization.substring(7).trim());
        }
        if (userId == null) {
            throw new HttpError(401, "Unauthenticated.");
        }
        r.userId = userId;

        if (n >= 1 && s[0].equals("users") && n >= 2) {
            UserRec u = requireUser(parseInt(s[1], -1));
            if (n == 2 && m.equals("GET")) return userDetailsJson(u);
            if (n == 2 && m.equals("PUT")) return updateUser(r, u);
            if (n == 3 && s[2].equals("profile") && m.equals("GET")) return profileJson(u, r.userId);
            if (n == 3 && s[2].equals("ratings") && m.equals("POST")) return rateUser(r, u);
            if (n == 3 && s[2].equals("reports") && m.equals("POST")) return report(r.userId, u.id, "user");
            if (n == 3 && s[2].equals("contacts") && m.equals("GET")) return usersJson(contacts(u.id));
            if (n == 3 && s[2].equals("photo") && m.equals("POST")) return uploadPhoto(r, u);
            if (n == 3 && s[2].equals("invitations") && m.equals("GET")) return invitationsPage(r, u, false);
            if (n == 4 && s[2].equals("invitations") && s[3].equals("history") && m.equals("GET")) return invitationsPage(r, u, true);
            if (n == 3 && s[2].equals("notifications") && m.equals("GET")) return notificationsPage(r, u);
            if (n == 3 && s[2].equals("groups") && m.equals("GET")) return userGroups(u);
        }
        if (n >= 1 && s[0].equals("events")) {
            if (n == 1 && m.equals("POST")) return createEvent(r);
            if (n == 2 && s[1].equals("public") && m.equals("GET")) return publicEventsPage(r);
            if (n == 3 && s[1].equals("public") && m.equals("GET")) return eventPublicJson(requireEvent(parseInt(s[2], -1)), r.userId);
            if (n >= 2) {
                EventRec e = requireEvent(parseInt(s[1], -1));
                if (n == 2 && m.equals("GET")) return eventJson(e);
                if (n == 2 && m.equals("DELETE")) return deleteEvent(r, e);
                if (n == 2 && m.equals("PUT")) return updateEvent(r, e);
                if (n == 3 && s[2].equals("photo") && m.equals("POST")) return uploadEventPhoto(r, e);
                if (n == 3 && s[2].equals("leave") && m.equals("POST")) return leaveEvent(r, e);
                if (n == 3 && s[2].equals("cancel") && m.equals("POST")) return cancelEvent(r, e);
                if (n == 3 && s[2].equals("participants") && m.equals("PUT")) return handOver(r, e);
                if (n == 3 && s[2].equals("privacy") && m.equals("PUT")) return updatePrivacy(r, e);
                if (n == 3 && s[2].equals("reports") && m.equals("POST")) return report(r.userId, e.id, "event");
                if (n == 3 && s[2].equals("invitations") && m.equals("POST")) return invitePhones(r, e);
                if (n == 3 && s[2].equals("reinvite") && m.equals("POST")) return reinvite(r, e);
                if (n == 3 && s[2].equals("messages") && m.equals("GET")) return messagesPage(r, e);
                if (n == 3 && s[2].equals("messages") && m.equals("POST")) return postMessage(r, e);
                if (n == 3 && s[2].equals("pre-invitations") && m.equals("GET")) return preInvitationsPage(r, e);
                if (n == 3 && s[2].equals("pre-invitations") && m.equals("POST")) return createPreInvitation(r, e);
            }
        }
        if (n >= 2 && s[0].equals("invitations")) {
            InvRec i = invitations.get(parseInt(s[1], -1));
            if (i == null || i.deletedAt != null) {
                throw new HttpError(404, "Invitation not found.");
            }
            if (n == 2 && m.equals("GET")) return invitationJson(i);
            if (n == 3 && s[2].equals("status") && m.equals("PUT")) return updateInvitationStatus(r, i);
            if (n == 3 && s[2].equals("mute") && m.equals("PUT")) return updateMute(r, i);
        }
        if (n >= 2 && s[0].equals("messages")) {
            MsgRec msg = messages.get(parseInt(s[1], -1));
            if (msg == null || msg.deleted) {
                throw new HttpError(404, "Message not found.");
            }
            if (n == 2 && m.equals("DELETE")) return deleteMessage(r, msg);
            if (n == 3 && s[2].equals("reports") && m.equals("POST")) return report(r.userId, msg.id, "event_message");
        }
        if (n == 2 && s[0].equals("pre-invitations") && m.equals("PUT")) return updatePreInvitation(r, parseInt(s[1], -1));
        if (n == 1 && s[0].equals("groups") && m.equals("POST")) return saveGroup(r, null);
        if (n == 2 && s[0].equals("groups")) {
            GroupRec g = groups.get(parseInt(s[1], -1));
            if (g == null) {
                throw new HttpError(404, "Group not found.");
            }
            if (g.userId != r.userId) {
                throw new HttpError(403, "Forbidden.");
            }
            if (m.equals("PUT")) return saveGroup(r, g);
            if (m.equals("DELETE")) {
                JsonObject o = groupJson(g);
                groups.remove(g.id);
                return o;
            }
        }
        if (is(r, "POST", "invites", "mail")) return tellAFriend(r, true);
        if (is(r, "POST", "invites", "sms")) return tellAFriend(r, false);
        if (is(r, "POST", "devices")) return registerDevice(r);
        if (is(r, "POST", "feedback")) return sendFeedback(r);
        throw new HttpError(404, "Not found.");
    }

    private static boolean is(Req r, String method, String... segments) {
        return r.method.equals(method) && java.util.Arrays.equals(r.seg, segments);
    }

    // ---------------------------------------------------------------- sign-in

    private JsonElement location(Req r) {
        // ip-api itself reports a loopback or private address as status "fail", and it answers a
        // failed look-up with HTTP 200. Here a loopback address gets a fixed point, and any other
        // address gets the fail body with 404.
        if (!r.remote.isLoopbackAddress()) {
            JsonObject fail = new JsonObject();
            fail.addProperty("status", "fail");
            fail.addProperty("message", "no location data for " + r.remote.getHostAddress());
            throw new HttpError(404, fail);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("lat", LOOPBACK_LAT);
        o.addProperty("lon", LOOPBACK_LON);
        o.addProperty("query", r.remote.getHostAddress());
        return o;
    }

    private JsonElement registerSmsUser(Req r) {
        String phone = requirePhone(r.f("phone"));
        UserRec u = userByPhone(phone);
        if (u == null) {
            u = newUser(null, null, phone, 0);
        }
        if (u.activation == 0) {
            // A new or only invited user takes the names given; a known user keeps theirs.
            String first = r.f("first_name");
            String last = r.f("last_name");
            if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
                throw new HttpError(422, "The first_name and last_name fields are required.");
            }
            u.firstName = first.trim();
            u.lastName = last.trim();
        }
        int count = smsCounts.containsKey(phone) ? smsCounts.get(phone) : 0;
        if (count >= SMS_LIMIT) {
            throw new HttpError(409, "SMS limit exceeded.");
        }
        smsCounts.put(phone, count + 1);
        int code = 1000 + random.nextInt(9000);
        smsCodes.put(u.id, code);
        send("SMS to " + phone + ": " + code);
        return userJson(u);
    }

    private JsonElement verifySms(Req r) {
        UserRec u = requireUser(r.fInt("user_id"));
        Integer code = smsCodes.get(u.id);
        if (code == null || code != r.fInt("sms_code")) {
            throw new HttpError(422, "The SMS code is not valid.");
        }
        smsCodes.remove(u.id);
        smsCounts.remove(u.phone);
        u.activation = 1;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    // ---------------------------------------------------------------- users

    private JsonElement updateUser(Req r, UserRec u) {
        requireSelf(r, u.id);
        String first = r.f("first_name");
        String last = r.f("last_name");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
            throw new HttpError(422, "The first_name and last_name fields are required.");
        }
        u.firstName = first.trim();
        u.lastName = last.trim();
        return userJson(u);
    }

    private JsonElement rateUser(Req r, UserRec rated) {
        if (rated.id == r.userId) {
            throw new HttpError(403, "You cannot rate yourself.");
        }
        int type = r.fInt("rating_type_id");
        int rating = r.fInt("rating");
        if (type != 1 || (rating != 0 && rating != 1)) {
            throw new HttpError(422, "Invalid rating.");
        }
        JsonObject existing = null;
        for (JsonObject o : ratings.values()) {
            if (o.get("rater_id").getAsInt() == r.userId && o.get("rated_user_id").getAsInt() == rated.id
                    && o.get("rating_type_id").getAsInt() == type) {
                existing = o;
            }
        }
        if (existing == null) {
            existing = new JsonObject();
            int id = next(ratings);
            existing.addProperty("id", id);
            existing.addProperty("rater_id", r.userId);
            existing.addProperty("rated_user_id", rated.id);
            existing.addProperty("rating_type_id", type);
            ratings.put(id, existing);
        }
        existing.addProperty("rating", rating);
        return existing;
    }

    private JsonElement report(int userId, int reportableId, String type) {
        JsonObject o = new JsonObject();
        int id = next(reports);
        o.addProperty("id", id);
        o.addProperty("reportable_id", reportableId);
        o.addProperty("reportable_type", type);
        o.addProperty("user_id", userId);
        o.add("comment", JsonNull.INSTANCE);
        o.addProperty("created_at", now());
        reports.put(id, o);
        return o;
    }

    private JsonElement uploadPhoto(Req r, UserRec u) {
        requireSelf(r, u.id);
        byte[] data = multipartPart(r, "photo");
        if (data == null || data.length == 0) {
            throw new HttpError(422, "The photo field is required.");
        }
        String name = "user-" + u.id + "-" + next(photos) + ".jpg";
        photos.put(name, data);
        u.photoUrl = r.base + "photos/" + name;
        JsonObject o = new JsonObject();
        o.addProperty("photo_url", u.photoUrl);
        return o;
    }

    /** The content of the part with this name in a multipart/form-data body, or null. */
    private static byte[] multipartPart(Req r, String name) {
        if (r.contentType == null || !r.contentType.startsWith("multipart/form-data")) {
            return null;
        }
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + r.contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headersStart = pos + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, boundary, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                int start = headersEnd + 4;
                int end = next - 2;
                byte[] part = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, part, 0, part.length);
                return part;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Users who share a (not deleted) event or a group with this user. */
    private List<UserRec> contacts(int userId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (EventRec e : events.values()) {
            if (e.deletedAt == null) {
                List<Integer> members = eventMembers(e);
                if (members.contains(userId)) {
                    ids.addAll(members);
                }
            }
        }
        for (GroupRec g : groups.values()) {
            List<Integer> members = new ArrayList<>(g.members);
            members.add(g.userId);
            if (members.contains(userId)) {
                ids.addAll(members);
            }
        }
        ids.remove(userId);
        List<UserRec> list = new ArrayList<>();
        for (Integer id : ids) {
            list.add(users.get(id));
        }
        return list;
    }

    private List<Integer> eventMembers(EventRec e) {
        List<Integer> members = new ArrayList<>();
        members.add(e.ownerId);
        for (InvRec i : invitations.values()) {
            if (i.eventId == e.id && i.deletedAt == null && !members.contains(i.userId)) {
                members.add(i.userId);
            }
        }
        return members;
    }

    // ---------------------------------------------------------------- events

    private JsonElement createEvent(Req r) {
        String sport = r.f("sport");
        String dateTime = r.f("dateTime");
        List<String> phones = requireEventForm(r);
        EventRec e = newEvent(r.userId, sport, r.f("address"), r.f("pitch"), r.f("description"),
                parseInt(r.f("number_of_participants"), 0), parseInt(r.f("price"), 0),
                parseInt(r.f("privacy_status"), 0), dateTime);
        e.message = r.f("message");
        e.lat = r.f("latitude") == null ? null : Double.valueOf(r.f("latitude"));
        e.lon = r.f("longitude") == null ? null : Double.valueOf(r.f("longitude"));
        inviteNew(r, e, phones, e.message);
        return eventJson(e);
    }

    /** The form's phones, once its sport, dateTime and phones are valid (else 422). */
    private List<String> requireEventForm(Req r) {
        String sport = r.f("sport");
        String dateTime = r.f("dateTime");
        if (sport == null || sport.isEmpty() || dateTime == null || parseDate(dateTime) == null) {
            throw new HttpError(422, "The sport and dateTime fields are required.");
        }
        List<String> phones = r.list("phones");
        checkPhones(phones);
        return phones;
    }

    /** Invites each phone not yet invited (the sender aside); one without the app is told by SMS. */
    private void inviteNew(Req r, EventRec e, List<String> phones, String message) {
        for (String phone : phones) {
            UserRec u = userForPhone(phone);
            if (u.id != r.userId && invitationOf(e.id, u.id) == null) {
                invite(e.id, u.id, "0");
                notify(1, r.userId, u.id, e.id, message);
                tell(u, message);
            }
        }
    }

    /** The organiser changes the event; phones not yet invited get an invitation, members a notification. */
    private JsonElement updateEvent(Req r, EventRec e) {
        requireOwner(r, e);
        String sport = r.f("sport");
        String dateTime = r.f("dateTime");
        List<String> phones = requireEventForm(r);
        e.sport = sport;
        e.dateTime = dateTime;
        e.address = r.f("address");
        e.pitch = r.f("pitch");
        e.description = r.f("description");
        e.participants = parseInt(r.f("number_of_participants"), 0);
        e.price = parseInt(r.f("price"), 0);
        e.privacy = parseInt(r.f("privacy_status"), 0);
        e.message = r.f("message");
        e.lat = r.f("latitude") == null ? null : Double.valueOf(r.f("latitude"));
        e.lon = r.f("longitude") == null ? null : Double.valueOf(r.f("longitude"));
        e.updatedAt = now();
        inviteNew(r, e, phones, e.message);
        for (Integer member : eventMembers(e)) {
            notify(4, r.userId, member, e.id, null);
        }
        return eventJson(e);
    }

    private JsonElement uploadEventPhoto(Req r, EventRec e) {
        requireOwner(r, e);
        byte[] data = multipartPart(r, "photo");
        if (data == null || data.length == 0) {
            throw new HttpError(422, "The photo field is required.");
        }
        String name = "event-" + e.id + "-" + next(photos) + ".jpg";
        photos.put(name, data);
        e.photoUrl = r.base + "photos/" + name;
        e.updatedAt = now();
        return eventJson(e);
    }

    private JsonElement publicEventsPage(Req r) {
        int viewer = r.qInt("user_id", r.userId);
        List<EventRec> list = new ArrayList<>();
        for (EventRec e : events.values()) {
            if (e.deletedAt == null && e.status == 0 && e.privacy > 0 && !isPast(e)) {
                list.add(e);
            }
        }
        sortByDate(list, true);
        List<JsonElement> items = new ArrayList<>();
        for (EventRec e : list) {
            items.add(eventPublicJson(e, viewer));
        }
        return page(r, items, PAGE_SIZE);
    }

    private JsonElement deleteEvent(Req r, EventRec e) {
        requireOwner(r, e);
        e.deletedAt = now();
        for (Integer member : eventMembers(e)) {
            notify(5, r.userId, member, e.id, null);
        }
        return eventJson(e);
    }

    private JsonElement cancelEvent(Req r, EventRec e) {
        requireOwner(r, e);
        e.status = 1;
        e.updatedAt = now();
        for (Integer member : eventMembers(e)) {
            notify(11, r.userId, member, e.id, null);
        }
        return eventJson(e);
    }

    private JsonElement leaveEvent(Req r, EventRec e) {
        if (e.ownerId == r.userId) {
            throw new HttpError(403, "The organiser hands the event over instead of leaving it.");
        }
        InvRec i = invitationOf(e.id, r.userId);
        if (i == null) {
            throw new HttpError(404, "You are not invited to this event.");
        }
        i.deletedAt = now();
        notify(21, r.userId, e.ownerId, e.id, null);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** The organiser leaves and hands the event to another participant (user_id). */
    private JsonElement handOver(Req r, EventRec e) {
        requireOwner(r, e);
        int newOwner = r.fInt("user_id");
        InvRec target = invitationOf(e.id, newOwner);
        if (target == null || newOwner == r.userId) {
            throw new HttpError(422, "The new organiser must be a participant.");
        }
        target.status = "1";
        InvRec own = invitationOf(e.id, r.userId);
        if (own != null) {
            own.deletedAt = now();
        }
        e.ownerId = newOwner;
        e.updatedAt = now();
        for (Integer member : eventMembers(e)) {
            notify(7, r.userId, member, e.id, null);
        }
        return eventJson(e);
    }

    private JsonElement updatePrivacy(Req r, EventRec e) {
        requireOwner(r, e);
        int privacy = r.fInt("privacy_status");
        if (privacy < 0 || privacy > 2) {
            throw new HttpError(422, "Invalid privacy_status.");
        }
        checkPhones(r.list("phones"));
        if (privacy != e.privacy) {
            e.privacy = privacy;
            e.updatedAt = now();
            for (Integer member : eventMembers(e)) {
                if (member != r.userId) {
                    notify(privacy == 0 ? 15 : 16, r.userId, member, e.id, null);
                }
            }
        }
        return eventJson(e);
    }

    // ---------------------------------------------------------------- invitations

    private JsonElement invitationsPage(Req r, UserRec u, boolean history) {
        requireSelf(r, u.id);
        List<InvRec> list = new ArrayList<>();
        // order=DESC (the profile's list) holds the past events too, after the upcoming ones
        boolean all = !history && "DESC".equalsIgnoreCase(r.q("order"));
        for (InvRec i : invitations.values()) {
            EventRec e = events.get(i.eventId);
            if (i.userId == u.id && i.deletedAt == null && e.deletedAt == null && (all || isPast(e) == history)
                    && (!history || i.status.equals("1"))) {
                list.add(i);
            }
        }
        final boolean asc = !history && !"DESC".equalsIgnoreCase(r.q("order"));
        Collections.sort(list, new Comparator<InvRec>() {
            @Override
            public int compare(InvRec a, InvRec b) {
                int c = events.get(a.eventId).dateTime.compareTo(events.get(b.eventId).dateTime);
                return asc ? c : -c;
            }
        });
        List<JsonElement> items = new ArrayList<>();
        for (InvRec i : list) {
            items.add(invitationJson(i));
        }
        return page(r, items, PAGE_SIZE);
    }

    private JsonElement updateInvitationStatus(Req r, InvRec i) {
        requireSelf(r, i.userId);
        int status = r.fInt("status");
        if (status != 1 && status != 2) {
            throw new HttpError(422, "Invalid status.");
        }
        i.status = String.valueOf(status);
        EventRec e = events.get(i.eventId);
        if (e.ownerId != r.userId) {
            notify(status == 1 ? 2 : 3, r.userId, e.ownerId, e.id, null);
        }
        return invitationJson(i);
    }

    private JsonElement updateMute(Req r, InvRec i) {
        requireSelf(r, i.userId);
        i.mute = "true".equals(r.f("mute_notifications")) || "1".equals(r.f("mute_notifications")) ? 1 : 0;
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("user_id", i.userId);
        o.addProperty("status", parseInt(i.status, 0));
        o.addProperty("mute_notifications", i.mute == 1);
        o.add("deleted_at", JsonNull.INSTANCE);
        return o;
    }

    private JsonElement invitePhones(Req r, EventRec e) {
        InvRec own = invitationOf(e.id, r.userId);
        if (own == null) {
            throw new HttpError(403, "Only participants invite.");
        }
        List<String> phones = r.list("phones");
        if (phones.isEmpty()) {
            throw new HttpError(422, phonesError("phones_required", phones, "No phone numbers given."));
        }
        checkPhones(phones);
        inviteNew(r, e, phones, r.f("message"));
        return invitationJson(own);
    }

    private JsonElement reinvite(Req r, EventRec e) {
        if (invitationOf(e.id, r.userId) == null) {
            throw new HttpError(403, "Only participants invite.");
        }
        JsonArray list = new JsonArray();
        for (String id : r.list("user_ids")) {
            InvRec i = invitationOf(e.id, parseInt(id, -1));
            if (i == null) {
                throw new HttpError(422, "User " + id + " is not invited to this event.");
            }
            i.status = "0";
            notify(8, r.userId, i.userId, e.id, r.f("message"));
            if (r.f("message") != null) {
                tell(users.get(i.userId), r.f("message"));
            }
            list.add(invitationJson(i));
        }
        return list;
    }

    // ---------------------------------------------------------------- comments

    private JsonElement messagesPage(Req r, EventRec e) {
        List<MsgRec> list = new ArrayList<>();
        for (MsgRec m : messages.values()) {
            if (m.eventId == e.id && !m.deleted) {
                list.add(0, m);
            }
        }
        List<JsonElement> items = new ArrayList<>();
        for (MsgRec m : list) {
            items.add(messageJson(m));
        }
        return page(r, items, Math.max(1, r.qInt("per_page", PAGE_SIZE)));
    }

    private JsonElement postMessage(Req r, EventRec e) {
        requireSelf(r, r.fInt("user_id"));
        String text = r.f("message");
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(422, "The message field is required.");
        }
        MsgRec m = new MsgRec();
        m.id = next(messages);
        m.eventId = e.id;
        m.userId = r.userId;
        m.message = text.trim();
        m.createdAt = now();
        messages.put(m.id, m);
        for (Integer member : eventMembers(e)) {
            if (member != r.userId) {
                notify(6, r.userId, member, e.id, m.message);
            }
        }
        return messageJson(m);
    }

    private JsonElement deleteMessage(Req r, MsgRec m) {
        requireSelf(r, m.userId);
        m.deleted = true;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "Message deleted.");
        return o;
    }

    // ---------------------------------------------------------------- join requests

    private JsonElement createPreInvitation(Req r, EventRec e) {
        requireSelf(r, r.fInt("user_id"));
        if (e.privacy == 0 || e.status != 0 || e.deletedAt != null) {
            throw new HttpError(422, "The event is not open to join.");
        }
        InvRec i = invitationOf(e.id, r.userId);
        if ((i != null && i.status.equals("1")) || e.ownerId == r.userId) {
            throw new HttpError(409, "Already a participant.");
        }
        for (PreRec p : preInvitations.values()) {
            if (p.eventId == e.id && p.userId == r.userId && p.status == 0) {
                throw new HttpError(409, "Request already sent.");
            }
        }
        PreRec p = new PreRec();
        p.id = next(preInvitations);
        p.eventId = e.id;
        p.userId = r.userId;
        preInvitations.put(p.id, p);
        if (e.privacy == 2) {
            p.status = 1;
            accept(e, r.userId);
            notify(23, r.userId, e.ownerId, e.id, null);
        } else {
            notify(12, r.userId, e.ownerId, e.id, null);
        }
        return preInvitationJson(p);
    }

    private JsonElement preInvitationsPage(Req r, EventRec e) {
        List<JsonElement> items = new ArrayList<>();
        for (PreRec p : preInvitations.values()) {
            if (p.eventId == e.id && p.status == 0 && p.deletedAt == null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("event_id", p.eventId);
                o.addProperty("status", p.status);
                o.add("deleted_at", JsonNull.INSTANCE);
                o.add("user", userDetailsJson(users.get(p.userId)));
                o.add("mutual_contacts", usersJson(mutual(r.userId, contacts(p.userId))));
                items.add(o);
            }
        }
        return page(r, items, 1000);
    }

    private JsonElement updatePreInvitation(Req r, int id) {
        PreRec p = preInvitations.get(id);
        if (p == null) {
            throw new HttpError(404, "Request not found.");
        }
        EventRec e = events.get(p.eventId);
        requireOwner(r, e);
        int status = r.fInt("status");
        if (status != 1 && status != 2) {
            throw new HttpError(422, "Invalid status.");
        }
        p.status = status;
        if (status == 1) {
            accept(e, p.userId);
        }
        notify(status == 1 ? 13 : 14, r.userId, p.userId, e.id, null);
        return preInvitationJson(p);
    }

    private void accept(EventRec e, int userId) {
        InvRec i = invitationOf(e.id, userId);
        if (i == null) {
            invite(e.id, userId, "1");
        } else {
            i.status = "1";
        }
    }

    // ---------------------------------------------------------------- groups, invites, devices

    private JsonElement userGroups(UserRec u) {
        JsonArray list = new JsonArray();
        for (GroupRec g : groups.values()) {
            if (g.userId == u.id) {
                list.add(groupJson(g));
            }
        }
        return list;
    }

    private JsonElement saveGroup(Req r, GroupRec g) {
        requireSelf(r, r.fInt("user_id"));
        String name = r.f("name");
        if (name == null || name.trim().isEmpty()) {
            throw new HttpError(422, phonesError("name_required", new ArrayList<String>(), "The name field is required."));
        }
        List<String> phones = r.list("phones");
        checkPhones(phones);
        if (g == null) {
            g = new GroupRec();
            g.id = next(groups);
            g.userId = r.userId;
            groups.put(g.id, g);
        }
        g.name = name.trim();
        g.members.clear();
        for (String phone : phones) {
            boolean firstSeen = userByPhone(phone) == null;
            UserRec u = userForPhone(phone);
            if (firstSeen) {
                tell(u, null);
            }
            if (u.id != r.userId && !g.members.contains(u.id)) {
                g.members.add(u.id);
            }
        }
        return groupJson(g);
    }

    private JsonElement tellAFriend(Req r, boolean mail) {
        String to = mail ? r.f("email") : r.f("phone");
        if (to == null || !(mail ? EMAIL : PHONE).matcher(to.trim()).matches()) {
            throw new HttpError(422, mail ? "Invalid e-mail address." : "Invalid phone number.");
        }
        to = to.trim();
        for (UserRec u : users.values()) {
            if (u.activation == 1 && to.equalsIgnoreCase(mail ? u.email : u.phone)) {
                throw new HttpError(409, "Already registered.");
            }
        }
        send((mail ? "Mail to " : "SMS to ") + to + ": " + r.f("message"));
        JsonObject o = new JsonObject();
        int id = next(tellAFriends);
        o.addProperty("id", id);
        o.addProperty("message", r.f("message"));
        o.addProperty("email", to);
        o.addProperty("culture", mail ? r.f("culture") : null);
        o.addProperty("invite_type_id", mail ? 1 : 2);
        o.addProperty("user_id", r.userId);
        o.addProperty("created_at", now());
        tellAFriends.put(id, o);
        return o;
    }

    private JsonElement registerDevice(Req r) {
        requireSelf(r, r.fInt("user_id"));
        String token = r.f("device_token");
        if (token == null || token.isEmpty()) {
            throw new HttpError(422, "The device_token field is required.");
        }
        for (JsonObject d : devices.values()) {
            if (d.get("device_token").getAsString().equals(token)) {
                d.addProperty("user_id", String.valueOf(r.userId));
                return d;
            }
        }
        JsonObject o = new JsonObject();
        int id = next(devices);
        o.addProperty("id", id);
        o.addProperty("user_id", String.valueOf(r.userId));
        o.addProperty("device_type_id", String.valueOf(r.fInt("device_type_id")));
        o.addProperty("device_token", token);
        devices.put(id, o);
        return o;
    }

    private JsonElement sendFeedback(Req r) {
        requireSelf(r, r.fInt("user_id"));
        String message = r.f("message");
        if (message == null || message.trim().isEmpty()) {
            throw new HttpError(422, "The message field is required.");
        }
        UserRec u = users.get(r.userId);
        JsonObject o = new JsonObject();
        int id = next(feedbackMessages);
        o.addProperty("id", id);
        o.addProperty("user_id", r.userId);
        o.addProperty("created_at", now());
        o.addProperty("user_name", u.firstName + " " + u.lastName);
        o.addProperty("phone_number", u.phone);
        o.addProperty("photo_url", u.photoUrl);
        o.addProperty("message", message.trim());
        feedbackMessages.put(id, o);
        return o;
    }

    // ---------------------------------------------------------------- notifications

    private void notify(int type, int ownerId, int targetId, int eventId, String message) {
        if (ownerId == targetId) {
            return;
        }
        NotifRec n = new NotifRec();
        n.id = next(notifications);
        n.typeId = type;
        n.ownerId = ownerId;
        n.targetId = targetId;
        n.eventId = eventId;
        n.message = message;
        n.createdAt = now();
        notifications.put(n.id, n);
    }

    private JsonElement notificationsPage(Req r, UserRec u) {
        requireSelf(r, u.id);
        List<JsonElement> items = new ArrayList<>();
        for (NotifRec n : notifications.values()) {
            if (n.targetId == u.id) {
                items.add(0, notificationJson(n));
            }
        }
        return page(r, items, PAGE_SIZE);
    }

    // ---------------------------------------------------------------- JSON of the models

    private JsonObject userJson(UserRec u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("role_id", 2);
        o.addProperty("activation_status", u.activation);
        o.addProperty("photo_url", u.photoUrl);
        return o;
    }

    private JsonArray usersJson(List<UserRec> list) {
        JsonArray a = new JsonArray();
        for (UserRec u : list) {
            a.add(userJson(u));
        }
        return a;
    }

    private JsonObject userDetailsJson(UserRec u) {
        JsonObject o = userJson(u);
        int created = 0;
        int participated = 0;
        Map<String, Integer> sports = new HashMap<>();
        JsonArray mine = new JsonArray();
        for (EventRec e : events.values()) {
            if (e.deletedAt != null) {
                continue;
            }
            InvRec i = invitationOf(e.id, u.id);
            if (e.ownerId == u.id) {
                created++;
                mine.add(eventJson(e));
            } else if (i != null && i.status.equals("1")) {
                participated++;
            } else {
                continue;
            }
            sports.put(e.sport, sports.containsKey(e.sport) ? sports.get(e.sport) + 1 : 1);
        }
        String favorite = null;
        for (Map.Entry<String, Integer> s : sports.entrySet()) {
            if (favorite == null || s.getValue() > sports.get(favorite)) {
                favorite = s.getKey();
            }
        }
        o.addProperty("nb_created_events", created);
        o.addProperty("nb_participated_events", participated);
        o.addProperty("favorite_sport", favorite);
        o.add("my_events", mine);
        return o;
    }

    private JsonObject profileJson(UserRec u, int viewer) {
        JsonObject details = userDetailsJson(u);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "photo_url", "nb_created_events",
                "nb_participated_events", "favorite_sport", "activation_status"}) {
            o.add(key, details.get(key));
        }
        int positive = 0;
        int negative = 0;
        Integer mine = null;
        for (JsonObject r : ratings.values()) {
            if (r.get("rated_user_id").getAsInt() == u.id && r.get("rating_type_id").getAsInt() == 1) {
                if (r.get("rating").getAsInt() == 1) {
                    positive++;
                } else {
                    negative++;
                }
                if (r.get("rater_id").getAsInt() == viewer) {
                    mine = r.get("rating").getAsInt();
                }
            }
        }
        JsonObject overall = new JsonObject();
        overall.addProperty("name", "overall_impression");
        overall.addProperty("positive", positive);
        overall.addProperty("negative", negative);
        overall.addProperty("my_rating", mine);
        JsonObject rating = new JsonObject();
        rating.add("1", overall);
        o.add("rating", rating);
        return o;
    }

    private JsonObject eventJson(EventRec e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("address", e.address);
        o.addProperty("pitch", e.pitch);
        o.addProperty("number_of_participants", e.participants);
        o.addProperty("price", e.price);
        o.addProperty("sport", e.sport);
        o.addProperty("description", e.description);
        o.addProperty("status", e.status);
        o.addProperty("privacy_status", e.privacy);
        o.addProperty("dateTime", e.dateTime);
        o.addProperty("deleted_at", e.deletedAt);
        o.addProperty("latitude", e.lat);
        o.addProperty("longitude", e.lon);
        o.addProperty("photo_url", e.photoUrl);
        o.addProperty("message", e.message);
        JsonArray[] inv = {new JsonArray(), new JsonArray(), new JsonArray()};
        JsonArray details = new JsonArray();
        for (InvRec i : invitations.values()) {
            if (i.eventId == e.id && i.deletedAt == null) {
                JsonObject iu = new JsonObject();
                iu.addProperty("id", i.id);
                iu.addProperty("status", i.status);
                iu.add("user", userJson(users.get(i.userId)));
                inv[parseInt(i.status, 0)].add(iu);
                JsonObject d = new JsonObject();
                d.addProperty("id", i.id);
                d.addProperty("user_id", i.userId);
                d.addProperty("status", i.status);
                d.addProperty("mute_notifications", i.mute);
                d.add("deleted_at", JsonNull.INSTANCE);
                details.add(d);
            }
        }
        o.add("invitations_pending", inv[0]);
        o.add("invitations_accepted", inv[1]);
        o.add("invitations_declined", inv[2]);
        JsonArray[] pre = {new JsonArray(), new JsonArray(), new JsonArray()};
        for (PreRec p : preInvitations.values()) {
            if (p.eventId == e.id && p.deletedAt == null) {
                JsonObject iu = new JsonObject();
                iu.addProperty("id", p.id);
                iu.addProperty("status", String.valueOf(p.status));
                iu.add("user", userJson(users.get(p.userId)));
                pre[p.status].add(iu);
            }
        }
        o.add("pre_invitations_pending", pre[0]);
        o.add("pre_invitations_accepted", pre[1]);
        o.add("pre_invitations_rejected", pre[2]);
        o.add("user", userJson(users.get(e.ownerId)));
        o.addProperty("userId", e.ownerId);
        o.add("event_invitations", details);
        return o;
    }

    private JsonObject eventPublicJson(EventRec e, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("address", e.address);
        o.addProperty("pitch", e.pitch);
        o.addProperty("number_of_participants", e.participants);
        o.addProperty("price", e.price);
        o.addProperty("sport", e.sport);
        o.addProperty("description", e.description);
        o.addProperty("user_id", e.ownerId);
        o.addProperty("status", e.status);
        o.addProperty("privacy_status", e.privacy);
        o.addProperty("dateTime", e.dateTime);
        o.addProperty("latitude", e.lat);
        o.addProperty("longitude", e.lon);
        o.addProperty("photo_url", e.photoUrl);
        InvRec own = invitationOf(e.id, viewer);
        int userStatus = 0;
        if (e.ownerId == viewer || (own != null && own.status.equals("1"))) {
            userStatus = 3;
        } else {
            for (PreRec p : preInvitations.values()) {
                if (p.eventId == e.id && p.userId == viewer && p.deletedAt == null) {
                    userStatus = p.status == 0 ? 1 : p.status == 2 ? 2 : userStatus;
                }
            }
        }
        o.addProperty("user_status", userStatus);
        List<UserRec> accepted = new ArrayList<>();
        for (InvRec i : invitations.values()) {
            if (i.eventId == e.id && i.deletedAt == null && i.status.equals("1")) {
                accepted.add(users.get(i.userId));
            }
        }
        o.add("mutual_contacts", usersJson(mutual(viewer, accepted)));
        o.addProperty("accepted_invitations_nb", accepted.size());
        o.add("user", userJson(users.get(e.ownerId)));
        o.addProperty("created_at", e.createdAt);
        o.addProperty("updated_at", e.updatedAt);
        o.addProperty("deleted_at", e.deletedAt);
        o.addProperty("event_invitation_id", own == null ? 0 : own.id);
        return o;
    }

    private JsonObject invitationJson(InvRec i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("user_id", String.valueOf(i.userId));
        o.addProperty("status", i.status);
        o.addProperty("mute_notifications", i.mute);
        o.addProperty("deleted_at", i.deletedAt);
        o.add("event", eventJson(events.get(i.eventId)));
        return o;
    }

    private JsonObject preInvitationJson(PreRec p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("event_id", p.eventId);
        o.addProperty("status", p.status);
        o.addProperty("deleted_at", p.deletedAt);
        o.add("event", eventJson(events.get(p.eventId)));
        return o;
    }

    private JsonObject messageJson(MsgRec m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_id", String.valueOf(m.userId));
        o.addProperty("event_id", String.valueOf(m.eventId));
        o.addProperty("message", m.message);
        o.addProperty("created_at", m.createdAt);
        o.add("user", userJson(users.get(m.userId)));
        return o;
    }

    private JsonObject groupJson(GroupRec g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("user_id", g.userId);
        o.addProperty("name", g.name);
        List<UserRec> members = new ArrayList<>();
        for (Integer id : g.members) {
            members.add(users.get(id));
        }
        o.add("participants", usersJson(members));
        return o;
    }

    private JsonObject notificationJson(NotifRec n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("event_id", n.eventId);
        o.addProperty("user_id", n.ownerId);
        o.addProperty("notification_type_id", n.typeId);
        o.addProperty("target_user_id", n.targetId);
        o.addProperty("read", n.read);
        o.addProperty("created_at", n.createdAt);
        o.addProperty("message", n.message);
        o.addProperty("survey", n.survey);
        EventRec e = events.get(n.eventId);
        InvRec i = e == null ? null : invitationOf(e.id, n.targetId);
        o.add("event_invitation", i == null ? JsonNull.INSTANCE : invitationJson(i));
        o.add("public_event", i == null && e != null && e.privacy > 0 ? eventPublicJson(e, n.targetId) : JsonNull.INSTANCE);
        JsonObject type = new JsonObject();
        type.addProperty("id", n.typeId);
        o.add("notification_type", type);
        o.add("target_user", userJson(users.get(n.targetId)));
        o.add("owner", users.containsKey(n.ownerId) ? userJson(users.get(n.ownerId)) : JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject messageJson(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject phonesError(String code, List<String> phones, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonArray data = new JsonArray();
        for (String phone : phones) {
            data.add(phone);
        }
        error.add("data", data);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return o;
    }

    /** Laravel-style page of items; the page number comes from the "page" query parameter. */
    private JsonObject page(Req r, List<JsonElement> items, int perPage) {
        int total = items.size();
        int lastPage = Math.max(1, (total + perPage - 1) / perPage);
        int current = Math.max(1, r.qInt("page", 1));
        int from = (current - 1) * perPage;
        JsonArray data = new JsonArray();
        for (int k = from; k < Math.min(total, from + perPage); k++) {
            data.add(items.get(k));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("per_page", perPage);
        o.addProperty("current_page", current);
        o.addProperty("last_page", lastPage);
        o.addProperty("next_page_url", current < lastPage ? pageUrl(r, current + 1) : null);
        o.addProperty("prev_page_url", current > 1 ? pageUrl(r, current - 1) : null);
        // On an empty page, for example page 3 of 12 items at 10 per page, this gives 0 for from
        // and to. Laravel's paginator gives null for both when the page holds no items.
        o.addProperty("from", data.size() == 0 ? 0 : from + 1);
        o.addProperty("to", data.size() == 0 ? 0 : from + data.size());
        o.add("data", data);
        return o;
    }

    private static String pageUrl(Req r, int page) {
        StringBuilder url = new StringBuilder(r.base).append(r.path).append("?page=").append(page);
        for (Map.Entry<String, List<String>> q : r.query.entrySet()) {
            if (!q.getKey().equals("page")) {
                for (String v : q.getValue()) {
                    try {
                        url.append('&').append(URLEncoder.encode(q.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return url.toString();
    }

    // ---------------------------------------------------------------- helpers

    private UserRec newUser(String first, String last, String phone, int activation) {
        UserRec u = new UserRec();
        u.id = next(users);
        u.firstName = first;
        u.lastName = last;
        u.phone = phone;
        u.activation = activation;
        users.put(u.id, u);
        return u;
    }

    private EventRec newEvent(int ownerId, String sport, String address, String pitch, String description,
                              int participants, int price, int privacy, String dateTime) {
        EventRec e = new EventRec();
        e.id = next(events);
        e.ownerId = ownerId;
        e.sport = sport;
        e.address = address;
        e.pitch = pitch;
        e.description = description;
        e.participants = participants;
        e.price = price;
        e.privacy = privacy;
        e.dateTime = dateTime;
        e.createdAt = e.updatedAt = now();
        events.put(e.id, e);
        invite(e.id, ownerId, "1");
        return e;
    }

    private InvRec invite(int eventId, int userId, String status) {
        InvRec i = new InvRec();
        i.id = next(invitations);
        i.eventId = eventId;
        i.userId = userId;
        i.status = status;
        invitations.put(i.id, i);
        return i;
    }

    private InvRec invitationOf(int eventId, int userId) {
        for (InvRec i : invitations.values()) {
            if (i.eventId == eventId && i.userId == userId && i.deletedAt == null) {
                return i;
            }
        }
        return null;
    }

    private UserRec userByPhone(String phone) {
        for (UserRec u : users.values()) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The user with this phone; an inactive one if there is none, named "Unregistered" with no last
     * name, the placeholder the app looks for (R.string.unregistered).
     */
    private UserRec userForPhone(String phone) {
        UserRec u = userByPhone(phone);
        return u != null ? u : newUser("Unregistered", "", phone, 0);
    }

    /** Sends the message (or a default one) by SMS to a user without the app. */
    private void tell(UserRec u, String message) {
        if (u.activation == 0) {
            send("SMS to " + u.phone + ": " + (message != null ? message : "You were invited to Falijedan."));
        }
    }

    private List<UserRec> mutual(int viewer, List<UserRec> candidates) {
        List<UserRec> mine = contacts(viewer);
        List<UserRec> list = new ArrayList<>();
        for (UserRec u : candidates) {
            if (mine.contains(u) && u.id != viewer) {
                list.add(u);
            }
        }
        return list;
    }

    private static String requirePhone(String phone) {
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
            throw new HttpError(422, "The phone number is not valid.");
        }
        return phone.trim();
    }

    /** 422 with the APIErrorPhones body listing the phones that are not E.164 numbers. */
    private static void checkPhones(List<String> phones) {
        List<String> invalid = new ArrayList<>();
        for (String phone : phones) {
            if (phone == null || !PHONE.matcher(phone).matches()) {
                invalid.add(phone);
            }
        }
        if (!invalid.isEmpty()) {
            throw new HttpError(422, phonesError("invalid_phone", invalid, "These phone numbers are not valid."));
        }
    }

    private UserRec requireUser(int id) {
        UserRec u = users.get(id);
        if (u == null) {
            throw new HttpError(404, "User not found.");
        }
        return u;
    }

    private EventRec requireEvent(int id) {
        EventRec e = events.get(id);
        if (e == null) {
            throw new HttpError(404, "Event not found.");
        }
        return e;
    }

    private static void requireSelf(Req r, int userId) {
        if (r.userId != userId) {
            throw new HttpError(403, "Forbidden.");
        }
    }

    private static void requireOwner(Req r, EventRec e) {
        if (e.ownerId != r.userId) {
            throw new HttpError(403, "Only the organiser can do this.");
        }
    }

    private void send(String text) {
        outbox.add(text);
        System.out.println(text);
    }

    private void sortByDate(List<EventRec> list, final boolean asc) {
        Collections.sort(list, new Comparator<EventRec>() {
            @Override
            public int compare(EventRec a, EventRec b) {
                return asc ? a.dateTime.compareTo(b.dateTime) : b.dateTime.compareTo(a.dateTime);
            }
        });
    }

    private static boolean isPast(EventRec e) {
        Date d = parseDate(e.dateTime);
        return d != null && d.before(new Date());
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String format(Date date) {
        return utc().format(date);
    }

    private static Date parseDate(String s) {
        try {
            return utc().parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static String now() {
        return format(new Date());
    }
}
