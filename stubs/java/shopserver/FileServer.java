// Stands in for the companies' web servers (shop pictures, the multi-shop list): serves the folder
// shop.web.root (default target/www) on 127.0.0.1:shop.web.port (default 8765) for any host name.
// With http.proxyHost/http.proxyPort pointing here, http://<host>/<path> is read from <root>/<host>/<path>.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileServer {

    private static HttpServer server;

    /** Starts the server once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        final Path root = Paths.get(System.getProperty("shop.web.root", "target/www")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("shop.web.port", 8765)), 0);
        server.createContext("/", ex -> serve(ex, root));
        server.start();
    }

    // a proxy request carries the absolute URI; a direct one names its host in the Host header
    private static void serve(HttpExchange ex, Path root) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Path file = root.resolve(host + uri.getPath()).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        ex.close();
    }
}
