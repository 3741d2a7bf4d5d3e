/* Stands in for the aviation weather data server: lists the reporting stations within a radius
   and answers each station's latest METAR, from stubs/data/metar_stations.csv. */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MetarServer extends StubServer {
    private static final double KM_PER_MILE = 1.609344;
    private final List<String[]> stations;

    public MetarServer() throws IOException {
        stations = rows("metar_stations.csv");
    }

    /**
     * The app's settings for this server.
     */
    public static String stationsUrl(String base) {
        return base + "/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&radialDistance=%d;%s,%s";
    }

    public static String metarsUrl(String base) {
        return base + "/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%s&hoursBeforeNow=%d&MostRecent=true";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange, "&");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><data>");
        String[] header = stations.get(0);
        // Any dataSource other than stations is answered as a METAR request, and requestType and
        // format are never read.
        if ("stations".equals(query.get("dataSource"))) {
            // radialDistance=MILES;LON,LAT
            String[] radial = query.get("radialDistance").split("[;,]");
            double miles = Double.parseDouble(radial[0]);
            double lon = Double.parseDouble(radial[1]);
            double lat = Double.parseDouble(radial[2]);
            for (String[] station : stations.subList(1, stations.size())) {
                if (km(lat, lon, Double.parseDouble(station[1]), Double.parseDouble(station[2])) <= miles * KM_PER_MILE) {
                    xml.append("<Station><station_id>").append(station[0]).append("</station_id><latitude>").append(station[1])
                            .append("</latitude><longitude>").append(station[2]).append("</longitude></Station>");
                }
            }
        } else {
            for (String[] station : stations.subList(1, stations.size())) {
                if (station[0].equals(query.get("stationString"))) {
                    // Stamps every METAR with the current time, so hoursBeforeNow filters nothing
                    // out, unlike the real server, which gives each report's own observation time.
                    xml.append("<METAR><observation_time>").append(Instant.now()).append("</observation_time>");
                    for (int i = 0; i < header.length; i++) {
                        xml.append(String.format(Locale.US, "<%s>%s</%s>", header[i], station[i], header[i]));
                    }
                    xml.append("</METAR>");
                }
            }
        }
        reply(exchange, 200, "text/xml", xml.append("</data></response>").toString());
    }
}
