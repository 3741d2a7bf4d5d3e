/*
 * Fetches an elevation over HTTP GET: fetchElevation asks the subclass for a URL through buildUrl,
 * and fetchUrl follows up to 20 redirects. A 200 body is handed to parseResponse. Every other
 * outcome becomes an AltitudeResult with a nonzero status, which CachedElevationSource then
 * declines to cache. The cookie manager is created on the first fetch and shared by all later
 * requests.
 */
package elevation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import location.AltitudeResult;

public abstract class HttpElevationSource extends CachedElevationSource {
    private final String name;
    protected CookieManager cookies;

    public HttpElevationSource(String name) {
        this.name = name;
    }

    /**
     * Joins lines without separators, so line breaks in the body are dropped; the reader closes
     * the stream when done.
     */
    private static String readStream(InputStream stream) throws IOException {
        StringBuilder response = new StringBuilder();
        try (BufferedReader readStream = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while((line = readStream.readLine()) != null) {
                response.append(line);
            }
        }

        return response.toString();
    }

    /* the only methods that the subclass overrides with an implementation
    that suits the elevation source. Usually TemplateElevationSource
     */
    abstract String buildUrl(double latitude, double longitude);

    // Also used to override the jsonParser
    abstract AltitudeResult parseResponse(String response) ;


    @Override
    public AltitudeResult fetchElevation(double latitude, double longitude) {
        try {
            String urlStr = this.buildUrl(latitude, longitude);

            return this.fetchUrl(new URL(urlStr), 0, 20);
        } catch (SocketTimeoutException timeout) {
            return new AltitudeResult(14, "TimeoutError");
        } catch (Exception error) {
            return new AltitudeResult(-1, error.getMessage());
        }
    }


    public AltitudeResult fetchUrl(URL url, int redirectCount, int maxRedirects) throws IOException {
        String message = null;
        HttpURLConnection connection = this.openConnection(url);
        // Installed as the process-wide default CookieHandler, so it applies to every
        // URLConnection opened afterwards, including those of other sources.
        if(this.cookies == null) {
            this.cookies = new CookieManager();
            CookieHandler.setDefault(this.cookies);
        }

        int responseCode = connection.getResponseCode();
        AltitudeResult result;
        // Only a 200 response can produce a success. 4xx and 5xx keep the HTTP code as the status,
        // so 503 becomes status 503.
        if(responseCode == 200) {
            String jsonText = readStream(connection.getInputStream());
            result = this.parseResponse(jsonText.toString());
        } else if(responseCode >= 500 && responseCode < 600) {
            result =  new AltitudeResult(responseCode, "HTTPStatus_ServerError");
        } else if(responseCode >= 400 && responseCode < 500) {
            result = new AltitudeResult(responseCode, "HTTPStatus_ClientError");
        }else {
            if(responseCode >= 300 && responseCode < 400) {
                // With maxRedirects 20, a redirect received after 20 redirects have already been
                // followed stops the chain with a TooManyRedirections message.
                if(redirectCount >= maxRedirects) {
                    message = "HTTPStatus_TooManyRedirections: " + redirectCount + " redirections performed";
                } else {
                    connection.disconnect();
                    if(connection.getHeaderFields().containsKey("Location")) {
                        String location = connection.getHeaderField("Location");
                        url = new URL(location);
                        return this.fetchUrl(url, redirectCount + 1, maxRedirects);
                    }

                    message = "HTTPStatus_RedirectionWithoutDestination";
                }
            } else {
                // Other codes, such as 204, are reported as HTTPStatus_204.
                message = "HTTPStatus_" + responseCode;
            }
            result = new AltitudeResult(responseCode, message);
        }
        connection.disconnect();
        return result;
    }


    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Timeouts are in milliseconds: 30 s for reads and 450 s for connecting.
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(450000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
