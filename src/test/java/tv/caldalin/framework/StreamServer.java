/*
 * Serves in-memory files from a JDK HttpServer on a free loopback port and records the last
 * request for each method and path, so tests can check what the player sent. Tests register bodies
 * with serve, build addresses with url, and read requests afterwards; setting basicAuth makes
 * every path require that one credential.
 */
package tv.caldalin.framework;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Local HTTP server on 127.0.0.1 for the tests' streams, HEAD requests and licence requests. */
class StreamServer implements AutoCloseable {
    final HttpServer server;
    final Map<String, String[]> files = new ConcurrentHashMap<>(); // path -> {content type, body}
    final Map<String, String> requests = new ConcurrentHashMap<>(); // "METHOD path" -> "headers query"
    String basicAuth; // "user:password" guarding every path

    StreamServer() throws IOException {
        // Port 0 lets the system choose a free port, and url reads the bound port back, so
        // addresses only exist once the constructor has run.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A repeat of the same method and path overwrites the entry. The value is the headers'
            // entrySet text plus the query, which becomes the text null when the URI has none.
            requests.put(exchange.getRequestMethod() + " " + path,
                    exchange.getRequestHeaders().entrySet() + " " + exchange.getRequestURI().getQuery());
            String[] file = files.get(path);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            int status = file == null ? 404 : 200;
            // The credential check comes after the 404 choice, so a wrong or missing Authorization
            // header gives 401 even for a path that isn't served. The header must equal "Basic "
            // plus the Base64 of basicAuth exactly.
            if (basicAuth != null && !("Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes())).equals(auth)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"qtv\"");
                status = 401;
            }
            byte[] body = status == 200 ? file[1].getBytes(StandardCharsets.UTF_8) : new byte[0];
            if (status == 200) exchange.getResponseHeaders().add("Content-Type", file[0]);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A length of -1 tells HttpServer that no body follows, so HEAD answers keep the
            // status and Content-Type but send no bytes.
            exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();
    }

    String serve(String path, String contentType, String body) {
        files.put(path, new String[] {contentType, body});
        return url(path);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
