/*
 * Stand-in for the app's backend server, which can't be had here. It answers MyApi's link call,
 * GET .../myApi/v1/link/{name}, with {"data":"address"} from links.txt beside it (one link code
 * and one address a line), and with {} for a code it lacks.
 * Start: java stubs/LinkServer.java [port] [links file]   (port 0 picks a free one)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LinkServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/links.txt";
        Map<String, String> links = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                links.put(parts[0], parts[1]);
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String name = URLDecoder.decode(path.substring(path.lastIndexOf("/link/") + 6), "UTF-8");
            String address = path.contains("/myApi/v1/link/") ? links.get(name) : null;
            byte[] body = (address == null ? "{}" : "{\"data\":\"" + address + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("LinkServer listening on port " + server.getAddress().getPort());
    }
}
