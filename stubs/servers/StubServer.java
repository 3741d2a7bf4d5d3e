/* A small web server on this machine that stands in for a network service the app calls and that
   can't be reached here. It answers from its own data file in stubs/data. Runs and tests start it
   and point the app's setting for that service at it. */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StubServer {
    private HttpServer server;

    /**
     * The rows of a CSV data file in stubs/data, header first.
     */
    protected static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "data", file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    /**
     * Great-circle distance in km.
     */
    protected static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The data row (after the header) nearest to the position, its latitude and longitude in the
     * given columns.
     */
    protected static String[] nearest(List<String[]> rows, int latColumn, int lonColumn, double lat, double lon) {
        String[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (String[] row : rows.subList(1, rows.size())) {
            double distance = km(lat, lon, Double.parseDouble(row[latColumn]), Double.parseDouble(row[lonColumn]));
            if (distance < bestKm) {
                bestKm = distance;
                best = row;
            }
        }
        return best;
    }

    /**
     * Query parameters, separated by any of the separator characters.
     */
    protected static Map<String, String> query(HttpExchange exchange, String separators) {
        Map<String, String> parameters = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("[" + separators + "]")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    protected static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    /**
     * Starts on a free port of 127.0.0.1; the answer is the address to put before the service's
     * paths.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
