// Stand-in for the i-Card web service (.../webservice/, see retrofit/iCardApi) and its socket.io chat
// server: data in memory, loopback only.
package com.lorsavex.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String[] USER_FIELDS = ("id user_name email type f_name m_name l_name company company_logo company_slogan"
            + " contact_personal designation industry occupation website home_address office_address mobile_number home_number"
            + " office_number cc_mobile cc_home cc_office facebook_url twitter_url linkedin_url skype_url photo_url qr_code latitude"
            + " longitude modified_by admin").split(" ");
    /** profileUpdate part name (inside User[...]) to user field; User[user] is the user name. */
    private static final String[] EDITABLE = ("user email home_address office_address mobile_number home_number office_number designation"
            + " company facebook_url twitter_url linkedin_url skype_url latitude longitude f_name m_name l_name website occupation"
            + " contact_personal industry cc_mobile cc_home cc_office company_slogan").split(" ");
    private static final List<String> RELATIONS = Arrays.asList("addfriend", "AcceptFriendRequest", "RejectFriendRequest",
            "UndoFriend", "addcontact", "add", "removecontact", "blockUser", "unblockUser");
    private static final long RECENT = 7L * 24 * 3600;

    /** While set, the web service answers every call with 503 Service Unavailable, as during maintenance. */
    public static volatile boolean maintenance;

    private final Gson gson = new Gson();
    private HttpServer http;
    private SocketIOServer io;
    private String root;
    private String socketUrl;
    private int seq;
    private final List<Map<String, String>> countries = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> friends = new HashMap<>();
    private final Map<String, Long> requests = new LinkedHashMap<>();
    private final Set<String> blocks = new LinkedHashSet<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, Map<String, Map<String, String>>> phoneBooks = new HashMap<>();
    private final Map<String, int[]> badges = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private static class Group {
        String id, title, admin, created, modified;
        final List<String> members = new ArrayList<>();
    }

    private static class Req {
        final Map<String, String> q = new HashMap<>(), f = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> fileData = new HashMap<>();
        Map<String, String> me;

        String p(String k) {
            String v = f.containsKey(k) ? f.get(k) : q.get(k);
            return v == null ? "" : v.trim();
        }
    }

    public static StubServer start(int httpPort, int socketPort) throws Exception {
        StubServer s = new StubServer();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub-countries.csv"), StandardCharsets.UTF_8))) {
            String[] head = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#")) continue;
                if (head == null) {
                    head = line.split(",");
                    continue;
                }
                String[] v = line.split(",");
                Map<String, String> c = new LinkedHashMap<>();
                for (int i = 0; i < head.length; i++) c.put(head[i], v[i]);
                s.countries.add(c);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.root = "http://127.0.0.1:" + s.http.getAddress().getPort();
        if (socketPort == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                socketPort = free.getLocalPort();
            }
        }
        Configuration conf = new Configuration();
        conf.setHostname("127.0.0.1");
        conf.setPort(socketPort);
        s.io = new SocketIOServer(conf);
        s.io.addEventListener("set_user_id", Map.class, (c, d, ack) -> c.joinRoom("u" + d.get("id")));
        s.io.addEventListener("set_group_id", Map.class, (c, d, ack) -> c.joinRoom("g" + d.get("id")));
        s.io.addEventListener("user_typing_state", Map.class, (c, d, ack) -> s.typing(c, d));
        s.io.start();
        s.socketUrl = "http://127.0.0.1:" + socketPort;
        return s;
    }

    public String baseUrl() {
        return root + "/webservice/";
    }

    public String socketUrl() {
        return socketUrl;
    }

    public void stop() {
        http.stop(0);
        io.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("stub.port", 8080), Integer.getInteger("stub.socketPort", 3000));
        System.out.println("web service: " + s.baseUrl());
        System.out.println("chat socket: " + s.socketUrl());
    }

    // ---- socket.io ----

    /** ChatFragment sends {id: partner, t: 1, isTyping, user_id}; GroupChatFragment {id: group, t: 2, name, isTyping, userid}. */
    private void typing(SocketIOClient from, Map<?, ?> d) {
        Map<String, Object> out = new LinkedHashMap<>();
        boolean group = "2".equals(String.valueOf(d.get("t")));
        Object typer = d.get(group ? "userid" : "user_id");
        out.put("status", String.valueOf(d.get("isTyping")));
        out.put("id", String.valueOf(typer));
        out.put("userid", String.valueOf(typer));
        out.put("name", String.valueOf(d.get("name")));
        io.getRoomOperations((group ? "g" : "u") + d.get("id")).sendEvent("typing_state", from, out);
    }

    private void emitGroup(String gid, String sender, Map<String, Object> reply) {
        for (SocketIOClient c : io.getRoomOperations("g" + gid).getClients()) {
            if (!c.getAllRooms().contains("u" + sender)) c.sendEvent("group", Collections.singletonMap("reply", reply));
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (maintenance && path.startsWith("/webservice/")) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), r.q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, r);
            else parse(new String(body, StandardCharsets.UTF_8), r.f);
            byte[] out = null;
            String type = "application/json; charset=utf-8";
            Matcher add = Pattern.compile("^/add/id/([^/]+)/add$").matcher(path);
            if (path.startsWith("/webservice/")) {
                out = gson.toJson(api(path.substring(12), r)).getBytes(StandardCharsets.UTF_8);
            } else if (add.matches()) {
                r.q.put("code", add.group(1));
                out = gson.toJson(api("add", r)).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/qr/[^/]+\\.png") && users.containsKey(path.substring(4, path.length() - 4))) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(shareLink(path.substring(4, path.length() - 4)),
                        BarcodeFormat.QR_CODE, 300, 300), "PNG", png);
                out = png.toByteArray();
                type = "image/png";
            } else if (files.containsKey(path)) {
                out = files.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(kv, "UTF-8"), "");
            else into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
            if (fn.find()) {
                r.fileNames.put(n.group(1), fn.group(1));
                r.fileData.put(n.group(1), bytes);
            } else r.f.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- replies ----

    private static Map<String, Object> reply(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", status);
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> ok(String message) {
        return reply("Success", message);
    }

    private static Map<String, Object> fail(String message) {
        return reply("Failure", message);
    }

    private static Map<String, Object> ok(String message, String key, Object value) {
        Map<String, Object> m = ok(message);
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> page(List<?> all, Req r, String empty) {
        if (all.isEmpty()) return fail(empty);
        int size = num(r.q.get("size"), all.size()), page = num(r.q.get("page"), 1), pages = (all.size() + size - 1) / size;
        if (page > pages) return fail("No more records found.");
        Map<String, Object> m = ok(all.size() + " records found.", "Result", all.subList((page - 1) * size, Math.min(all.size(), page * size)));
        m.put("totalRecords", all.size());
        m.put("Current_page", String.valueOf(page));
        m.put("Total_pages", String.valueOf(pages));
        return m;
    }

    private static int num(String s, int def) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : def;
        } catch (Exception e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private String shareLink(String id) {
        return root + "/add/id/" + Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private String relation(String me, String other) {
        if (blocks.contains(me + ">" + other)) return "blocked";
        if (friends.containsKey(pair(me, other))) return "friend";
        if (requests.containsKey(me + ">" + other)) return "request_sent";
        return requests.containsKey(other + ">" + me) ? "request_received" : "not_friend";
    }

    private static String name(Map<String, String> u) {
        if ("corporate".equals(u.get("type")) && !u.get("company").isEmpty()) return u.get("company");
        String n = u.get("f_name") + (u.get("m_name").isEmpty() ? "" : " " + u.get("m_name"))
                + (u.get("l_name").isEmpty() ? "" : " " + u.get("l_name"));
        return n.trim().isEmpty() ? u.get("user_name") : n.trim();
    }

    /** A user as the viewer sees them: with relation_status and follow_status unless it is the viewer's own record. */
    private Map<String, Object> view(Map<String, String> u, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : USER_FIELDS) v.put(k, u.get(k));
        v.put("name", name(u));
        v.put("is_group", "0");
        String id = u.get("id");
        if (id.equals(viewer)) v.put("devices", u.get("devices")); // the push tokens given at sign-up and each login
        else {
            String rel = relation(viewer, id);
            v.put("relation_status", rel);
            v.put("follow_status", rel.equals("friend") ? "1" : "0");
        }
        return v;
    }

    private List<Map<String, Object>> views(Collection<String> ids, String viewer) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids) list.add(users.get(id));
        list.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(name(a), name(b)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> u : list) out.add(view(u, viewer));
        return out;
    }

    private Map<String, Object> groupView(Group g, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", g.id);
        v.put("group_id", g.id);
        v.put("user_id", viewer);
        v.put("status", "1");
        v.put("created_at", g.created);
        v.put("modified_at", g.modified);
        v.put("invited_by", g.admin);
        List<Map<String, Object>> members = views(g.members, viewer);
        for (Map<String, Object> m : members) m.put("admin", g.admin);
        v.put("users", members);
        v.put("title", g.title);
        v.put("since", g.created.substring(0, 10));
        v.put("groupImg", "");
        return v;
    }

    private int[] badge(String id) {
        return badges.computeIfAbsent(id, k -> new int[4]);
    }

    /** friend_id is a user id, or the base64 of one as carried by share links. */
    private Map<String, String> other(String id) {
        if (users.containsKey(id)) return users.get(id);
        try {
            return users.get(new String(Base64.getMimeDecoder().decode(id.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8).trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private List<Group> myGroups(String me) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(me)) out.add(g);
        out.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.title, b.title));
        return out;
    }

    private boolean matches(Map<String, String> u, String keyword, String alpha) {
        String k = keyword.toLowerCase(Locale.ROOT);
        boolean kw = k.isEmpty() || name(u).toLowerCase(Locale.ROOT).contains(k) || u.get("user_name").toLowerCase(Locale.ROOT).contains(k)
                || u.get("email").toLowerCase(Locale.ROOT).contains(k) || u.get("company").toLowerCase(Locale.ROOT).contains(k);
        return kw && (alpha.isEmpty() || name(u).toLowerCase(Locale.ROOT).startsWith(alpha.toLowerCase(Locale.ROOT)));
    }

    private String store(Req r, String part, String folder, String owner) {
        String file = r.fileNames.get(part);
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String path = "/uploads/" + folder + "/" + owner + "_" + (++seq) + ext;
        files.put(path, r.fileData.get(part));
        return root + path;
    }

    // ---- endpoints ----

    private Object api(String name, Req r) {
        switch (name) {
            case "login":
                return login(r);
            case "signup":
                return signup(r);
            case "forgetpassword": {
                for (Map<String, String> u : users.values())
                    if (u.get("email").equalsIgnoreCase(r.p("email")) || u.get("user_name").equalsIgnoreCase(r.p("email")))
                        return ok("A link to reset your password has been sent to " + u.get("email") + ".");
                return fail("No account is registered with this email.");
            }
            case "GetCountryCodes":
                return ok(countries.size() + " countries found.", "Result", countries);
        }
        String token = r.p("token");
        r.me = tokens.containsKey(token) ? users.get(tokens.get(token)) : null;
        if (r.me == null) return fail("Invalid token, please log in again.");
        String me = r.me.get("id");
        switch (name) {
            case "logout":
                tokens.remove(token);
                r.me.put("device_id", "");
                return ok("You have been logged out.");
            case "accountdeactive":
                if (!r.p("status").equals("deactivate")) return fail("Unknown account status.");
                r.me.put("active", "-1");
                tokens.values().removeIf(me::equals);
                return ok("Your account has been deactivated.");
            case "profileUpdate":
                return profileUpdate(r);
            case "lastseen": {
                int slot = Arrays.asList("1", "2", "3").indexOf(r.p("notification_group_id"));
                if (slot < 0) return fail("Unknown notification type.");
                badge(me)[slot] = 0;
                return ok("Notification status updated.");
            }
            case "getContacts": case "recentContacts": case "BlockList": case "userSearch": case "getfriendrequests":
                return lists(name, r);
            case "userdetails": case "getFriendUserDetail": {
                Map<String, String> u = other(r.p(name.equals("userdetails") ? "id" : "friend_id"));
                return u == null ? fail("User not found.") : ok("User found.", "Result", view(u, me));
            }
            case "addGroup": case "groupusers": case "getgroupdetail": case "AddUsersToGroup": case "removeGroupUser": case "removeGroup":
                return groups(name, r);
            case "sendmsg": case "getmsg": case "getchatperson": case "getchatgroup":
                return chat(name, r);
            case "addFriends": case "getlocalContacts": case "deletelocalcontacts":
                return phoneBook(name, r);
        }
        return relations(name, r);
    }

    private Object login(Req r) {
        Map<String, String> u = null;
        boolean social = !r.p("User[social_id]").isEmpty();
        for (Map<String, String> c : users.values()) {
            if (social ? c.get("social_id").equals(r.p("User[social_id]")) && c.get("social_platform").equalsIgnoreCase(r.p("User[social_platform]"))
                    : (c.get("user_name").equalsIgnoreCase(r.p("User[user]")) || c.get("email").equalsIgnoreCase(r.p("User[user]")))
                    && c.get("password").equals(r.p("User[password]")) && !c.get("password").isEmpty()) u = c;
        }
        if (u == null) return fail(social ? "Social account is not registered, please sign up." : "Invalid username or password.");
        String id = u.get("id"), token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        u.put("device_id", r.p("User[device_id]"));
        if (!(" " + u.get("devices") + " ").contains(" " + u.get("device_id") + " ")) u.put("devices", (u.get("devices") + " " + u.get("device_id")).trim());
        boolean activated = !"1".equals(u.get("active"));
        u.put("active", "1");
        Map<String, Object> self = view(u, id);
        self.put("token", token);
        Map<String, Object> m = ok(activated ? "Successfully logged in and your account has been successfully activated."
                : "Successfully logged in.", "Result", self);
        int[] b = badge(id);
        Map<String, String> badge = new LinkedHashMap<>();
        badge.put("badge", String.valueOf(b[0] + b[1] + b[2] + b[3]));
        badge.put("CRNO", String.valueOf(b[0]));
        badge.put("CLNO", String.valueOf(b[1]));
        badge.put("CHNO", String.valueOf(b[2]));
        badge.put("GUNO", String.valueOf(b[3]));
        m.put("Badge", badge);
        m.put("sharePath", root + "/add/id");
        boolean corporate = "corporate".equals(u.get("type"));
        List<String> missing = new ArrayList<>();
        if (u.get(corporate ? "company_logo" : "photo_url").isEmpty()) missing.add(corporate ? "company logo" : "photo");
        if (u.get(corporate ? "office_number" : "mobile_number").replaceAll("\\D", "").isEmpty()) missing.add(corporate ? "office number" : "mobile number");
        m.put("profile_alert", missing.isEmpty() ? 0 : 1);
        m.put("profile_msg", missing.isEmpty() ? "" : "Please complete your profile: add your " + String.join(" and ", missing) + ".");
        return m;
    }

    private Object signup(Req r) {
        String type = r.p("User[type]").isEmpty() ? r.p("type[corporate/indivisual]") : r.p("User[type]");
        boolean social = r.p("User[isSocial]").equals("1") && !r.p("User[social_id]").isEmpty();
        if (!type.equals("individual") && !type.equals("corporate")) return fail("Account type must be individual or corporate.");
        if (r.p("User[user]").isEmpty() || !r.p("User[email]").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("A user name and a valid email are required.");
        if (!social && r.p("User[password]").isEmpty()) return fail("A password is required.");
        if (type.equals("individual") ? r.p("User[f_name]").isEmpty() : r.p("User[company]").isEmpty())
            return fail(type.equals("individual") ? "First name is required." : "Company name is required.");
        for (Map<String, String> u : users.values()) {
            if (u.get("user_name").equalsIgnoreCase(r.p("User[user]"))) return fail("This user name is already taken.");
            if (u.get("email").equalsIgnoreCase(r.p("User[email]"))) return fail("This email is already registered.");
            if (social && u.get("social_id").equals(r.p("User[social_id]"))) return fail("This social account is already registered.");
        }
        Map<String, String> u = new HashMap<>();
        for (String k : USER_FIELDS) u.put(k, "");
        String id = String.valueOf(++seq);
        u.put("id", id);
        u.put("type", type);
        u.put("user_name", r.p("User[user]"));
        for (String k : ("email password mobile_number office_number company f_name m_name l_name contact_personal company_slogan industry"
                + " cc_mobile cc_home cc_office linkedin_url device_id social_platform social_id social_name").split(" ")) u.put(k, r.p("User[" + k + "]"));
        if (!social) u.put("social_id", "");
        u.put("qr_code", root + "/qr/" + id + ".png");
        u.put("active", "0");
        u.put("devices", u.get("device_id"));
        if (r.fileData.containsKey("photo_url")) u.put("photo_url", store(r, "photo_url", "image", id));
        users.put(id, u);
        return ok("Your account has been created. Please log in to activate it.");
    }

    private Object profileUpdate(Req r) {
        Map<String, String> me = r.me;
        String id = me.get("id"), type = r.p("type[corporate/indivisual]");
        if (!type.isEmpty() && !type.equals(me.get("type"))) return fail("This is not a " + type + " account.");
        if (r.f.containsKey("User[user]") && r.p("User[user]").isEmpty()) return fail("User name cannot be empty.");
        if (r.f.containsKey("User[email]") && !r.p("User[email]").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please provide a valid email.");
        for (Map<String, String> u : users.values()) {
            if (u == me) continue;
            if (u.get("user_name").equalsIgnoreCase(r.p("User[user]"))) return fail("This user name is already taken.");
            if (u.get("email").equalsIgnoreCase(r.p("User[email]"))) return fail("This email is already registered.");
        }
        if (!r.p("User[password]").isEmpty()) {
            if (!r.p("User[old_password]").equals(me.get("password"))) return fail("Your old password is not correct.");
            me.put("password", r.p("User[password]"));
        }
        for (String k : EDITABLE) if (r.f.containsKey("User[" + k + "]")) me.put(k.equals("user") ? "user_name" : k, r.p("User[" + k + "]"));
        if (r.fileData.containsKey("photo_url")) me.put("photo_url", store(r, "photo_url", "image", id));
        if (r.fileData.containsKey("company_logo")) me.put("company_logo", store(r, "company_logo", "logo", id));
        me.put("modified_by", id);
        Map<String, Object> self = view(me, id);
        self.put("token", r.p("token"));
        return ok("Your profile has been updated.", "Result", self);
    }

    private Object lists(String name, Req r) {
        String me = r.me.get("id"), keyword = r.p("keyword"), alpha = r.p("alpha");
        List<String> ids = new ArrayList<>();
        switch (name) {
            case "userSearch":
                if (keyword.isEmpty() && alpha.isEmpty()) return fail("Keyword is empty");
                for (Map<String, String> u : users.values())
                    if (!u.get("id").equals(me) && !"-1".equals(u.get("active")) && !blocks.contains(u.get("id") + ">" + me) && matches(u, keyword, alpha))
                        ids.add(u.get("id"));
                return page(views(ids, me), r, "No users found for your search.");
            case "getfriendrequests":
                for (String k : requests.keySet()) if (k.endsWith(">" + me)) ids.add(0, k.substring(0, k.indexOf('>')));
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : ids) list.add(view(users.get(id), me));
                return page(list, r, "No contact requests found.");
            case "BlockList":
                for (String k : blocks) if (k.startsWith(me + ">") && matches(users.get(k.substring(k.indexOf('>') + 1)), keyword, ""))
                    ids.add(k.substring(k.indexOf('>') + 1));
                return page(views(ids, me), r, "No blocked contacts found.");
            default:
                List<Map.Entry<String, Long>> mine = new ArrayList<>();
                for (Map.Entry<String, Long> e : friends.entrySet())
                    if (Arrays.asList(e.getKey().split("\\|")).contains(me) && (name.equals("getContacts") || e.getValue() > now() - RECENT))
                        mine.add(e);
                mine.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                for (Map.Entry<String, Long> e : mine) {
                    String[] p = e.getKey().split("\\|");
                    String o = p[0].equals(me) ? p[1] : p[0];
                    if (matches(users.get(o), keyword, "")) ids.add(o);
                }
                if (name.equals("getContacts")) return page(views(ids, me), r, "No contacts found.");
                list = new ArrayList<>();
                for (String id : ids) list.add(view(users.get(id), me));
                return page(list, r, "No recent contacts found.");
        }
    }

    private Object relations(String name, Req r) {
        String me = r.me.get("id");
        if (!RELATIONS.contains(name)) return fail("Unknown request.");
        if (name.equals("add") && !r.p("app").equals("icard")) return fail("Unknown app.");
        Map<String, String> u = other(name.equals("add") ? r.q.get("code") : r.p("friend_id"));
        if (u == null) return fail("User not found.");
        String o = u.get("id"), rel = relation(me, o);
        if (o.equals(me)) return fail("You cannot do this with your own account.");
        switch (name) {
            case "addfriend":
                if (blocks.contains(o + ">" + me) || rel.equals("blocked")) return fail("You cannot send a request to this user.");
                if (rel.equals("friend")) return fail("This user is already in your contacts.");
                if (rel.equals("request_sent")) return fail("You have already sent a request to this user.");
                if (rel.equals("request_received")) return befriend(me, o, null);
                requests.put(me + ">" + o, now());
                badge(o)[0]++;
                return ok("Your request has been sent.");
            case "AcceptFriendRequest":
                return rel.equals("request_received") ? befriend(me, o, "Contact request accepted.") : fail("There is no request from this user.");
            case "RejectFriendRequest":
                return requests.remove(o + ">" + me) != null ? ok("Contact request rejected.") : fail("There is no request from this user.");
            case "UndoFriend":
                return requests.remove(me + ">" + o) != null ? ok("Your request has been withdrawn.") : fail("You have not sent a request to this user.");
            case "addcontact": case "add": {
                if (blocks.contains(o + ">" + me) || rel.equals("blocked")) return fail("You cannot add this user.");
                Map<String, Object> m = rel.equals("friend") ? ok("Contact already exists.") : befriend(me, o, null);
                if (name.equals("add")) m.put("Result", view(u, me));
                return m;
            }
            case "removecontact":
                return friends.remove(pair(me, o)) != null ? ok("Contact has been removed.") : fail("This user is not in your contacts.");
            case "blockUser":
                if (rel.equals("blocked")) return fail("This user is already blocked.");
                blocks.add(me + ">" + o);
                friends.remove(pair(me, o));
                requests.remove(me + ">" + o);
                requests.remove(o + ">" + me);
                return ok("Contact has been blocked.");
            case "unblockUser":
                return blocks.remove(me + ">" + o) ? ok("Contact has been unblocked.") : fail("This user is not blocked.");
        }
        return fail("Unknown request.");
    }

    private Map<String, Object> befriend(String me, String o, String message) {
        requests.remove(me + ">" + o);
        requests.remove(o + ">" + me);
        friends.put(pair(me, o), now());
        badge(me)[1]++;
        badge(o)[1]++;
        return ok(message == null ? "Contact successfully added." : message);
    }

    private Object groups(String name, Req r) {
        String me = r.me.get("id");
        if (name.equals("groupusers")) {
            if (r.q.containsKey("size")) return page(groupViews(myGroups(me), me), r, "You have no group yet.");
            Set<String> ids = new LinkedHashSet<>();
            for (Group g : myGroups(me)) ids.addAll(g.members);
            ids.remove(me);
            List<Map<String, Object>> list = views(ids, me);
            for (Map<String, Object> u : list)
                for (Group g : myGroups(me)) if (g.members.contains(u.get("id"))) u.put("admin", g.admin);
            return page(list, r, "You have no group members yet.");
        }
        if (name.equals("addGroup")) {
            if (r.p("name").isEmpty()) return fail("Group name is required.");
            Group g = new Group();
            g.members.add(me);
            String bad = addMembers(g, r.p("users"), me);
            if (bad != null) return fail(bad);
            if (g.members.size() < 2) return fail("Please select members.");
            g.id = String.valueOf(++seq);
            g.title = r.p("name");
            g.admin = me;
            g.created = g.modified = date(now());
            groups.put(g.id, g);
            return ok("Group has been created.", "Result", groupView(g, me));
        }
        Group g = groups.get(r.p("group_id"));
        if (g == null) return fail("Group not found.");
        if (name.equals("getgroupdetail")) return ok("Group found.", "Result", Collections.singletonList(groupView(g, me)));
        if (!g.members.contains(me)) return fail("You are not a member of this group.");
        switch (name) {
            case "AddUsersToGroup": {
                int before = g.members.size();
                String bad = addMembers(g, r.p("users"), me);
                if (bad != null) return fail(bad);
                if (g.members.size() == before) return fail("These users are already in the group.");
                g.modified = date(now());
                return ok("Members have been added to the group.", "Result", groupView(g, me));
            }
            case "removeGroupUser": {
                String u = r.p("user_id");
                if (!g.members.contains(u)) return fail("This user is not in the group.");
                if (u.equals(g.admin)) return fail("The group admin cannot be removed.");
                if (!me.equals(g.admin) && !me.equals(u)) return fail("Only the group admin can remove members.");
                g.members.remove(u);
                g.modified = date(now());
                return ok(u.equals(me) ? "You have left the group." : "Member has been removed from the group.");
            }
            default:
                if (!me.equals(g.admin)) {
                    g.members.remove(me);
                    return ok("You have left the group.");
                }
                groups.remove(g.id);
                messages.removeIf(m -> g.id.equals(m.get("group_id")));
                return ok("Group has been removed.");
        }
    }

    private List<Map<String, Object>> groupViews(List<Group> list, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Group g : list) out.add(groupView(g, me));
        return out;
    }

    private String addMembers(Group g, String ids, String me) {
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || g.members.contains(id)) continue;
            if (!users.containsKey(id)) return "User " + id + " not found.";
            if (!friends.containsKey(pair(me, id))) return name(users.get(id)) + " is not in your contacts.";
            g.members.add(id);
        }
        return null;
    }

    private Object chat(String name, Req r) {
        String me = r.me.get("id");
        switch (name) {
            case "sendmsg": {
                if (!r.p("sender_id").equals(me)) return fail("sender_id does not match your account.");
                if (r.p("message").isEmpty()) return fail("Message is empty.");
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(++seq));
                m.put("sender_id", me);
                Group g = groups.get(r.p("group_id"));
                Map<String, String> to = r.f.containsKey("group_id") ? null : other(r.p("receiver_id"));
                if (r.f.containsKey("group_id")) {
                    if (g == null || !g.members.contains(me)) return fail("You are not a member of this group.");
                    m.put("group_id", g.id);
                    m.put("u_name", r.p("u_name"));
                } else {
                    if (to == null || to.get("id").equals(me)) return fail("Receiver not found.");
                    if (blocks.contains(me + ">" + to.get("id")) || blocks.contains(to.get("id") + ">" + me)) return fail("You cannot message this user.");
                    m.put("receiver_id", to.get("id"));
                }
                m.put("message", r.p("message"));
                m.put("photo_url", r.p("photo_url"));
                m.put("created_at", String.valueOf(num(r.p("time"), (int) now())));
                messages.add(m);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("sender_id", me);
                reply.put("receiver_id", g != null ? g.id : to.get("id"));
                reply.put("message", m.get("message"));
                reply.put("photo_url", m.get("photo_url"));
                if (g != null) {
                    reply.put("group_id", g.id);
                    reply.put("u_name", m.get("u_name"));
                    for (String u : g.members) if (!u.equals(me)) badge(u)[3]++;
                    emitGroup(g.id, me, reply);
                } else {
                    badge(to.get("id"))[2]++;
                    io.getRoomOperations("u" + to.get("id")).sendEvent("isprivate", Collections.singletonMap("reply", reply));
                }
                return m;
            }
            case "getmsg": {
                List<Map<String, String>> list = new ArrayList<>();
                List<Map<String, Object>> people;
                if (!r.p("group_id").isEmpty()) {
                    Group g = groups.get(r.p("group_id"));
                    if (g == null || !g.members.contains(me)) return fail("You are not a member of this group.");
                    for (Map<String, String> m : messages) if (g.id.equals(m.get("group_id"))) list.add(m);
                    people = views(g.members, me);
                } else {
                    String a = r.q.containsKey("chat_id") ? me : r.p("sender_id"), b = r.q.containsKey("chat_id") ? r.p("chat_id") : r.p("receiver_id");
                    if (!a.equals(me) && !b.equals(me)) return fail("You can only read your own chats.");
                    Map<String, String> partner = other(a.equals(me) ? b : a);
                    if (partner == null) return fail("User not found.");
                    for (Map<String, String> m : messages)
                        if (pair(a, b).equals(pair(m.get("sender_id"), String.valueOf(m.get("receiver_id"))))) list.add(m);
                    people = Collections.singletonList(view(partner, me));
                }
                Map<String, Object> out = ok(list.isEmpty() ? "No messages yet." : list.size() + " messages found.", "Result", list);
                out.put("User", people);
                return out;
            }
            default: {
                List<Map<String, Object>> rows = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Map<String, String> m = messages.get(i);
                    if (name.equals("getchatperson") && m.get("group_id") == null && (me.equals(m.get("sender_id")) || me.equals(m.get("receiver_id")))) {
                        String o = me.equals(m.get("sender_id")) ? m.get("receiver_id") : m.get("sender_id");
                        if (seen.add(o)) {
                            Map<String, Object> row = view(users.get(o), me);
                            row.put("m_name", ""); // the app shows f_name (set to the whole name) with l_name
                            row.put("l_name", "");
                            rows.add(row);
                        }
                    } else if (name.equals("getchatgroup") && m.get("group_id") != null && groups.get(m.get("group_id")).members.contains(me)
                            && seen.add(m.get("group_id"))) {
                        Group g = groups.get(m.get("group_id"));
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (String k : USER_FIELDS) row.put(k, "");
                        row.remove("type"); // a group row has no account type: the app shows it by name and is_group
                        row.put("id", g.id);
                        row.put("name", g.title);
                        row.put("f_name", g.title);
                        row.put("admin", g.admin);
                        row.put("is_group", "1");
                        rows.add(row);
                    }
                }
                return ok(rows.isEmpty() ? "No chats yet." : rows.size() + " chats found.", "Result", rows);
            }
        }
    }

    /** addFriends posts name[i]/number[i] pairs (any key[i] is kept); deletelocalcontacts posts number[i]. */
    private Object phoneBook(String name, Req r) {
        Map<String, Map<String, String>> book = phoneBooks.computeIfAbsent(r.me.get("id"), k -> new LinkedHashMap<>());
        Map<String, Map<String, String>> posted = new TreeMap<>();
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            Matcher m = Pattern.compile("(\\w+)\\[(\\d+)]").matcher(e.getKey());
            if (m.matches()) posted.computeIfAbsent(m.group(2), k -> new LinkedHashMap<>()).put(m.group(1).equals("number") ? "phone" : m.group(1), e.getValue().trim());
        }
        if (!name.equals("getlocalContacts") && posted.isEmpty()) return fail("No contacts were sent.");
        for (Map<String, String> c : posted.values()) {
            if (name.equals("addFriends") && c.containsKey("phone")) book.put(c.get("phone"), c);
            else book.remove(c.get("phone"));
        }
        if (name.equals("addFriends")) return ok(posted.size() + " contacts saved.");
        Set<String> registered = new HashSet<>();
        for (Map<String, String> u : users.values()) registered.add(u.get("mobile_number").replaceAll("\\D", ""));
        List<Map<String, String>> invite = new ArrayList<>();
        for (Map<String, String> c : book.values()) if (!registered.contains(c.get("phone").replaceAll("\\D", ""))) invite.add(c);
        return ok(invite.isEmpty() ? "No contacts to invite." : invite.size() + " contacts to invite.", "Result", invite);
    }
}
