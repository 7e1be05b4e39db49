/*
 * Stand-in for the app's back end, which is not to be had: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that answers the app's calls from the request's own values. Each area of the app has one
 * handler class, listed in HANDLERS. Run by the start command and by the tests that need it.
 */
package localserver;

import com.calvevel.services.utils.Custom;
import com.calvevel.services.utils.Platform;
import com.calvevel.services.utils.Prod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class LocalServer {

    /** One area's part of the server: the path prefixes it answers, and the answer. */
    public interface Handler {
        List<String> paths();

        void handle(HttpExchange exchange) throws IOException;
    }

    /** Every area's handler; an area adds its class here. */
    static final List<Handler> HANDLERS = Arrays.asList(
            new WebServicesHandler(),
            new AccountHandler(),
            new ProtoHandler(),
            new MyTripsHandler(),
            new MapHandler(),
            new GpsHandler(),
            new BeaconHandler()
    );

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at this port, or at a free one when port is 0. */
    public static LocalServer start(int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final LocalServer localServer = new LocalServer(server);
        for (Handler handler : HANDLERS) {
            for (String path : handler.paths()) {
                server.createContext(path, guarded(handler));
            }
        }
        server.setExecutor(localServer.executor);
        server.start();
        return localServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The current stack's platform pointed at this server: each URL of Prod keeps its path, on this server's address.
     * The app takes it through PlatformConfig.overridePlatform.
     */
    public Custom platform() {
        final String base = baseUrl();
        final Platform local = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[]{Platform.class},
                (proxy, method, args) -> {
                    final Object value = method.invoke(Prod.INSTANCE, args);
                    return value instanceof String ? ((String) value).replaceFirst("^https?://[^/]+", base) : value;
                });
        final Custom custom = new Custom(local);
        custom.setUrlAccount(AccountHandler.baseUrl());
        return custom;
    }

    private static HttpHandler guarded(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        };
    }

    /** The query parameters, decoded; a repeated name keeps its last value. */
    public static Map<String, String> query(HttpExchange exchange) {
        final Map<String, String> params = new LinkedHashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String name = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json", json);
    }

    /** A plain JPEG of one colour, drawn from the seed. */
    public static void sendPlainJpeg(HttpExchange exchange, int width, int height, String seed) throws IOException {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(seed.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        sendJpeg(exchange, image);
    }

    public static void sendJpeg(HttpExchange exchange, BufferedImage image) throws IOException {
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        try (OutputStream out = exchange.getResponseBody()) {
            jpeg.writeTo(out);
        }
    }

    /** Runs the server until the process ends: {@code LocalServer [port]}. */
    public static void main(String[] args) throws IOException {
        final LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local server at " + server.baseUrl());
    }
}
