// Stand-in for the renritec API server and its statistics endpoint: accounts (e-mail merge, phone
// sign-in, link, SMS password and password change, sign-in and new password by the link the
// password reminder mails, PassMedia sign-in and link), profile, comments, ratings, playlists,
// subscriptions, play options and trackinfo, video description, search autocomplete, branding and
// jsconfig, answered from stubs/backend/data/renritec and from what was sent. Each entry of the
// accounts is a login; a merged account and a linked phone stay logins, naming under "of" the id of
// the account they sign in to. Mails and SMS go to the stand-in's log (messages()). API paths are
// under /renritec/api/; statistics lines go to statUrl() + "?line", a plain socket, as the JDK's
// server refuses the "|" the lines hold.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class RenritecService {

    static final String API = "/renritec/api/";
    private static final int PER_PAGE = 20;
    private static final Map<HttpServer, RenritecService> SERVICES = Collections.synchronizedMap(new WeakHashMap<>());

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray accounts;
    private final JsonObject videos;
    private final JsonObject branding;
    private final JsonObject jsconfig;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> votes = new LinkedHashMap<>();
    private final Map<String, Set<String>> playlists = new HashMap<>();
    private final Map<String, Set<Long>> subscribers = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> statLines = Collections.synchronizedList(new ArrayList<>());
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> smsPasswords = new HashMap<>();
    private final Map<String, JsonObject> links = new HashMap<>();
    private final Random random = new Random();
    private final ServerSocket stat = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private int lastId = 0;

    RenritecService(HttpServer server) throws IOException {
        accounts = JsonParser.parseString(Backend.data("renritec/accounts.json")).getAsJsonArray();
        videos = JsonParser.parseString(Backend.data("renritec/videos.json")).getAsJsonObject();
        branding = JsonParser.parseString(Backend.data("renritec/branding.json")).getAsJsonObject();
        jsconfig = JsonParser.parseString(Backend.data("renritec/jsconfig.json")).getAsJsonObject();
        server.createContext(API, this::api);
        Thread statThread = new Thread(this::stat, "renritec-stat");
        statThread.setDaemon(true);
        statThread.start();
        server.createContext("/jsconfig/", this::jsconfig);
        SERVICES.put(server, this);
    }

    /** The service of a running backend. */
    public static RenritecService of(Backend backend) {
        return SERVICES.get(backend.server());
    }

    /** Each API request received, as "METHOD path". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The statistics lines received, as sent in the query. */
    public List<String> statLines() {
        return new ArrayList<>(statLines);
    }

    /** The mails and SMS sent, as "to: text". */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    /** Where the statistics lines go. */
    public String statUrl() {
        return "http://127.0.0.1:" + stat.getLocalPort() + "/";
    }

    private void stat() {
        while (true) {
            try (Socket socket = stat.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // headers are not read
                }
                String target = requestLine.split(" ")[1];
                statLines.add(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a broken request is dropped
            }
        }
    }

    private void jsconfig(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Proxy-Country", jsconfig.get("country").getAsString());
        Backend.send(ex, 200, "application/javascript", jsconfig.get("script").getAsString());
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(API.length()).replaceAll("/+$", "");
        requests.add(method + " " + path);
        String[] p = path.split("/");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth != null && auth.startsWith("Token ") ? owner(tokens.get(auth.substring(6))) : null;
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/renritec/";
        // The phone password edit without a token is the forgotten-password change.
        boolean needsUser = path.startsWith("accounts/edit") && !(path.equals("accounts/edit/password/phone") && auth == null)
                || path.startsWith("accounts/merge") || path.startsWith("accounts/link") || path.startsWith("social/auth_social_account")
                || path.startsWith("accounts/visitor")
                || path.startsWith("accounts/clubmember") || path.startsWith("profile") || path.startsWith("playlist")
                || path.startsWith("subscription") || path.startsWith("rating/vote")
                || (path.startsWith("comments") && method.equals("POST"));
        if (needsUser && user == null) {
            reply(ex, 401, base, object("detail", "Authentication credentials were not provided."));
            return;
        }
        JsonObject reply;
        switch (p[0] + "/" + (p.length > 1 ? p[1] : "")) {
            case "accounts/token_auth": {
                Map<String, String> form = Backend.form(ex);
                JsonObject account = account("email", form.get("username"));
                if (account == null || !form.get("password").equals(string(account, "password"))) {
                    reply(ex, 400, base, object("email", array("Wrong e-mail or password")));
                } else {
                    reply(ex, 200, base, object("token", token(account)));
                }
                return;
            }
            case "accounts/auth": {
                // the link the reminder mailed: signs in by user_id, expire and check, or sets new_pass
                Map<String, String> form = Backend.form(ex);
                JsonObject link = p.length > 2 ? links.get(p[2]) : null;
                long expire = link == null ? 0 : link.get("expire").getAsLong();
                JsonObject account = link == null ? null : owner(link.getAsJsonObject("login"));
                if (expire * 1000 < System.currentTimeMillis() || form.get("new_pass") == null
                        && !(p[2].equals(form.get("check")) && String.valueOf(expire).equals(form.get("expire"))
                        && string(account, "id").equals(form.get("user_id")))) {
                    reply(ex, 400, base, object("success", false, "check", array("Invalid or expired link")));
                    return;
                }
                if (form.get("new_pass") != null) {
                    links.remove(p[2]);
                    link.getAsJsonObject("login").addProperty("password", form.get("new_pass"));
                }
                reply(ex, 200, base, object("token", token(account), "userid", account.get("id"),
                        "email", account.get("email"), "success", true, "type", "link"));
                return;
            }
            case "accounts/register": {
                Map<String, String> form = Backend.form(ex);
                String email = form.get("email");
                if (!"true".equals(form.get("agreement")) || form.get("sign") == null || !form.get("sign").matches("[0-9a-f]{32}")) {
                    reply(ex, 400, base, object("success", false, "message", "Agreement and sign are required"));
                } else if (email == null || account("email", email) != null) {
                    reply(ex, 400, base, object("success", false, "email", array("This e-mail is already registered")));
                } else {
                    JsonObject account = object("id", 200 + accounts.size(), "email", email, "name", email.replaceAll("@.*", ""));
                    if (form.get("password") != null) {
                        account.addProperty("password", form.get("password"));
                    }
                    accounts.add(account);
                    reply(ex, 200, base, object("success", true, "message", "Check your e-mail", "token", token(account)));
                }
                return;
            }
            case "accounts/remind": {
                JsonObject login = account("email", Backend.form(ex).get("email"));
                boolean known = login != null;
                if (known) {
                    String check = UUID.randomUUID().toString().replace("-", "");
                    long expire = System.currentTimeMillis() / 1000 + 86400;
                    links.put(check, object("login", login, "expire", expire));
                    message(string(login, "email"), "Sign in: " + base + "api/accounts/auth/" + check + "/?user_id="
                            + string(owner(login), "id") + "&expire=" + expire + "&check=" + check);
                }
                reply(ex, known ? 200 : 400, base, known ? object("success", true, "message", "Check your e-mail")
                        : object("success", false, "email", array("Unknown e-mail")));
                return;
            }
            case "accounts/check": {
                String phone = Backend.query(ex).get("phone");
                JsonObject login = account("phone", phone);
                reply(ex, 200, base, object("status", login == null ? "new" : owner(login) != login ? "migrated" : "ok",
                        "sent", smsPasswords.containsKey(phone)));
                return;
            }
            case "accounts/merge": {
                Map<String, String> form = Backend.form(ex);
                JsonObject account = account("email", form.get("email"));
                if (account == null || !Objects.equals(form.get("password"), string(account, "password"))) {
                    reply(ex, 400, base, object("email", array("Wrong e-mail or password")));
                } else {
                    // the e-mail account's logins now sign in to the signed-in user
                    if (owner(account) != user) {
                        owner(account).add("of", user.get("id"));
                    }
                    reply(ex, 200, base, object("token", token(user)));
                }
                return;
            }
            case "accounts/login": {
                Map<String, String> form = Backend.form(ex);
                JsonObject account = account("phone", form.get("phone"));
                String password = form.get("password");
                if (account == null || password == null || !password.equals(phonePassword(account))
                        && !(password.equals(smsPasswords.get(form.get("phone"))) && smsPasswords.remove(form.get("phone")) != null)) {
                    reply(ex, 400, base, object("success", false, "message", object("phone", array("Wrong phone or password"))));
                } else {
                    reply(ex, 200, base, object("success", true, "token", token(account)));
                }
                return;
            }
            case "accounts/link": {
                Map<String, String> form = Backend.form(ex);
                JsonObject login = account("phone", form.get("phone"));
                if (form.get("phone") == null || login != null && owner(login) != user) {
                    reply(ex, 400, base, object("phone", array("This phone belongs to another account")));
                } else {
                    if (login == null) {
                        login = object("phone", form.get("phone"), "of", user.get("id"));
                        accounts.add(login);
                    }
                    // the phone's own password: the account's e-mail password still signs in
                    login.addProperty("phone_password", form.get("password"));
                    reply(ex, 200, base, object("success", true));
                }
                return;
            }
            case "accounts/sendpass": {
                String phone = Backend.form(ex).get("phone");
                boolean known = account("phone", phone) != null;
                if (known) {
                    smsPasswords.put(phone, String.format("%06d", random.nextInt(1000000)));
                    message(phone, "Your password: " + smsPasswords.get(phone));
                }
                reply(ex, known ? 200 : 400, base, known ? object("success", true, "sent", true)
                        : object("phone", array("Unknown phone")));
                return;
            }
            case "social/auth-token":
            case "social/auth_social_account": {
                // the code is taken as the PassMedia login it stands for (no identity provider)
                String code = Backend.query(ex).get("code");
                JsonObject owner = owner(account("passmedia", code));
                boolean link = p[1].equals("auth_social_account");
                if (code == null || code.isEmpty() || link && owner != null && owner != user) {
                    reply(ex, 400, base, object("success", false, "code", array("Invalid code")));
                } else if (link) {
                    user.addProperty("passmedia", code);
                    reply(ex, 200, base, object("success", true));
                } else {
                    if (owner == null) {
                        owner = object("id", 200 + accounts.size(), "passmedia", code, "name", code);
                        accounts.add(owner);
                    }
                    reply(ex, 200, base, object("token", token(owner), "userid", owner.get("id"),
                            "email", owner.get("email"), "success", true, "type", "passmedia"));
                }
                return;
            }
            case "accounts/edit": {
                if (p.length > 3 && p[3].equals("phone")) {
                    phonePassword(ex, base, user);
                    return;
                }
                JsonObject body = JsonParser.parseString(Backend.body(ex)).getAsJsonObject();
                if (!string(body, "current_pass").equals(string(user, "password"))) {
                    reply(ex, 400, base, object("success", false, "message", "Wrong current password"));
                } else if (!string(body, "new_pass").equals(string(body, "again_pass"))) {
                    reply(ex, 400, base, object("success", false, "message", "The new passwords differ"));
                } else {
                    user.addProperty("password", string(body, "new_pass"));
                    reply(ex, 200, base, object("success", true, "message", "Password changed"));
                }
                return;
            }
            case "accounts/visitor":
            case "accounts/clubmember": {
                JsonObject body = JsonParser.parseString(Backend.body(ex)).getAsJsonObject();
                if (p[1].equals("clubmember") && !body.has("agreement")) {
                    reply(ex, 400, base, object("agreement", array("Required")));
                    return;
                }
                for (String key : new String[]{"name", "birthdate", "sex", "email", "is_female"}) {
                    if (body.has(key)) {
                        user.add(key, body.get(key));
                    }
                }
                reply(ex, 200, base, object("name", string(user, "name"), "sex", string(user, "sex"),
                        "phone", string(user, "phone"), "email", string(user, "email")));
                return;
            }
            case "profile/user":
                reply(ex, 200, base, profile(user));
                return;
            case "profile/avatar": {
                int size = avatarSize(ex);
                if (size <= 0) {
                    reply(ex, 400, base, object("avatar", array("No image")));
                } else {
                    user.addProperty("avatar_url", "{base}img/avatar/" + string(user, "id") + "-" + size + ".jpg");
                    reply(ex, 200, base, new JsonObject());
                }
                return;
            }
            case "promo/branding":
                reply = branding.getAsJsonObject(Backend.query(ex).get("showcase"));
                reply(ex, reply == null ? 404 : 200, base, reply == null ? object("detail", "Not found") : reply);
                return;
            case "search/autocomplete": {
                String query = Backend.query(ex).getOrDefault("query", "").toLowerCase();
                JsonArray results = new JsonArray();
                for (String id : videos.keySet()) {
                    String title = string(videos.getAsJsonObject(id), "title");
                    if (!query.isEmpty() && title.toLowerCase().contains(query)) {
                        results.add(object("value", title));
                    }
                }
                reply(ex, 200, base, object("results", results));
                return;
            }
            case "rating/vote": {
                JsonObject vote = p.length > 2 ? votes.get(p[2]) : null;
                if (p.length > 2 && (vote == null || vote.get("user").getAsLong() != user.get("id").getAsLong())) {
                    reply(ex, 404, base, object("detail", "Not found"));
                } else if (method.equals("DELETE")) {
                    votes.remove(p[2]);
                    Backend.send(ex, 204, "application/json", "");
                } else {
                    Map<String, String> form = Backend.form(ex);
                    if (vote == null) {
                        if (!videos.has(form.get("video"))) {
                            reply(ex, 400, base, object("video", array("Unknown video")));
                            return;
                        }
                        vote = object("id", "vote-" + (++lastId), "video", form.get("video"), "user", user.get("id"));
                        votes.put(vote.get("id").getAsString(), vote);
                    }
                    vote.addProperty("score", Integer.parseInt(form.get("score")));
                    reply(ex, p.length > 2 ? 200 : 201, base, object("id", vote.get("id"), "score", vote.get("score")));
                }
                return;
            }
            case "subscription/feed":
                subscribers.computeIfAbsent(p[2], k -> new LinkedHashSet<>()).add(user.get("id").getAsLong());
                reply(ex, 201, base, object("id", p[2]));
                return;
            default:
                break;
        }
        if (p[0].equals("subscription") && p.length == 2) {
            boolean removed = subscribers.getOrDefault(p[1], Collections.emptySet()).remove(user.get("id").getAsLong());
            Backend.send(ex, removed ? 204 : 404, "application/json", "");
            return;
        }
        String videoId = p[p.length - 1];
        if (p[0].equals("playlist") && p.length == 4) {
            videoId = p[3];
        }
        JsonObject video = videos.getAsJsonObject(videoId);
        if (video == null) {
            reply(ex, 404, base, object("detail", "Not found"));
            return;
        }
        switch (p[0] + "/" + p[1]) {
            case "comments/video":
                comments(ex, base, video, user, method);
                return;
            case "rating/video": {
                int likes = 0;
                int dislikes = 0;
                for (JsonObject vote : votes.values()) {
                    if (vote.get("video").getAsString().equals(videoId)) {
                        likes += vote.get("score").getAsInt() == 1 ? 1 : 0;
                        dislikes += vote.get("score").getAsInt() == -1 ? 1 : 0;
                    }
                }
                reply(ex, 200, base, object("likes", likes, "dislikes", dislikes));
                return;
            }
            case "play/options": {
                reply = video.getAsJsonObject("options").deepCopy();
                reply.addProperty("id", video.get("track_id").getAsLong());
                reply.addProperty("referer", Backend.query(ex).get("referer"));
                reply(ex, 200, base, reply);
                return;
            }
            case "play/trackinfo":
                reply = object("id", videoId, "track_id", video.get("track_id"), "title", video.get("title"),
                        "duration", video.get("duration"), "is_licensed", video.get("is_licensed"),
                        "category", video.get("category"), "tags", video.get("tags"), "pg_rating", video.get("pg_rating"));
                reply.add("author", object("id", video.getAsJsonObject("feed").get("id"), "name", video.getAsJsonObject("feed").get("name"),
                        "url", "{base}api/feeds/" + video.getAsJsonObject("feed").get("id")));
                reply(ex, 200, base, reply);
                return;
            default:
                break;
        }
        if (p[0].equals("video")) {
            reply(ex, 200, base, description(videoId, video));
        } else if (p[0].equals("playlist")) {
            Set<String> list = playlists.computeIfAbsent(user.get("id") + "/" + p[1], k -> new LinkedHashSet<>());
            boolean changed = method.equals("POST") ? list.add(videoId) : list.remove(videoId);
            reply(ex, changed ? 200 : method.equals("POST") ? 400 : 404, base, new JsonObject());
        } else {
            reply(ex, 404, base, object("detail", "Not found"));
        }
    }

    /** A phone account's new password: a form (forgotten without a token, or the user's own) or JSON with current_pass. */
    private void phonePassword(HttpExchange ex, String base, JsonObject user) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject sent = type != null && type.startsWith("application/json")
                ? JsonParser.parseString(Backend.body(ex)).getAsJsonObject() : gson.toJsonTree(Backend.form(ex)).getAsJsonObject();
        JsonObject account = account("phone", string(sent, "phone"));
        if (account == null || user != null && owner(account) != user) {
            reply(ex, 400, base, object("success", false, "message", "Unknown phone"));
        } else if (sent.has("current_pass") && !Objects.equals(string(sent, "current_pass"), phonePassword(account))) {
            reply(ex, 400, base, object("success", false, "message", "Wrong current password"));
        } else {
            account.addProperty("phone_password", string(sent, "password"));
            reply(ex, 200, base, object("success", true, "message", "Password changed"));
        }
    }

    private void comments(HttpExchange ex, String base, JsonObject video, JsonObject user, String method) throws IOException {
        JsonArray all = video.getAsJsonArray("comments");
        if (method.equals("POST")) {
            JsonObject comment = object("id", "c-" + (100 + (++lastId)), "created_ts", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    "text", Backend.form(ex).get("text"));
            comment.add("user", object("id", user.get("id"), "name", user.get("name"), "avatar_url", user.get("avatar_url")));
            all.add(comment);
            reply(ex, 201, base, comment);
            return;
        }
        int page = Integer.parseInt(Backend.query(ex).getOrDefault("page", "1"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
            results.add(all.get(i));
        }
        boolean hasNext = all.size() > page * PER_PAGE;
        String url = base.substring(0, base.length() - 1) + ex.getRequestURI().getPath() + "?page=";
        reply(ex, 200, base, object("has_next", hasNext, "next", hasNext ? url + (page + 1) : null,
                "previous", page > 1 ? url + (page - 1) : null, "page", page, "per_page", PER_PAGE, "results", results));
    }

    private JsonObject description(String videoId, JsonObject video) {
        JsonObject feed = video.getAsJsonObject("feed");
        String feedId = feed.get("id").getAsString();
        JsonObject reply = object("id", videoId, "title", video.get("title"), "description", video.get("description"),
                "short_description", video.get("short_description"), "hits", video.get("hits"),
                "publication_ts", video.get("publication_ts"), "category", video.get("category"),
                "is_classic", video.get("is_classic"), "is_club", video.get("is_club"), "author", video.get("author"),
                "feed_name", feed.get("name"), "feed_url", "{base}api/feeds/" + feedId,
                "comments_count", video.getAsJsonArray("comments").size(),
                "feed_subscribers_count", feed.get("subscribers_count").getAsLong() + subscribers.getOrDefault(feedId, Collections.emptySet()).size(),
                "feed_subscription_url", "{base}api/subscription/feed/" + feedId + "/");
        return reply;
    }

    private JsonObject profile(JsonObject account) {
        JsonObject reply = object("id", account.get("id"), "name", account.get("name"), "description", account.get("description"),
                "video_count", account.get("video_count"), "hits", account.get("hits"),
                "subscribers_count", account.get("subscribers_count"), "email", account.get("email"),
                "avatar_url", account.has("avatar_url") ? account.get("avatar_url").getAsString() : "{base}img/avatar/default.png");
        reply.add("appearance", object("avatar_image", reply.get("avatar_url")));
        return reply;
    }

    /** The size of the multipart part named "avatar", or 0 without one. */
    private static int avatarSize(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return 0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"avatar\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n--" + type.substring(b + 9), start);
        return end < 0 ? 0 : end - start - 4;
    }

    private JsonObject account(String key, String value) {
        for (JsonElement account : accounts) {
            if (value != null && value.equals(string(account.getAsJsonObject(), key))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account a login signs in to: the one its "of" names, or itself. */
    private JsonObject owner(JsonObject login) {
        return login == null || !login.has("of") ? login : owner(account("id", string(login, "of")));
    }

    /** A phone login's password: its own once linked or changed, else the account's. */
    private static String phonePassword(JsonObject login) {
        return string(login, login.has("phone_password") ? "phone_password" : "password");
    }

    /** A mail or SMS, written to the stand-in's log as it would be sent. */
    private void message(String to, String text) {
        messages.add(to + ": " + text);
        System.out.println("renritec message to " + to + ": " + text);
    }

    private String token(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, owner(account));
        return token;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private void reply(HttpExchange ex, int code, String base, JsonObject body) throws IOException {
        Backend.sendJson(ex, code, gson.toJson(body).replace("{base}", base));
    }
}
