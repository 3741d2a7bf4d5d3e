/* Stands in for the reverse geocoding web service: answers the place of the nearest point in
   stubs/data/geocode_places.csv for the asked position, in the service's JSON. */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

public class GeocodeServer extends StubServer {
    private final List<String[]> places;

    public GeocodeServer() throws IOException {
        places = rows("geocode_places.csv");
    }

    public static String geocodeUrl(String base) {
        return base + "/maps/api/geocode/json?";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String[] position = query(exchange, "&").get("latlng").split(",");
        String[] place = nearest(places, 0, 1, Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        // Only locality and country are given; Google's results also carry formatted_address and
        // geometry.
        reply(exchange, 200, "application/json", "{\"results\":[{\"address_components\":["
                + "{\"long_name\":\"" + place[2] + "\",\"short_name\":\"" + place[2] + "\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"" + place[3] + "\",\"short_name\":\"" + place[4] + "\",\"types\":[\"country\",\"political\"]}]}],"
                + "\"status\":\"OK\"}");
    }
}
