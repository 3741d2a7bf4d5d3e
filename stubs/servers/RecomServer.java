/* Stands in for the recommendation and A4U configuration web services. get_concepts.php answers
   the concepts of an installed app from stubs/data/recom_user_concepts.csv, update_exa_db.php the
   developer's apps newer than last_id from stubs/data/recom_apps.csv, recom_report.php keeps each
   posted report, and the A4U configuration is the row of stubs/data/a4u_config.csv for the asked
   package and store. */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecomServer extends StubServer {
    private static final Pattern MULTIPART_FIELD = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

    private final List<String[]> apps;
    private final List<String[]> userConcepts;
    private final List<String[]> configs;
    private final List<String> reports = new ArrayList<>();

    public RecomServer() throws IOException {
        apps = rows("recom_apps.csv");
        userConcepts = rows("recom_user_concepts.csv");
        configs = rows("a4u_config.csv");
    }

    public static String conceptsUrl(String base) {
        return base + "/recom/get_concepts.php";
    }

    public static String updateUrl(String base) {
        return base + "/recom/update_exa_db.php";
    }

    public static String reportUrl(String base) {
        return base + "/mobile/recom_report.php";
    }

    public static String configUrl(String base) {
        return base + "/a4u/config.php";
    }

    /**
     * The "report" fields posted so far, oldest first.
     */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher field = MULTIPART_FIELD.matcher(body);
            while (field.find()) {
                fields.put(field.group(1), field.group(2));
            }
        } else {
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/a4u/config.php")) {
            Map<String, String> asked = query(exchange, "&");
            StringBuilder banners = new StringBuilder();
            String[] found = null;
            for (String[] row : configs.subList(1, configs.size())) {
                if (row[0].equals(asked.get("package")) && row[1].equals(asked.get("store"))) {
                    found = row;
                    banners.append(banners.length() > 0 ? "," : "").append("{\"network\":").append(quote(row[5]))
                            .append(",\"unitId\":").append(quote(row[6])).append('}');
                }
            }
            if (found == null) {
                reply(exchange, 404, "application/json", "{\"error\":\"unknown package\"}");
            } else {
                reply(exchange, 200, "application/json", "{\"Feat\":" + found[2] + ",\"UpdateDelay\":" + found[3]
                        + ",\"AutoRecomTimeout\":" + found[4] + ",\"banners\":[" + banners + "]}");
            }
            return;
        }
        Map<String, String> fields = form(exchange);
        StringBuilder con = new StringBuilder();
        if (path.endsWith("/get_concepts.php")) {
            String packageName = fields.get("Package");
            if (packageName == null || packageName.isEmpty()) {
                reply(exchange, 200, "application/json", "{\"no_req\":1}");
                return;
            }
            for (String[] row : userConcepts.subList(1, userConcepts.size())) {
                if (row[0].equals(packageName)) {
                    con.append(con.length() > 0 ? "," : "").append("{\"Phrase\":").append(quote(row[1]))
                            .append(",\"Relevance\":").append(quote(row[2])).append('}');
                }
            }
        } else if (path.endsWith("/update_exa_db.php")) {
            int lastId = Integer.parseInt(fields.getOrDefault("last_id", "0"));
            for (String[] row : apps.subList(1, apps.size())) {
                if (Integer.parseInt(row[0]) > lastId) {
                    con.append(con.length() > 0 ? "," : "").append("{\"AppId\":").append(quote(row[0]))
                            .append(",\"AppPackage\":").append(quote(row[1])).append(",\"Phrase\":").append(quote(row[2]))
                            .append(",\"Relevance\":").append(quote(row[3])).append('}');
                }
            }
        } else if (path.endsWith("/recom_report.php") && fields.containsKey("report")) {
            synchronized (this) {
                reports.add(fields.get("report"));
            }
            reply(exchange, 200, "application/json", "{\"status\":\"OK\"}");
            return;
        } else {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        reply(exchange, 200, "application/json", "{\"con\":[" + con + "]}");
    }
}
