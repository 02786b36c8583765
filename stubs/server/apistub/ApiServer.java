/*
 * A stand-in for the outside API server behind Functions.getAPIURL_* (the product's own web
 * service, which can't be had here). It is a small working replacement for tests and local runs:
 * it listens on 127.0.0.1 only, keeps its data in memory (seeded from stubs/server/data.json),
 * computes every answer from that data and the request, stores uploaded images and serves them
 * under "media/" with the "m_", "s_" and "xl_" name prefixes the app asks for.
 * Endpoints are named as the app calls them (base + "GetAlbums", base + "UploadPicture", ...);
 * tests start it in-process and read its data through the inspection methods below.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class ApiServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String[] PREFIXES = {"xl_", "m_", "s_"};

    static final int TYPE_NEW_PICTURES = 1;
    static final int TYPE_INVITATION = 2;
    static final int TYPE_ACCEPTED = 3;
    static final int TYPE_ADMIN = 4;

    static final class Account {
        int id;
        String email, password, code, viewName, alias, picture, language, token;
        int maxPictures;
        boolean hasAbo, removeAds, showedAds;
    }

    static final class Album {
        int id, userId;
        String hash, alias, name, sortDate, created;
        boolean isPublic, notification;
        Integer standardPictureId;
    }

    static final class Member {
        int albumId, userId;
        boolean accept, isAdmin, notification;
        String created;
    }

    static final class Picture {
        int id, albumId, userId, width, height;
        String file, createdDate, takenDate;
        boolean orginal;
    }

    static final class Notice {
        int id, referenceId, userId, toUserId, type;
        boolean viewed, accept, reject;
        String albumHash, created, subject, body;
        String[] parameters = new String[5];
    }

    /** An answer {"Error": true, "Message": ...}. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Picture> pictures = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private final Map<String, byte[]> generated = new HashMap<>();
    private final JSONArray uploadedNotices = new JSONArray();
    private final JSONArray reports = new JSONArray();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private int nextId = 1000;

    private HttpServer http;
    private ExecutorService executor;

    // ---------------------------------------------------------------- start / stop

    public static ApiServer start(int port) throws IOException {
        return start(port, new File("stubs/server/data.json"));
    }

    public static ApiServer start(int port, File data) throws IOException {
        ApiServer server = new ApiServer();
        try {
            server.load(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad data file " + data + ": " + e.getMessage(), e);
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Runs the stand-in on its own: args[0] port (8080), args[1] data file (stubs/server/data.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ApiServer server = start(port, data);
        System.out.println("API stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- seed data

    private void load(JSONObject data) throws JSONException {
        JSONArray a = data.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Account x = new Account();
            x.id = o.getInt("ID");
            x.email = o.getString("Email");
            x.password = o.getString("Password");
            x.code = o.getString("Code");
            x.viewName = o.getString("ViewName");
            x.alias = o.getString("Alias");
            x.picture = str(o, "Picture");
            x.language = o.optString("Language", "de");
            x.maxPictures = o.getInt("MaxPictures");
            x.hasAbo = o.optBoolean("HasAbo");
            x.removeAds = o.optBoolean("RemoveAds");
            x.showedAds = o.optBoolean("ShowedAds");
            accounts.add(x);
            nextId = Math.max(nextId, x.id + 1);
        }
        JSONArray b = data.getJSONArray("albums");
        for (int i = 0; i < b.length(); i++) {
            JSONObject o = b.getJSONObject(i);
            Album x = new Album();
            x.id = o.getInt("ID");
            x.hash = o.getString("Hash");
            x.alias = o.getString("Alias");
            x.name = o.getString("Name");
            x.userId = o.getInt("UserID");
            x.isPublic = o.optBoolean("Public");
            x.notification = o.optBoolean("Notification", true);
            x.sortDate = str(o, "SortDate");
            x.created = o.getString("Created");
            x.standardPictureId = o.isNull("StandardPictureID") ? null : o.getInt("StandardPictureID");
            albums.add(x);
            nextId = Math.max(nextId, x.id + 1);
        }
        JSONArray c = data.getJSONArray("spread");
        for (int i = 0; i < c.length(); i++) {
            JSONObject o = c.getJSONObject(i);
            Member x = new Member();
            x.albumId = o.getInt("AlbumID");
            x.userId = o.getInt("UserID");
            x.accept = o.optBoolean("Accept");
            x.isAdmin = o.optBoolean("IsAdmin");
            x.notification = o.optBoolean("Notification", true);
            x.created = o.getString("Created");
            members.add(x);
        }
        JSONArray d = data.getJSONArray("pictures");
        for (int i = 0; i < d.length(); i++) {
            JSONObject o = d.getJSONObject(i);
            Picture x = new Picture();
            x.id = o.getInt("ID");
            x.albumId = o.getInt("AlbumID");
            x.userId = o.getInt("UserID");
            x.file = o.getString("Picture");
            x.createdDate = o.getString("CreatedDate");
            x.takenDate = o.getString("TakenDate");
            x.width = o.getInt("Width");
            x.height = o.getInt("Height");
            x.orginal = o.optBoolean("Orginal");
            pictures.add(x);
            nextId = Math.max(nextId, x.id + 1);
        }
        JSONArray e = data.getJSONArray("notifications");
        for (int i = 0; i < e.length(); i++) {
            JSONObject o = e.getJSONObject(i);
            Notice x = new Notice();
            x.id = o.getInt("ID");
            x.referenceId = o.optInt("ReferenceID");
            x.userId = o.getInt("UserID");
            x.toUserId = o.getInt("ToUserID");
            x.type = o.getInt("Type");
            x.viewed = o.optBoolean("Viewed");
            x.accept = o.optBoolean("Accept");
            x.reject = o.optBoolean("Reject");
            x.albumHash = o.getString("AlbumHash");
            x.created = o.getString("Created");
            for (int p = 0; p < 5; p++) {
                x.parameters[p] = str(o, "Parameter" + (p + 1));
            }
            x.subject = o.optString("Subject", "");
            x.body = o.optString("Body", "");
            notices.add(x);
            nextId = Math.max(nextId, x.id + 1);
        }
    }

    private static String str(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? null : o.getString(name);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            int slash = path.indexOf('/');
            String endpoint = slash < 0 ? path : path.substring(0, slash);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            Form form;
            try {
                form = Form.parse(exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
            } catch (IOException e) {
                send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                record(endpoint, form);
                Integer failing = failures.get(endpoint);
                if (failing != null && failing > 0) {
                    failures.put(endpoint, failing - 1);
                    send(exchange, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (endpoint.equals("media")) {
                    serveMedia(exchange, rest, form);
                } else if (endpoint.equals("share")) {
                    serveShare(exchange, rest);
                } else {
                    JSONObject answer = answer(endpoint, form);
                    if (answer == null) {
                        send(exchange, 404, "text/plain", ("No endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void record(String endpoint, Form form) throws JSONException {
        requestCounts.merge(endpoint, 1, Integer::sum);
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, List<String>> e : form.fields.entrySet()) {
            if (e.getValue().size() == 1) {
                fields.put(e.getKey(), e.getValue().get(0));
            } else {
                fields.put(e.getKey(), new JSONArray(e.getValue()));
            }
        }
        for (Map.Entry<String, Form.FilePart> e : form.files.entrySet()) {
            fields.put(e.getKey(), "<file:" + e.getValue().fileName + ":" + e.getValue().bytes.length + ">");
        }
        lastRequests.put(endpoint, fields);
    }

    /** The JSON answer of an API endpoint, or null for an unknown one. */
    private JSONObject answer(String endpoint, Form f) throws JSONException {
        try {
            if (endpoint.equals("Login")) {
                return login(f);
            }
            String code = f.get("Code") != null ? f.get("Code") : f.get("code");
            Account me = code == null ? null : accountByCode(code);
            JSONObject out;
            switch (endpoint) {
                case "GetAlbums": out = getAlbums(user(me)); break;
                case "GetPictures": out = getPictures(user(me), f); break;
                case "GetSpreadList": out = getSpreadList(user(me), f); break;
                case "RemoveImages": out = removeImages(user(me), f); break;
                case "SetImageAsStandard": out = setImageAsStandard(user(me), f); break;
                case "RemoveAlbum": out = removeAlbum(user(me), f); break;
                case "SetAcceptAlbum": out = setAcceptAlbum(user(me), f); break;
                case "SetRejectAlbum": out = setRejectAlbum(user(me), f); break;
                case "SpreadAlbum": out = spreadAlbum(user(me), f); break;
                case "SetIsAdminAlbum": out = setIsAdminAlbum(user(me), f); break;
                case "DeleteConnection": out = deleteConnection(user(me), f); break;
                case "AlbumExists": out = albumExists(user(me), f); break;
                case "SetNotificationAsRead": out = setNotificationAsRead(user(me), f); break;
                case "Upgrade": out = upgrade(user(me), f); break;
                case "SendNotificationUploadedPictures": out = sendNotificationUploadedPictures(user(me), f); break;
                case "SetGoogleCloudMessagingID": out = setGoogleCloudMessagingID(user(me), f); break;
                case "UploadPicture": out = uploadPicture(user(me), f); break;
                case "SaveAlbum": out = saveAlbum(user(me), f); break;
                case "ReportPicture": out = reportPicture(user(me), f); break;
                default: return null;
            }
            out.put("Error", false);
            return out;
        } catch (Refused r) {
            return new JSONObject().put("Error", true).put("Message", r.getMessage());
        }
    }

    private static Account user(Account me) throws Refused {
        if (me == null) {
            throw new Refused("Unknown code");
        }
        return me;
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject login(Form f) throws JSONException, Refused {
        Account a = accountByEmail(f.get("Email"));
        if (a == null || !a.password.equals(f.get("Password"))) {
            throw new Refused("Wrong e-mail or password");
        }
        JSONObject out = userJson(a);
        out.put("User", userJson(a));
        out.put("Code", a.code);
        return out;
    }

    private JSONObject getAlbums(Account me) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("Albums", albumRows(me));
        out.put("MediaURL", mediaUrl());
        out.put("MediaHost", "");
        out.put("CountPictures", countPicturesOf(me));
        out.put("CountNotifications", unreadCount(me));
        out.put("User", userJson(me));
        JSONArray list = new JSONArray();
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) {
            if (n.toUserId == me.id) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparing((Notice n) -> n.created).reversed());
        for (Notice n : mine) {
            list.put(noticeJson(n, me));
        }
        out.put("Notifications", list);
        return out;
    }

    private JSONObject getPictures(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!accepted(album, me)) {
            throw new Refused("No access to this album");
        }
        return picturesAnswer(album, me);
    }

    private JSONObject picturesAnswer(Album album, Account me) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("Album", albumJson(album, me));
        JSONArray rows = new JSONArray();
        for (Picture p : picturesOf(album)) {
            rows.put(pictureJson(p, album, me));
        }
        out.put("Pictures", rows);
        JSONArray users = new JSONArray();
        JSONArray spread = new JSONArray();
        for (JSONObject row : spreadRows(album, me)) {
            if (row.getBoolean("Accept")) {
                users.put(new JSONObject().put("UserID", row.getInt("UserID")).put("ViewName", row.getString("ViewName")));
                spread.put(row);
            }
        }
        out.put("SpreadUsers", users);
        out.put("Spread", spread);
        out.put("MediaURL", mediaUrl());
        out.put("MediaHost", "");
        return out;
    }

    private JSONObject getSpreadList(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!owner(album, me) && member(album, me) == null) {
            throw new Refused("No access to this album");
        }
        return new JSONObject().put("Spread", new JSONArray(spreadRows(album, me)));
    }

    private JSONObject removeImages(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!accepted(album, me)) {
            throw new Refused("No access to this album");
        }
        JSONArray removed = new JSONArray();
        for (String value : f.all("Images")) {
            Picture p = pictureById(parseInt(value));
            if (p != null && p.albumId == album.id && mayRemove(p, album, me)) {
                pictures.remove(p);
                stored.remove(p.file);
                if (album.standardPictureId != null && album.standardPictureId == p.id) {
                    album.standardPictureId = null;
                }
                removed.put(p.id);
            }
        }
        JSONObject out = picturesAnswer(album, me);
        out.put("Removed", removed);
        return out;
    }

    private JSONObject setImageAsStandard(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!admin(album, me)) {
            throw new Refused("Only the owner or an admin may do this");
        }
        Picture p = pictureById(parseInt(f.get("ID")));
        if (p == null || p.albumId != album.id) {
            throw new Refused("No such picture in this album");
        }
        album.standardPictureId = p.id;
        return new JSONObject().put("Album", albumJson(album, me));
    }

    private JSONObject removeAlbum(Account me, Form f) throws JSONException {
        JSONArray removed = new JSONArray();
        JSONArray left = new JSONArray();
        for (String hash : f.all("Albums")) {
            Album album = albumOrNull(hash);
            if (album == null) {
                continue;
            }
            if (owner(album, me)) {
                for (Picture p : picturesOf(album)) {
                    pictures.remove(p);
                    stored.remove(p.file);
                }
                members.removeIf(m -> m.albumId == album.id);
                albums.remove(album);
                removed.put(hash);
            } else {
                Member m = member(album, me);
                if (m != null) {
                    members.remove(m);
                    left.put(hash);
                }
            }
        }
        return new JSONObject().put("Removed", removed).put("Left", left);
    }

    private JSONObject setAcceptAlbum(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (owner(album, me)) {
            throw new Refused("Own album");
        }
        Member m = member(album, me);
        if (m == null) {
            boolean told = false;
            for (Notice n : notices) {
                told |= n.toUserId == me.id && album.hash.equals(n.albumHash);
            }
            if (!album.isPublic && !told) {
                throw new Refused("Not invited to this album");
            }
            m = new Member();
            m.albumId = album.id;
            m.userId = me.id;
            m.notification = true;
            m.created = now();
            members.add(m);
        }
        if (!m.accept) {
            m.accept = true;
            for (Notice n : notices) {
                if (n.toUserId == me.id && n.type == TYPE_INVITATION && album.hash.equals(n.albumHash)) {
                    n.accept = true;
                }
            }
            notify(TYPE_ACCEPTED, me, accountById(album.userId), album, me.viewName, album.name, null,
                    me.viewName + " accepted your invitation");
        }
        return new JSONObject().put("Albums", albumRows(me));
    }

    private JSONObject setRejectAlbum(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        Member m = member(album, me);
        if (m == null || m.accept) {
            throw new Refused("No open invitation to this album");
        }
        members.remove(m);
        for (Notice n : notices) {
            if (n.toUserId == me.id && n.type == TYPE_INVITATION && album.hash.equals(n.albumHash)) {
                n.reject = true;
            }
        }
        return new JSONObject();
    }

    private JSONObject spreadAlbum(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("id") != null ? f.get("id") : f.get("AlbumHash"));
        if (!admin(album, me)) {
            throw new Refused("Only the owner or an admin may invite");
        }
        Account invited = accountByEmail(f.get("Email"));
        if (invited == null) {
            throw new Refused("No account with this e-mail");
        }
        if (owner(album, invited) || member(album, invited) != null) {
            throw new Refused("Already a member");
        }
        Member m = new Member();
        m.albumId = album.id;
        m.userId = invited.id;
        m.notification = true;
        m.created = now();
        members.add(m);
        notify(TYPE_INVITATION, me, invited, album, me.viewName, album.name, album.hash,
                me.viewName + " invites you to " + album.name);
        return new JSONObject().put("Spread", new JSONArray(spreadRows(album, me)));
    }

    private JSONObject setIsAdminAlbum(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!owner(album, me)) {
            throw new Refused("Only the owner may name admins");
        }
        Account target = accountById(parseInt(f.get("Id")));
        Member m = target == null ? null : member(album, target);
        if (m == null) {
            throw new Refused("No such member");
        }
        m.isAdmin = !m.isAdmin;
        if (m.isAdmin) {
            notify(TYPE_ADMIN, me, target, album, me.viewName, album.name, null,
                    me.viewName + " made you an admin of " + album.name);
        }
        return new JSONObject().put("IsAdmin", m.isAdmin).put("Spread", new JSONArray(spreadRows(album, me)));
    }

    private JSONObject deleteConnection(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        Account target = accountById(parseInt(f.get("id")));
        Member m = target == null ? null : member(album, target);
        if (m == null) {
            throw new Refused("No such member");
        }
        if (!admin(album, me) && target != me) {
            throw new Refused("Only the owner or an admin may remove members");
        }
        members.remove(m);
        JSONArray rest = new JSONArray();
        for (JSONObject row : spreadRows(album, me)) {
            if (!row.getBoolean("Author")) {
                rest.put(row);
            }
        }
        return new JSONObject().put("Spread", rest);
    }

    private JSONObject albumExists(Account me, Form f) throws JSONException {
        return new JSONObject().put("Exists", albumOrNull(f.get("AlbumHash")) != null);
    }

    private JSONObject setNotificationAsRead(Account me, Form f) throws JSONException, Refused {
        int id = parseInt(f.get("id"));
        Notice notice = first(notices, n -> n.id == id && n.toUserId == me.id);
        if (notice == null) {
            throw new Refused("No such notification");
        }
        notice.viewed = true;
        return new JSONObject().put("CountNotifications", unreadCount(me));
    }

    private JSONObject upgrade(Account me, Form f) throws JSONException, Refused {
        String pack = String.valueOf(f.get("PackageName"));
        if (!pack.equals("package4") && !pack.equals("abo") && !pack.equals("abo_premium") && !pack.equals("removeAds")) {
            throw new Refused("Unknown package");
        }
        String token = f.get("Token");
        if (token == null || !purchaseTokens.remove(token)) {
            throw new Refused("Purchase not verified");
        }
        if (pack.equals("package4")) {
            me.maxPictures = Math.max(me.maxPictures, 10000);
        } else if (pack.equals("removeAds")) {
            me.removeAds = true;
        } else {
            me.hasAbo = true;
        }
        return new JSONObject().put("User", userJson(me));
    }

    private JSONObject sendNotificationUploadedPictures(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("albumID"));
        if (!accepted(album, me)) {
            throw new Refused("No access to this album");
        }
        int count = parseInt(f.get("Count"));
        uploadedNotices.put(new JSONObject().put("Email", me.email).put("AlbumHash", album.hash)
                .put("Count", count).put("Created", now()));
        for (JSONObject row : spreadRows(album, me)) {
            if (row.getBoolean("Accept") && !row.getBoolean("You") && row.getBoolean("Notification")) {
                notify(TYPE_NEW_PICTURES, me, accountById(row.getInt("UserID")), album, me.viewName,
                        String.valueOf(count), album.name, me.viewName + " added " + count + (count == 1 ? " picture" : " pictures"));
            }
        }
        return new JSONObject();
    }

    private JSONObject setGoogleCloudMessagingID(Account me, Form f) throws JSONException, Refused {
        String token = f.get("GoogleCloudMessagingRegistrationID");
        if (token == null || token.trim().isEmpty()) {
            throw new Refused("No registration id");
        }
        me.token = token.trim();
        return new JSONObject();
    }

    private JSONObject uploadPicture(Account me, Form f) throws JSONException, Refused {
        Album album = album(f.get("AlbumHash"));
        if (!accepted(album, me)) {
            throw new Refused("No access to this album");
        }
        Form.FilePart file = f.files.get("Picture");
        if (file == null || file.bytes.length == 0) {
            throw new Refused("No picture");
        }
        if (!me.hasAbo && countPicturesOf(me) >= me.maxPictures) {
            throw new Refused("MaxPictures");
        }
        Picture p = new Picture();
        p.id = nextId++;
        p.albumId = album.id;
        p.userId = me.id;
        String ext = "jpg";
        int dot = file.fileName.lastIndexOf('.');
        if (dot >= 0 && file.fileName.substring(dot + 1).toLowerCase(Locale.ROOT).matches("[a-z0-9]{1,5}")) {
            ext = file.fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        p.file = UUID.randomUUID().toString().replace("-", "") + "." + ext;
        p.createdDate = now();
        p.takenDate = takenDate(f.get("TakenDate"), f.get("dateTime"), p.createdDate);
        p.width = Math.max(0, parseIntOr(f.get("Width"), 0));
        p.height = Math.max(0, parseIntOr(f.get("Height"), 0));
        if (p.width == 0 || p.height == 0) {
            int[] size = Images.size(file.bytes);
            if (size != null) {
                p.width = size[0];
                p.height = size[1];
            }
        }
        p.orginal = "true".equalsIgnoreCase(f.get("Orginal")) || "1".equals(f.get("Orginal"));
        pictures.add(p);
        stored.put(p.file, file.bytes);
        return pictureJson(p, album, me);
    }

    private JSONObject saveAlbum(Account me, Form f) throws JSONException, Refused {
        String hash = f.get("AlbumHash");
        Album album;
        if (hash == null || hash.isEmpty() || hash.equals("null")) {
            String name = f.get("Name");
            if (name == null || name.trim().isEmpty()) {
                throw new Refused("Name missing");
            }
            album = new Album();
            album.id = nextId++;
            album.userId = me.id;
            album.hash = UUID.randomUUID().toString().replace("-", "");
            album.name = name.trim();
            album.alias = slug(album.name) + "-" + album.id;
            album.created = now();
            album.notification = true;
            albums.add(album);
        } else {
            album = album(hash);
            if (!accepted(album, me)) {
                throw new Refused("No access to this album");
            }
        }
        if (admin(album, me)) {
            String name = f.get("Name");
            if (name != null) {
                if (name.trim().isEmpty()) {
                    throw new Refused("Name missing");
                }
                album.name = name.trim();
            }
            if (f.get("Public") != null) {
                album.isPublic = bool(f.get("Public"));
            }
            if (f.fields.containsKey("SortDate")) {
                album.sortDate = sortDate(f.get("SortDate"));
            }
        }
        if (f.get("Notification") != null) {
            if (owner(album, me)) {
                album.notification = bool(f.get("Notification"));
            } else {
                member(album, me).notification = bool(f.get("Notification"));
            }
        }
        return albumJson(album, me);
    }

    private JSONObject reportPicture(Account me, Form f) throws JSONException, Refused {
        Picture p = pictureById(parseInt(f.get("PictureID")));
        Album album = p == null ? null : albumById(p.albumId);
        if (album == null || !accepted(album, me) && !album.isPublic) {
            throw new Refused("No such picture");
        }
        String hash = f.get("AlbumHash");
        if (hash != null && !hash.isEmpty() && !hash.equals(album.hash)) {
            throw new Refused("Picture is not in this album");
        }
        reports.put(new JSONObject().put("Email", me.email).put("AlbumHash", album.hash).put("PictureID", p.id)
                .put("Text", f.get("Text") == null ? "" : f.get("Text")).put("Created", now()));
        return new JSONObject();
    }

    // ---------------------------------------------------------------- media and share pages

    private void serveMedia(HttpExchange exchange, String name, Form form) throws IOException {
        String code = form.get("code") != null ? form.get("code") : form.get("Code");
        Account me = code == null ? null : accountByCode(code);
        String base = name;
        String prefix = "";
        if (pictureByFile(name) == null && accountByPicture(name) == null) {
            for (String p : PREFIXES) {
                if (name.startsWith(p)) {
                    prefix = p;
                    base = name.substring(p.length());
                    break;
                }
            }
        }
        Picture picture = pictureByFile(base);
        byte[] bytes;
        if (picture != null) {
            Album album = albumById(picture.albumId);
            if (!album.isPublic && (me == null || !accepted(album, me))) {
                send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = stored.get(base);
            if (bytes == null) {
                bytes = generated.computeIfAbsent(prefix + base,
                        k -> Images.jpeg(picture.width, picture.height, side(picture.width, picture.height, k), k));
            }
        } else if (accountByPicture(base) != null) {
            bytes = generated.computeIfAbsent(prefix + base, k -> Images.jpeg(1, 1, 200, k));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = base.toLowerCase(Locale.ROOT);
        String type = stored.containsKey(base) && lower.endsWith(".png") ? "image/png"
                : stored.containsKey(base) && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg") ? "application/octet-stream"
                : "image/jpeg";
        send(exchange, 200, type, bytes);
    }

    /** The longer side of a generated picture: smaller for "s_" and "m_", larger for "xl_". */
    private static int side(int width, int height, String key) {
        int side = key.startsWith("s_") ? 120 : key.startsWith("m_") ? 320 : key.startsWith("xl_") ? 1280 : 800;
        return Math.min(side, Math.max(Math.max(width, height), 1));
    }

    private void serveShare(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        Album album = null;
        if (parts.length >= 2 && accountByAlias(parts[0]) != null) {
            for (Album a : albums) {
                if (a.alias.equals(parts[1]) && a.isPublic) {
                    album = a;
                }
            }
        }
        if (album == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(album.name)).append("</title></head><body><h1>").append(escape(album.name)).append("</h1>");
        for (Picture p : picturesOf(album)) {
            html.append("<img src=\"").append(mediaUrl()).append("m_").append(p.file).append("\">");
        }
        html.append("</body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- rows

    private JSONObject userJson(Account a) throws JSONException {
        return new JSONObject()
                .put("ViewName", a.viewName)
                .put("Alias", a.alias)
                .put("Picture", nul(a.picture))
                .put("Email", a.email)
                .put("OldUserId", a.id)
                .put("Language", a.language)
                .put("MaxPictures", a.maxPictures)
                .put("HasAbo", a.hasAbo)
                .put("RemoveAds", a.removeAds)
                .put("ShowedAds", a.showedAds);
    }

    /** Every album the account owns or is invited to, newest first. */
    private JSONArray albumRows(Account me) throws JSONException {
        List<Album> list = new ArrayList<>();
        for (Album a : albums) {
            if (owner(a, me) || member(a, me) != null) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((Album a) -> a.created).reversed());
        JSONArray rows = new JSONArray();
        for (Album a : list) {
            rows.put(albumJson(a, me));
        }
        return rows;
    }

    /** An album as the account sees it (me null: as its owner sees it). */
    private JSONObject albumJson(Album a, Account me) throws JSONException {
        Account viewer = me == null ? accountById(a.userId) : me;
        Member m = member(a, viewer);
        boolean own = owner(a, viewer);
        List<Picture> list = picturesOf(a);
        String picture = null;
        for (Picture p : list) {
            if (a.standardPictureId != null && p.id == a.standardPictureId) {
                picture = p.file;
            }
        }
        if (picture == null && !list.isEmpty()) {
            picture = list.get(0).file;
        }
        Account author = accountById(a.userId);
        StringBuilder users = new StringBuilder();
        if (author != null && author != viewer) {
            users.append(author.viewName);
        }
        for (Member x : members) {
            Account u = accountById(x.userId);
            if (x.albumId == a.id && x.accept && u != null && u != viewer) {
                users.append(users.length() > 0 ? ", " : "").append(u.viewName);
            }
        }
        return new JSONObject()
                .put("ID", a.id)
                .put("UserID", a.userId)
                .put("Name", a.name)
                .put("Picture", nul(picture))
                .put("PictureName", nul(picture))
                .put("Description", author == null ? "" : author.viewName)
                .put("Hash", a.hash)
                .put("Alias", a.alias)
                .put("Spread", !own)
                .put("Public", a.isPublic)
                .put("Accept", own || m != null && m.accept)
                .put("Notification", own ? a.notification : m != null && m.notification)
                .put("Lat", 0.0)
                .put("Lng", 0.0)
                .put("CountPictures", list.size())
                .put("Created", a.created)
                .put("AlbumSortDate", a.sortDate != null ? a.sortDate : a.created)
                .put("SortDate", nul(a.sortDate))
                .put("Users", users.toString());
    }

    private JSONObject pictureJson(Picture p, Album a, Account me) throws JSONException {
        return new JSONObject()
                .put("ID", p.id)
                .put("AlbumID", p.albumId)
                .put("UserID", p.userId)
                .put("Picture", p.file)
                .put("CreatedDate", p.createdDate)
                .put("TakenDate", p.takenDate)
                .put("Width", p.width)
                .put("Height", p.height)
                .put("Public", a.isPublic)
                .put("Remove", me == null || mayRemove(p, a, me))
                .put("Orginal", p.orginal);
    }

    /** The owner first, then the members in the order they were invited. */
    private List<JSONObject> spreadRows(Album a, Account me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        Account author = accountById(a.userId);
        if (author != null) {
            rows.add(spreadJson(a, author, true, false, a.notification, a.created, true, me));
        }
        for (Member m : members) {
            Account u = accountById(m.userId);
            if (m.albumId == a.id && u != null) {
                rows.add(spreadJson(a, u, m.accept, m.isAdmin, m.notification, m.created, false, me));
            }
        }
        return rows;
    }

    private JSONObject spreadJson(Album a, Account u, boolean accept, boolean isAdmin, boolean notification,
                                  String created, boolean author, Account me) throws JSONException {
        return new JSONObject()
                .put("ID", u.id)
                .put("UserID", u.id)
                .put("AlbumID", a.id)
                .put("Accept", accept)
                .put("Email", u.email)
                .put("ViewName", u.viewName)
                .put("ProfilePicture", nul(u.picture))
                .put("Author", author)
                .put("You", u == me)
                .put("IsAdmin", isAdmin)
                .put("Notification", notification)
                .put("Created", created);
    }

    private JSONObject noticeJson(Notice n, Account me) throws JSONException {
        Account from = accountById(n.userId);
        Album album = albumOrNull(n.albumHash);
        JSONObject o = new JSONObject()
                .put("ID", n.id)
                .put("ReferenceID", n.referenceId)
                .put("UserID", n.userId)
                .put("ToUserID", n.toUserId)
                .put("Type", n.type)
                .put("Viewed", n.viewed)
                .put("Accept", n.accept)
                .put("Reject", n.reject)
                .put("AlbumHash", n.albumHash)
                .put("Created", n.created);
        for (int p = 0; p < 5; p++) {
            o.put("Parameter" + (p + 1), nul(n.parameters[p]));
        }
        return o.put("Subject", n.subject)
                .put("Body", n.body)
                .put("ProfilePicture", nul(from == null ? null : from.picture))
                .put("ViewName", from == null ? "" : from.viewName)
                .put("IsMember", album != null && me != null && accepted(album, me));
    }

    private void notify(int type, Account from, Account to, Album album, String p1, String p2, String p3, String body) {
        if (to == null) {
            return;
        }
        Notice n = new Notice();
        n.id = nextId++;
        n.referenceId = album.id;
        n.userId = from.id;
        n.toUserId = to.id;
        n.type = type;
        n.albumHash = album.hash;
        n.created = now();
        n.parameters[0] = p1;
        n.parameters[1] = p2;
        n.parameters[2] = p3;
        n.subject = album.name;
        n.body = body;
        notices.add(n);
    }

    // ---------------------------------------------------------------- look-ups and rules

    /** The first item of the list that passes the test, or null. */
    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T x : list) {
            if (test.test(x)) {
                return x;
            }
        }
        return null;
    }

    private Account accountByCode(String code) {
        return first(accounts, a -> a.code.equals(code));
    }

    private Account accountByEmail(String email) {
        return first(accounts, a -> email != null && a.email.equalsIgnoreCase(email.trim()));
    }

    private Account accountById(int id) {
        return first(accounts, a -> a.id == id);
    }

    private Account accountByAlias(String alias) {
        return first(accounts, a -> a.alias.equals(alias));
    }

    private Account accountByPicture(String file) {
        return first(accounts, a -> file.equals(a.picture));
    }

    private Album albumOrNull(String hash) {
        return first(albums, a -> a.hash.equals(hash));
    }

    private Album album(String hash) throws Refused {
        Album a = albumOrNull(hash);
        if (a == null) {
            throw new Refused("No such album");
        }
        return a;
    }

    private Album albumById(int id) {
        return first(albums, a -> a.id == id);
    }

    private Picture pictureById(int id) {
        return first(pictures, p -> p.id == id);
    }

    private Picture pictureByFile(String file) {
        return first(pictures, p -> p.file.equals(file));
    }

    /** An album's pictures, newest upload first. */
    private List<Picture> picturesOf(Album a) {
        List<Picture> list = new ArrayList<>();
        for (Picture p : pictures) {
            if (p.albumId == a.id) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing((Picture p) -> p.createdDate).thenComparingInt(p -> p.id).reversed());
        return list;
    }

    private Member member(Album a, Account u) {
        return first(members, m -> u != null && m.albumId == a.id && m.userId == u.id);
    }

    private static boolean owner(Album a, Account u) {
        return u != null && a.userId == u.id;
    }

    private boolean accepted(Album a, Account u) {
        Member m = member(a, u);
        return owner(a, u) || m != null && m.accept;
    }

    private boolean admin(Album a, Account u) {
        Member m = member(a, u);
        return owner(a, u) || m != null && m.accept && m.isAdmin;
    }

    private boolean mayRemove(Picture p, Album a, Account u) {
        return u != null && (p.userId == u.id || admin(a, u));
    }

    private int countPicturesOf(Account u) {
        int n = 0;
        for (Picture p : pictures) {
            if (p.userId == u.id) {
                n++;
            }
        }
        return n;
    }

    private int unreadCount(Account u) {
        int n = 0;
        for (Notice x : notices) {
            if (x.toUserId == u.id && !x.viewed) {
                n++;
            }
        }
        return n;
    }

    private String mediaUrl() {
        return baseUrl() + "media/";
    }

    private static Object nul(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static int parseInt(String value) throws Refused {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new Refused("Not a number: " + value);
        }
    }

    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean bool(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm[:ss]" or with T; empty or "null" = unset. */
    private static String sortDate(String value) throws Refused {
        if (value == null || value.trim().isEmpty() || value.equals("null")) {
            return null;
        }
        String date = normalDate(value);
        if (date == null) {
            throw new Refused("Bad SortDate: " + value);
        }
        return date;
    }

    /** The taken date: TakenDate, else EXIF dateTime (yyyyMMddHHmmss), else the upload time. */
    private static String takenDate(String takenDate, String exifDateTime, String fallback) {
        String date = takenDate == null ? null : normalDate(takenDate);
        if (date == null && exifDateTime != null && exifDateTime.matches("\\d{14}")) {
            date = normalDate(exifDateTime.substring(0, 4) + "-" + exifDateTime.substring(4, 6) + "-"
                    + exifDateTime.substring(6, 8) + "T" + exifDateTime.substring(8, 10) + ":"
                    + exifDateTime.substring(10, 12) + ":" + exifDateTime.substring(12, 14));
        }
        return date == null ? fallback : date;
    }

    private static String normalDate(String value) {
        String v = value.trim().replace(' ', 'T');
        if (v.length() == 10) {
            v += "T00:00:00";
        } else if (v.length() == 16) {
            v += ":00";
        }
        try {
            return LocalDateTime.parse(v, DATE).format(DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String slug(String name) {
        String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return s.isEmpty() ? "album" : s;
    }

    // ---------------------------------------------------------------- inspection for tests

    public synchronized String codeOf(String email) {
        Account a = accountByEmail(email);
        return a == null ? null : a.code;
    }

    /** The account's user fields plus ID, Code and Token (null when unknown e-mail). */
    public synchronized JSONObject account(String email) {
        Account a = accountByEmail(email);
        if (a == null) {
            return null;
        }
        try {
            return userJson(a).put("ID", a.id).put("Code", a.code).put("Token", nul(a.token));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONArray albumsOf(String email) {
        Account a = accountByEmail(email);
        try {
            return a == null ? new JSONArray() : albumRows(a);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picture rows as the owner sees them, each with "Bytes": stored byte count (0 = generated). */
    public synchronized JSONArray pictures(String albumHash) {
        JSONArray rows = new JSONArray();
        Album a = albumOrNull(albumHash);
        try {
            for (Picture p : a == null ? new ArrayList<Picture>() : picturesOf(a)) {
                byte[] bytes = stored.get(p.file);
                rows.put(pictureJson(p, a, null).put("Bytes", bytes == null ? 0 : bytes.length));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public synchronized JSONArray spread(String albumHash) {
        Album a = albumOrNull(albumHash);
        try {
            return a == null ? new JSONArray() : new JSONArray(spreadRows(a, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONArray notifications(String email) {
        Account a = accountByEmail(email);
        JSONArray rows = new JSONArray();
        try {
            for (Notice n : notices) {
                if (a != null && n.toUserId == a.id) {
                    rows.put(noticeJson(n, a));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public synchronized String tokenOf(String email) {
        Account a = accountByEmail(email);
        return a == null ? null : a.token;
    }

    public synchronized JSONArray uploadedNotices() {
        return copy(uploadedNotices);
    }

    public synchronized JSONArray reports() {
        return copy(reports);
    }

    /** The next Upgrade request carrying this Token succeeds (once). */
    public synchronized void allowPurchase(String token) {
        purchaseTokens.add(token);
    }

    /** The next request to endpoint ("UploadPicture", "media", ...) answers HTTP 500. */
    public void failNext(String endpoint) {
        failNext(endpoint, 1);
    }

    public synchronized void failNext(String endpoint, int times) {
        failures.put(endpoint, times);
    }

    public synchronized int requestCount(String endpoint) {
        Integer n = requestCounts.get(endpoint);
        return n == null ? 0 : n;
    }

    /** The fields of the last request to endpoint (a repeated field as a JSONArray), or null. */
    public synchronized JSONObject lastRequest(String endpoint) {
        JSONObject o = lastRequests.get(endpoint);
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
