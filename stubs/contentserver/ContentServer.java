// Stand-in for the app's content server (its own backend, which can't be had): a plain JDK HTTP server
// answering the app configuration, event bundle, package update and permissions requests and serving
// plain files. Each answer is computed from the request and the data directory, which the build makes
// from stubs/contentserver/data into target/contentserver (databases built from their SQL):
//   apps/<app key>/android_app_config/         the configuration package it holds
//   events/<event key>/<event id>/android_*/   the event's packages it holds, each with config.json
//   networks/<uuid>/mypermissions.json         the network's permissions
//   networks/<uuid>/network.json               the networking server's data (NetworkingRoutes)
//   files/...                                  plain files, served at the same path
//   campaigns/<token>.json                     the beacon campaigns of a token (HTTPS names of the beacon SDK)
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentServer {

    private final File data;
    private final NetworkingRoutes networking;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final List<ServerSocket> fronts = new ArrayList<ServerSocket>();
    /** The capture events posted to the campaign server, in the order received. */
    public final List<JSONObject> captures = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Runs while a capture is received, before it is answered: what the app does meanwhile. */
    public volatile Runnable duringCapture;
    /** Runs while a package is sent, after its first half: what the app shows meanwhile. */
    public volatile Runnable duringPackage;

    public ContentServer(File data) {
        this.data = data;
        this.networking = new NetworkingRoutes(data);
    }

    /**
     * Serves on the loopback port; may be called for several ports (content and networking host).
     * A front on the port hands each request to the HTTP server with its path's leading slashes
     * joined ("//v1/..." when a host ending in "/" is joined with "/v1/...": the JDK server refuses
     * such paths), one request a connection.
     */
    public ContentServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        fronts.add(front);
        new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> forward(client, server.getAddress())).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
        return this;
    }

    private static void forward(Socket client, InetSocketAddress backend) {
        try (Socket c = client; Socket b = new Socket(backend.getAddress(), backend.getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int ch = in.read();
                if (ch < 0) {
                    return;
                }
                head.append((char) ch);
            }
            String request = head.toString().replaceFirst("^(\\S+ )/+", "$1/").replaceAll("(?im)^connection:.*\r\n", "")
                    .replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
            b.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            new Thread(() -> {
                try {
                    in.transferTo(b.getOutputStream());
                } catch (IOException e) {
                    // the answer has ended the exchange
                }
            }).start();
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Serves the beacon SDK's campaign names over HTTPS on the loopback port (443 for their URLs), with
     * the certificate the build made in tls/server.p12.
     */
    public ContentServer startHttps(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(data, "tls/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::campaigns);
        server.start();
        servers.add(server);
        return this;
    }

    /**
     * GET /v2/configs/<token>: the token's campaigns with the beacon regions of all their triggers.
     * POST /v1/capture (gzip JSON of the token t and the events p[]): keeps the events; 400 when malformed.
     */
    private void campaigns(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File campaigns = new File(data, "campaigns/" + path.substring(path.lastIndexOf('/') + 1) + ".json");
            if (path.equals("/v1/capture") && "POST".equals(exchange.getRequestMethod())) {
                InputStream body = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(body);
                }
                JSONObject capture = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray events = capture.getJSONArray("p");
                if (!new File(data, "campaigns/" + capture.getString("t") + ".json").isFile()) {
                    send(exchange, 400, null, null);
                    return;
                }
                for (int i = 0; i < events.length(); i++) {
                    captures.add(events.getJSONObject(i));
                }
                if (duringCapture != null) {
                    duringCapture.run();
                }
                send(exchange, 200, null, null);
            } else if (path.startsWith("/v2/configs/") && campaigns.isFile()) {
                JSONObject answer = new JSONObject(new String(Files.readAllBytes(campaigns.toPath()), StandardCharsets.UTF_8));
                JSONObject regions = new JSONObject();
                JSONArray services = answer.getJSONArray("services");
                for (int i = 0; i < services.length(); i++) {
                    JSONArray triggers = services.getJSONObject(i).getJSONArray("triggers");
                    for (int j = 0; j < triggers.length(); j++) {
                        JSONObject ids = triggers.getJSONObject(j).getJSONObject("beacon_regions").getJSONObject("ids");
                        for (Iterator<String> uuids = ids.keys(); uuids.hasNext(); ) {
                            String uuid = uuids.next();
                            JSONObject majors = regions.has(uuid) ? regions.getJSONObject(uuid) : new JSONObject();
                            for (Iterator<String> keys = ids.getJSONObject(uuid).keys(); keys.hasNext(); ) {
                                String major = keys.next();
                                JSONArray minors = ids.getJSONObject(uuid).getJSONArray(major);
                                for (int k = 0; k < minors.length(); k++) {
                                    majors.put(major, (majors.has(major) ? majors.getJSONArray(major) : new JSONArray()).put(minors.get(k)));
                                }
                            }
                            regions.put(uuid, majors);
                        }
                    }
                }
                send(exchange, 200, "application/json", answer.put("beacon_regions", regions).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, null, null);
            }
        } catch (org.json.JSONException e) {
            send(exchange, 400, null, null);
        } finally {
            exchange.close();
        }
    }

    public void stop() {
        for (ServerSocket front : fronts) {
            try {
                front.close();
            } catch (IOException e) {
                // already closed
            }
        }
        fronts.clear();
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** The networking server's state for the network (its registered devices and my plans). */
    public NetworkingRoutes.Network network(String uuid) throws Exception {
        return networking.network(uuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String[] p = path.substring(1).split("/");
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.matches("/v1/apps/[^/]+/files/android_app_config")) {
                File config = new File(data, "apps/" + p[2] + "/android_app_config/config.json");
                if (!config.isFile()) {
                    send(exchange, 404, null, null);
                } else {
                    JSONObject answer = new JSONObject().put("version", version(config.getParentFile()))
                            .put("url", base + "/packages/apps/" + p[2] + "/android_app_config.tar?version=" + version(config.getParentFile()));
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.matches("/v1/events/[^/]+/files/android_event_bundle")) {
                File event = eventDirectory(p[2]);
                if (event == null) {
                    send(exchange, 404, null, null);
                } else {
                    JSONObject answer = new JSONObject().put("url", base + "/packages/events/" + p[2] + "/" + event.getName() + ".tar");
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.matches("/v1/events/[^/]+/files/check_status") && "POST".equals(exchange.getRequestMethod())) {
                checkStatus(exchange, p[2], base);
            } else if (path.matches("/v1/networks/[^/]+/mypermissions")) {
                permissions(exchange, permissions(data, p[2]));
            } else if (path.matches("/v1/networks/[^/]+/.+") && networking.handle(exchange, path.substring(p[0].length() + p[1].length() + p[2].length() + 4), p[2], base)) {
                return;
            } else if (path.startsWith("/oauth/") || exchange.getRequestURI().getRawQuery() != null && path.equals("/")) {
                if (!networking.oauth(exchange, path)) {
                    send(exchange, 404, null, null);
                }
            } else if (path.startsWith("/packages/") && path.endsWith(".tar")
                    && new File(data, path.substring("/packages/".length(), path.length() - 4)).isDirectory()) {
                send(exchange, 200, "application/x-tar", tar(new File(data, path.substring("/packages/".length(), path.length() - 4))), duringPackage);
            } else if (new File(data, "files" + path).isFile()) {
                File file = new File(data, "files" + path);
                String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    /** Answers the packages it holds for the event whose version is newer than the posted one. */
    private void checkStatus(HttpExchange exchange, String eventKey, String base) throws Exception {
        JSONArray posted = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("event_file_info");
        Map<String, Integer> versions = new HashMap<String, Integer>();
        for (int i = 0; i < posted.length(); i++) {
            versions.put(posted.getJSONObject(i).getString("key"), Integer.parseInt(posted.getJSONObject(i).getString("version")));
        }
        JSONArray answer = new JSONArray();
        File event = eventDirectory(eventKey);
        File[] packages = event != null ? event.listFiles(File::isDirectory) : new File[0];
        Arrays.sort(packages);
        for (File pkg : packages) {
            int version = version(pkg);
            Integer current = versions.get(pkg.getName());
            if (version > (current != null ? current : 0)) {
                answer.put(new JSONObject().put("key", pkg.getName()).put("version", version)
                        .put("url", base + "/packages/events/" + eventKey + "/" + event.getName() + "/" + pkg.getName() + ".tar"));
            }
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 401 without a session token; 304 when If-None-Match names the file's current ETag. */
    private void permissions(HttpExchange exchange, byte[] body) throws Exception {
        String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        if (token == null || token.trim().isEmpty()) {
            send(exchange, 401, null, null);
        } else if (body == null) {
            send(exchange, 404, null, null);
        } else {
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                etag.append(String.format("%02x", b));
            }
            etag.append('"');
            exchange.getResponseHeaders().set("ETag", etag.toString());
            if (etag.toString().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, null, null);
            } else {
                send(exchange, 200, "application/json", body);
            }
        }
    }

    /** The network's permissions, the same for each attendee (also in the networking logins' answers); null when it has none. */
    static byte[] permissions(File data, String network) throws IOException {
        File file = new File(data, "networks/" + network + "/mypermissions.json");
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The event's only directory under events/<key>/, named by its identifier; null when it holds none. */
    private File eventDirectory(String eventKey) {
        File[] events = new File(data, "events/" + eventKey).listFiles(File::isDirectory);
        return events != null && events.length > 0 ? events[0] : null;
    }

    private static int version(File packageDirectory) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(packageDirectory, "config.json").toPath()),
                StandardCharsets.UTF_8)).getInt("version");
    }

    /** A tar holding the directory as its one top directory, as the app's PackageManager extracts it. */
    private static byte[] tar(File directory) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            add(tar, directory, directory.getName());
        }
        return bytes.toByteArray();
    }

    private static void add(TarArchiveOutputStream tar, File file, String name) throws IOException {
        tar.putArchiveEntry(new TarArchiveEntry(file, name));
        if (file.isFile()) {
            Files.copy(file.toPath(), tar);
        }
        tar.closeArchiveEntry();
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                add(tar, child, name + "/" + child.getName());
            }
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        send(exchange, status, type, body, null);
    }

    /** Sends the body in two halves, running midway (when given) after the first has gone out. */
    static void send(HttpExchange exchange, int status, String type, byte[] body, Runnable midway) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body, 0, body.length / 2);
                output.flush();
                if (midway != null) {
                    midway.run();
                }
                output.write(body, body.length / 2, body.length - body.length / 2);
            }
        }
    }
}
