// Stand-in for the app's PHP backend, which can't be had here: loopback HTTP and HTTPS servers, reached
// through the JVM's proxy settings, that keep the site URL, latest version and user URLs and answer in
// json_encode's JSON. The JVM's key and trust store is made once by keytool: target/backend.p12.
// Run alone: java stubs/backend/Backend.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class Backend {
    private static final String PATH = "/livelik/backend/";
    private static final String KEYSTORE = "target/backend.p12";

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final Properties data = new Properties();
    private final List<String> userUrls = new ArrayList<>();

    /** Starts HTTP on port (0: a free one) with backend.properties' data, some values replaced (key, value, ...). */
    public Backend(int port, String... replaced) throws Exception {
        try (FileReader reader = new FileReader("stubs/backend/backend.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        for (int i = 0; i < replaced.length; i += 2) {
            data.setProperty(replaced[i], replaced[i + 1]);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.start();
        new File("target").mkdir();
        if (!new File(KEYSTORE).exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=backend-host.example", "-ext", "SAN=dns:backend-host.example", "-validity", "3650",
                    "-keystore", KEYSTORE, "-storepass", "backend").inheritIO().start().waitFor();
        }
        for (String store : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + store, KEYSTORE);
            System.setProperty("javax.net.ssl." + store + "Password", "backend");
        }
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        httpsServer.createContext("/", handler);
        httpsServer.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        connect(tunnel.accept());
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }).start();
    }

    /** Answers a proxy CONNECT with a tunnel to the HTTPS server. */
    private void connect(Socket client) throws IOException {
        BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream()));
        for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
        }
        Socket https = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
        client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
        copy(client, https);
        copy(https, client);
    }

    /** Copies from one socket to the other on a thread of its own, then closes both. */
    private static void copy(final Socket from, final Socket to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket in = from; Socket out = to) {
                    in.getInputStream().transferTo(out.getOutputStream());
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
    }

    /** Points the JVM's http proxy at the HTTP server and its https proxy at the tunnel. */
    public Backend useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return this;
    }

    public void stop() throws IOException {
        server.stop(0);
        httpsServer.stop(0);
        tunnel.close();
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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend(port);
        System.out.println("Backend stand-in: run the app with https.proxyHost=127.0.0.1, https.proxyPort="
                + backend.tunnel.getLocalPort() + " and javax.net.ssl.trustStore=" + KEYSTORE + " (password backend)");
    }
}
