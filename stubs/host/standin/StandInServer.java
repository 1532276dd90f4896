package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's servers (cloud share config, version control, APK download, event and
 * data collection), for runs and tests on this machine only: it listens on 127.0.0.1, serves the
 * files of one folder by path (a query string is ignored; "Range: bytes=N-" gives the rest), and prints and keeps every POST body.
 */
public class StandInServer {
    private final HttpServer server;
    private final File root;
    private final List<String> posts = new CopyOnWriteArrayList<>();

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address of a path on this server, such as url("/version.json"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Every POST body received so far, as "path body". */
    public List<String> posts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[stand-in server] POST " + path + " " + body);
            posts.add(path + " " + body);
            send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path);
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(exchange, 206, java.util.Arrays.copyOfRange(data, from, data.length));
            return;
        }
        send(exchange, 200, data);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
