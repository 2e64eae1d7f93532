// Stand-in for the app's PHP backend, which can't be had here: a loopback HTTP server, reached through
// the JVM's proxy settings, that keeps the site URL, latest version and user URLs and answers in
// json_encode's JSON. It drops a proxy CONNECT, so the app's HTTPS attempt fails and HTTP reaches it.
// Run alone: java stubs/backend/Backend.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Backend {
    private static final String PATH = "/livelik/backend/";

    private final HttpServer server;
    private final Properties data = new Properties();
    private final List<String> userUrls = new ArrayList<>();

    /** Starts on port (0: a free one) with backend.properties' data, some values replaced (key, value, ...). */
    public Backend(int port, String... replaced) throws IOException {
        try (FileReader reader = new FileReader("stubs/backend/backend.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        for (int i = 0; i < replaced.length; i += 2) {
            data.setProperty(replaced[i], replaced[i + 1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Points the JVM's http and https proxies at this server. */
    public Backend useAsProxy() {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(HttpExchange exchange) throws IOException {
        String url = formUrl(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (String.valueOf(exchange.getRequestURI().getPath())) {
            case PATH + "get_url.php":
                return "{\"success\":true,\"url\":" + json(data.getProperty("url")) + "}";
            case PATH + "admin/update_url.php":
                if (url.isEmpty()) {
                    return error("URL is required");
                }
                data.setProperty("url", url);
                return "{\"success\":true,\"url\":" + json(url) + "}";
            case PATH + "submit_user_url.php":
                if (url.isEmpty()) {
                    return error("URL is required");
                }
                String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                userUrls.add("{\"id\":" + (userUrls.size() + 1) + ",\"url\":" + json(url)
                        + ",\"created_at\":" + json(createdAt) + "}");
                return "{\"success\":true,\"message\":\"URL submitted successfully\",\"url\":" + json(url) + "}";
            case PATH + "get_user_urls.php":
                return "{\"success\":true,\"urls\":[" + String.join(",", userUrls) + "]}";
            case PATH + "check_version.php":
                return "{\"success\":true,\"version_code\":" + data.getProperty("version_code")
                        + ",\"version_name\":" + json(data.getProperty("version_name"))
                        + ",\"download_url\":" + json(data.getProperty("download_url"))
                        + ",\"release_notes\":" + json(data.getProperty("release_notes")) + "}";
            default:
                return error("Unknown endpoint");
        }
    }

    private static String formUrl(String form) {
        for (String field : form.split("&")) {
            if (field.startsWith("url=")) {
                return URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }

    private static String error(String message) {
        return "{\"success\":false,\"error\":" + json(message) + "}";
    }

    /** A string as json_encode writes it, '/' escaped. */
    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new Backend(port);
        System.out.println("Backend stand-in on 127.0.0.1:" + port
                + "; run the app with http(s).proxyHost=127.0.0.1 and http(s).proxyPort=" + port);
    }
}
