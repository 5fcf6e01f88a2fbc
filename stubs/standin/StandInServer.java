/*
 * Answers the app server's X-Request calls and the SmugMug v2 API and upload paths from one
 * HttpServer, holding one account's folders, albums and images in maps that last only until
 * stop().
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the servers privero.app.api.SmugMug talks to, written from its calls:
 * - the app's API server (api-server.example/phpSmugAPI/api, alt-server.example/smugmug/phpSmugAPI/api.php):
 *   X-Request "method" (createGallery, sendLog), "upload", "chk" (the licence check: it always
 *   refuses) and "auth" (sign-in: a plain stand-in whose auth_url page hands out the tokens);
 * - the SmugMug API (api.smugmug.com/api/v2...) and its upload endpoint (upload.smugmug.com/<file>).
 * One account whose folders, albums and images are kept in memory. The hosts map onto one server
 * on 127.0.0.1, since their paths do not overlap; SmugMug sends its requests here when the system
 * property privero.server holds this server's address (the "privero.server=..." line it prints).
 * Start (no port: a free one), with GSON=~/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar:
 *   javac -d /tmp/standin -cp $GSON stubs/standin/StandInServer.java
 *   java -cp /tmp/standin:$GSON standin.StandInServer [port]
 * Tests: new StandInServer(0), System.setProperty("privero.server", server.base), server.stop().
 */
public class StandInServer implements HttpHandler {
    public final String nick = "standin";
    public final String base;
    public final Node root;
    /** Children listings answer at most this many nodes a page. */
    public int pageSize = 100;
    /** The next this many requests are answered 503, whatever they ask. */
    public int failNext;
    /** The lines the app sent with sendLog. */
    public final List<String> logLines = new ArrayList<>();

    private final HttpServer http;
    private final Map<String, Node> nodes = new HashMap<>();
    private final Map<String, String> requestTokens = new HashMap<>();
    private final Gson gson = new Gson();
    private int lastId = 1;

    public static class Node {
        public final String id;
        public final String webUri;
        /** Type, Name, UrlName and the other fields the node was created with. */
        public final Map<String, Object> fields;
        public long added = System.currentTimeMillis();
        public final List<Node> children = new ArrayList<>();
        public final Map<String, byte[]> images = new LinkedHashMap<>();
        Node parent;

        Node(String id, String webUri, Map<String, Object> fields) {
            this.id = id;
            this.webUri = webUri;
            this.fields = fields;
        }

        public String field(String name) {
            Object value = fields.get(name);
            return value == null ? "" : value.toString();
        }
    }

