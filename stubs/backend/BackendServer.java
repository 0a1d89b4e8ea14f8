/*
 * Runs one HTTP server on a free loopback port, kept in a static field so that start first stops
 * any earlier instance and backend gives null once stopped. Each request reaches handle on a
 * cached thread pool: paths under /files/ store the body on PUT or POST and otherwise return the
 * stored bytes or 404. Other paths match by suffix or exact path and go to Backend as parsed JSON
 * or a Soap value, and Shipment and Notification calls first need an X-Device-Token that Backend
 * knows, else 401. Any exception, such as a body that is not a JSON object or a non-numeric driver
 * id, becomes a 500 with the exception text, and every exchange is closed.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the carrier's backend servers on loopback, over plain HTTP: the HOS web service
 * (SOAP, any path ending in ".asmx"), the server configuration, the password change, the Canadian
 * print/display logs, the REST API (device token, shipments, portal notifications) and the file
 * links it hands out. The app is pointed at it by the stored setting URL_SERVER (see
 * webServices.URLConnections).
 */
public final class BackendServer {

    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService threads;
    private final Backend backend;
    private final String baseUrl;

    private BackendServer(Path seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        backend = new Backend(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), baseUrl);
        threads = Executors.newCachedThreadPool();
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts it on a free port with stubs/backend/seed.json; returns its base URL. */
    public static String start() throws IOException {
        return start(Paths.get("stubs", "backend", "seed.json"));
    }

    public static synchronized String start(Path seed) throws IOException {
        stop();
        running = new BackendServer(seed);
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.threads.shutdownNow();
            running = null;
        }
    }

    /** The data of the running stand-in, for tests to look at what it holds and was sent. */
    public static synchronized Backend backend() {
        return running != null ? running.backend : null;
    }

    /** Starts it and prints its base URL; an optional argument names another seed file. */
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println("Backend stand-in listening on " + url);
        System.out.println("Point the app at it with the stored setting URL_SERVER=" + url);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/")) {
                String key = path.substring("/files/".length());
                if (method.equals("PUT") || method.equals("POST")) {
                    backend.putFile(key, read(exchange));
                    send(exchange, 200, "text/plain", "");
                    return;
                }
                byte[] file = backend.file(key);
                if (file == null) {
                    send(exchange, 404, "text/plain", "No such file");
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            String body = new String(read(exchange), StandardCharsets.UTF_8);
            if (path.endsWith(".asmx")) {
                String answer = backend.soap(new Soap(exchange.getRequestHeaders().getFirst("SOAPAction"), body));
                if (answer == null) {
                    send(exchange, 500, "text/plain", "Unknown operation");
                } else {
                    send(exchange, 200, "text/xml; charset=utf-8", answer);
                }
                return;
            }
            if (path.endsWith("/ELDServerConfiguration/GetELDServerConfiguration2")) {
                sendJson(exchange, backend.serverConfig(json(body)));
            } else if (path.equals("/HOSDriver/ChangePassword")) {
                sendJson(exchange, backend.changePassword(json(body)));
            } else if (path.endsWith("/GenerateCanadaPrintDisplayLogs")) {
                sendJson(exchange, backend.canadaPrintDisplayLogs(json(body)));
            } else if (path.equals("/Device/GetDeviceToken")) {
                String token = backend.deviceToken(json(body));
                if (token == null) {
                    send(exchange, 404, "application/json", "{\"message\":\"Unknown driver\"}");
                } else {
                    sendJson(exchange, token);
                }
            } else if (path.startsWith("/Shipment/") || path.startsWith("/Notification/")) {
                if (!backend.knownToken(exchange.getRequestHeaders().getFirst("X-Device-Token"))) {
                    send(exchange, 401, "application/json", "{\"message\":\"Unknown device token\"}");
                } else if (path.equals("/Shipment/GetShipmentTracking")) {
                    sendJson(exchange, backend.shipmentTracking());
                } else if (path.startsWith("/Shipment/GetShipmentsByDriver/")) {
                    sendJson(exchange, backend.shipmentsByDriver(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
                } else if (path.equals("/Shipment/UpdateShipmentStatus")) {
                    sendJson(exchange, backend.shipmentStatus(json(body)));
                } else if (path.equals("/Notification/PostNotificationToPortal")) {
                    sendJson(exchange, backend.notification(json(body)));
                } else {
                    send(exchange, 404, "text/plain", "Not found");
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
