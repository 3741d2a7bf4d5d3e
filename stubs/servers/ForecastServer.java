/* Stands in for the location forecast service: answers the forecast document of the nearest point
   in stubs/data/forecast_points.csv, with the weather of the first hour. */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

public class ForecastServer extends StubServer {
    private final List<String[]> points;

    public ForecastServer() throws IOException {
        points = rows("forecast_points.csv");
    }

    public static String forecastUrl(String base) {
        return base + "/weatherapi/locationforecast/1.9/?lat=%s;lon=%s";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange, "&;");
        String[] point = nearest(points, 0, 1, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        String location = "<location altitude=\"" + query.getOrDefault("msl", "0") + "\" latitude=\"" + query.get("lat")
                + "\" longitude=\"" + query.get("lon") + "\">";
        // Gives only two time steps, the later with pressure alone, from the nearest row however
        // far away, unlike the real service, which forecasts many hours for the exact position.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weatherdata created=\"" + Instant.now() + "\"><product class=\"pointData\">"
                + "<time datatype=\"forecast\" from=\"" + hour + "\" to=\"" + hour + "\">" + location
                + "<temperature id=\"TTT\" unit=\"celsius\" value=\"" + point[2] + "\"/>"
                + "<windSpeed id=\"ff\" mps=\"" + point[3] + "\"/>"
                + "<humidity value=\"" + point[4] + "\" unit=\"percent\"/>"
                + "<pressure id=\"pr\" unit=\"hPa\" value=\"" + point[5] + "\"/>"
                + "</location></time><time datatype=\"forecast\" from=\"" + hour.plus(1, ChronoUnit.HOURS) + "\" to=\""
                + hour.plus(1, ChronoUnit.HOURS) + "\">" + location + "<pressure id=\"pr\" unit=\"hPa\" value=\"" + point[5]
                + "\"/></location></time></product></weatherdata>";
        reply(exchange, 200, "text/xml", xml);
    }
}
