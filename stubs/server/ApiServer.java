// Stand-in for the app's remote API, run on this machine: `java stubs/server/ApiServer.java [port]`.
// GET /<app id>?pkg=<package> answers the configuration in stubs/<app id>.json when stubs/apps.properties
// registers that app id for that package, else 404; "{base}" in it becomes this server's address.
// GET /images/<name> serves the placeholder images in stubs/images.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ApiServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        Path image = Path.of("stubs", path).normalize();
        if (path.startsWith("images/") && image.startsWith("stubs/images") && Files.isRegularFile(image)) {
            send(exchange, 200, "image/png", Files.readAllBytes(image));
            return;
        }
        Properties apps = new Properties();
        try (FileReader reader = new FileReader("stubs/apps.properties")) {
            apps.load(reader);
        }
        String pkg = apps.getProperty(path);
        if (pkg == null || query == null || !query.equals("pkg=" + pkg)) {
            send(exchange, 404, "text/plain", "Unknown app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = Files.readString(Path.of("stubs", path + ".json")).replace("{base}", base);
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub API server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
