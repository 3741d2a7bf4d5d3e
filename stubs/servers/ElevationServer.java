/* Stands in for the elevation web service: answers the elevation of the nearest point in
   stubs/data/elevation_points.csv for the asked position, in the service's JSON. */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

public class ElevationServer extends StubServer {
    private final List<String[]> points;

    public ElevationServer() throws IOException {
        points = rows("elevation_points.csv");
    }

    public static String elevationUrl(String base) {
        return base + "/maps/api/elevation/json?locations=%f,%f&sensor=true";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        // Only one position is read; the real service also takes several, split by '|'.
        String[] location = query(exchange, "&").get("locations").split(",");
        double lat = Double.parseDouble(location[0]);
        double lon = Double.parseDouble(location[1]);
        String[] point = nearest(points, 0, 1, lat, lon);
        reply(exchange, 200, "application/json", "{\"results\":[{\"elevation\":" + point[2] + ",\"location\":{\"lat\":" + lat
                + ",\"lng\":" + lon + "},\"resolution\":" + point[3] + "}],\"status\":\"OK\"}");
    }
}