    /** An error answered with an HTTP status. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        root = new Node("1", base, map("Type", "Folder", "Name", nick, "UrlName", ""));
        nodes.put(root.id, root);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("privero.server=" + server.base);
    }

    public void stop() {
        http.stop(0);
    }

    /** The node (folder or album) of a node or album URI such as /node/3 or /album/3. */
    public synchronized Node find(String uri) {
        return nodes.get(uri.substring(uri.lastIndexOf('/') + 1));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getQuery() != null) {
            for (String pair : ex.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        boolean appServer = path.equals("/phpSmugAPI/api") || path.equals("/smugmug/phpSmugAPI/api.php");
        try {
            // Checked before any routing, so a positive failNext turns even sign-in and licence
            // requests into 503, a switch that the SmugMug service does not have.
            if (failNext > 0) {
                failNext--;
                throw new Failure(503, "Service unavailable");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (appServer) {
                appServer(ex, body);
            } else if (path.equals("/auth")) {
                authPage(ex, query);
            } else if (auth == null || !auth.startsWith("OAuth ")) {
                throw new Failure(401, "Not signed (OAuth)");
            } else if (path.startsWith("/api/v2")) {
                api(ex, path.substring("/api/v2".length()), query, body);
            } else {
                upload(ex, body);
            }
        } catch (Failure f) {
            send(ex, f.status, appServer ? map("error", f.status, "error_msg", f.getMessage())
                : map("Stat", "fail", "Code", f.status, "Message", f.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, map("Stat", "fail", "Code", 400, "Message", e.toString()));
        }
    }

    // The app's API server: the kind of request is in the X-Request header.
    private void appServer(HttpExchange ex, byte[] body) throws IOException {
        String kind = ex.getRequestHeaders().getFirst("X-Request");
        if ("method".equals(kind)) {
            Map<String, Object> req = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
            if ("createGallery".equals(req.get("method"))) {
                try {
                    Node album = createGallery(req);
                    send(ex, 200, map("error", 200, "error_msg", "", "album_uri", "/api/v2/album/" + album.id, "album_url", album.webUri));
                } catch (Failure f) {
                    // Errors of the gallery are answered in the body
                    send(ex, 200, map("error", f.status, "error_msg", f.getMessage()));
                }
            } else if ("sendLog".equals(req.get("method"))) {
                for (Object line : (List) req.get("args")) {
                    logLines.add(line.toString());
                }
                send(ex, 200, map("error", 200, "error_msg", ""));
            } else {
                throw new Failure(400, "Unknown method: " + req.get("method"));
            }
        } else if ("upload".equals(kind)) {
            album(ex.getRequestHeaders().getFirst("X-album-uri")).images.put(ex.getRequestHeaders().getFirst("X-filename"), body);
            send(ex, 200, map("error", 200, "username", nick));
        } else if ("chk".equals(kind)) {
            // The licence check: there is no licence here, so it refuses, expired now
            send(ex, 200, map("pix_chk", "not licensed", "expiration", System.currentTimeMillis() / 1000));
        } else if ("auth".equals(kind)) {
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            requestTokens.put(token, secret);
            send(ex, 200, map("auth_url", base + "/auth?oauth_token=" + token,
                "request_token", map("oauth_token", token, "oauth_token_secret", secret)));
        } else {
            throw new Failure(400, "Unknown X-Request: " + kind);
        }
    }

    private Node createGallery(Map<String, Object> req) {
        String folderName = (String) req.get("gallery_folder");
        String urlName = (String) req.get("gallery_unique_url");
        if (folderName == null || folderName.isEmpty() || urlName == null || urlName.isEmpty()) {
            throw new Failure(400, "gallery_folder and gallery_unique_url are needed");
        }
        Node folder = child(root, "Name", folderName);
        if (folder == null || !"Folder".equals(folder.fields.get("Type"))) {
            folder = create(root, map("Type", "Folder", "Name", folderName));
        }
        Node album = child(folder, "UrlName", urlName);
        if (album == null) {
            Map<String, Object> fields = map("Type", "Album", "Name", req.get("gallery_name"), "UrlName", urlName,
                "Description", req.get("gallery_description"), "Keywords", req.get("gallery_keywords"));
            String pw = (String) req.get("gallery_pw");
            if (pw != null && !pw.isEmpty()) {
                fields.put("SecurityType", "Password");
                fields.put("Password", pw);
            }
            album = create(folder, fields);
        }
        return album;
    }

    // The page auth_url leads to: signing in hands back the request token and an access token,
    // as JSON in the body, or with "&form=withUser" as getAccessTokenWithUser:{...}END.
    private void authPage(HttpExchange ex, Map<String, String> query) throws IOException {
        String token = query.get("oauth_token");
        String secret = requestTokens.remove(token);
        if (secret == null) {
            throw new Failure(404, "Unknown request token");
        }
        Map<String, Object> access = map("oauth_token", UUID.randomUUID().toString(), "oauth_token_secret", UUID.randomUUID().toString());
        String tokens;
        if ("withUser".equals(query.get("form"))) {
            access.put("username", nick);
            tokens = "getAccessTokenWithUser:" + gson.toJson(access) + "END";
        } else {
            tokens = gson.toJson(map("username", nick, "request_token", map("oauth_token", token, "oauth_token_secret", secret), "access_token", access));
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>Signed in</title></head><body>" + tokens + "</body></html>");
    }

    // The SmugMug API: resource!action, resources relative to /api/v2
    private void api(HttpExchange ex, String resource, Map<String, String> query, byte[] body) throws IOException {
        String[] parts = resource.replaceFirst("^/", "").split("!", 2);
        String action = parts.length > 1 ? parts[1] : "";
        String method = ex.getRequestMethod();
        if (parts[0].isEmpty() && action.equals("authuser")) {
            ok(ex, 200, map("User", map("NickName", nick)));
        } else if (parts[0].equalsIgnoreCase("user/" + nick) && action.isEmpty()) {
            ok(ex, 200, map("User", map("NickName", nick, "WebUri", base, "Domain", base.substring("http://".length()),
                "Uris", map("Node", map("Uri", "/api/v2/node/" + root.id)))));
        } else if (parts[0].startsWith("node/") && action.equals("children") && method.equals("GET")) {
            Node node = node(parts[0]);
            int count = Math.min(Integer.parseInt(query.getOrDefault("count", "100")), pageSize);
            int start = Integer.parseInt(query.getOrDefault("start", "0"));
            List<Object> page = new ArrayList<>();
            for (int i = start; i < Math.min(start + count, node.children.size()); i++) {
                page.add(json(node.children.get(i)));
            }
            Map<String, Object> pages = map("Total", node.children.size(), "Start", start, "Count", page.size());
            if (start + count < node.children.size()) {
                pages.put("NextPage", "/api/v2/node/" + node.id + "!children?count=" + query.getOrDefault("count", "100") + "&start=" + (start + count));
            }
            ok(ex, 200, map("Node", page, "Pages", pages));
        } else if (parts[0].startsWith("node/") && action.equals("children") && method.equals("POST")) {
            ok(ex, 201, map("Node", json(create(node(parts[0]), gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class)))));
        } else if (parts[0].startsWith("album/") && action.equals("images")) {
            List<Object> images = new ArrayList<>();
            for (Map.Entry<String, byte[]> image : album(parts[0]).images.entrySet()) {
                if (!query.containsKey("FileNames") || query.get("FileNames").equals(image.getKey())) {
                    images.add(map("FileName", image.getKey(), "OriginalSize", image.getValue().length));
                }
            }
            ok(ex, 200, map("AlbumImage", images));
        } else if (parts[0].startsWith("album/") && action.isEmpty() && method.equals("DELETE")) {
            Node album = album(parts[0]);
            album.parent.children.remove(album);
            nodes.remove(album.id);
            ok(ex, 200, map());
        } else {
            throw new Failure(404, "Not found: " + method + " " + resource);
        }
    }

    // The upload endpoint: the file is the body, the album and file name are X-Smug-* headers
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Node album = album(ex.getRequestHeaders().getFirst("X-Smug-AlbumUri"));
        String fileName = ex.getRequestHeaders().getFirst("X-Smug-FileName");
        if (fileName.toLowerCase().matches(".*\\.(dng|cr2|cr3|nef|arw|orf|rw2|raf|raw)")) {
            // Code 6: raw support is not active on this account
            send(ex, 200, map("Stat", "fail", "Code", 6, "Message", "Raw files are not supported on this account"));
            return;
        }
        album.images.put(fileName, body);
        ok(ex, 200, map("Image", map("FileName", fileName, "OriginalSize", body.length)));
    }

    private Node create(Node parent, Map<String, Object> fields) {
        String name = (String) fields.get("Name");
        String urlName = (String) fields.get("UrlName");
        if (!"Folder".equals(parent.fields.get("Type"))) {
            throw new Failure(400, "Only folders hold nodes");
        }
        if (!"Folder".equals(fields.get("Type")) && !"Album".equals(fields.get("Type"))) {
            throw new Failure(400, "Type must be Folder or Album");
        }
        if (name == null || name.isEmpty()) {
            throw new Failure(400, "Name is needed");
        }
        if (urlName == null || urlName.isEmpty()) {
            urlName = name.replaceAll("[^A-Za-z0-9-]", "-");
            fields.put("UrlName", urlName);
        }
        if (child(parent, "UrlName", urlName) != null) {
            throw new Failure(409, "UrlName exists: " + urlName);
        }
        Node node = new Node(Integer.toString(++lastId), parent.webUri + "/" + urlName, fields);
        node.parent = parent;
        parent.children.add(node);
        nodes.put(node.id, node);
        return node;
    }

    private Node child(Node parent, String field, String value) {
        for (Node node : parent.children) {
            if (node.field(field).equalsIgnoreCase(value)) {
                return node;
            }
        }
        return null;
    }

    private Node node(String uri) {
        Node node = uri == null ? null : find(uri);
        if (node == null) {
            throw new Failure(404, "No such node: " + uri);
        }
        return node;
    }

    private Node album(String uri) {
        Node node = node(uri);
        if (!uri.contains("album/") || !"Album".equals(node.fields.get("Type"))) {
            throw new Failure(404, "No such album: " + uri);
        }
        return node;
    }

    private Map<String, Object> json(Node node) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> json = new LinkedHashMap<>(node.fields);
        json.put("Uri", "/api/v2/node/" + node.id);
        json.put("WebUri", node.webUri);
        json.put("DateAdded", df.format(new Date(node.added)));
        if ("Album".equals(node.fields.get("Type"))) {
            json.put("Uris", map("Album", map("Uri", "/api/v2/album/" + node.id)));
        }
        return json;
    }

    private void ok(HttpExchange ex, int status, Map<String, Object> response) throws IOException {
        send(ex, status, map("Stat", "ok", "Code", status, "Message", "Ok", "Response", response));
    }

    private void send(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
        send(ex, status, "application/json", gson.toJson(json));
    }

    private void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
