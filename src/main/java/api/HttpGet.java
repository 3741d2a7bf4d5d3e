/*
 * Performs one blocking GET with the given User-Agent and returns the body decoded as UTF-8. Any
 * status other than 200 is thrown as an IOException carrying the URL and the code.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a web service's answer as text.
 */
public class HttpGet {
    public static String read(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A 15-second limit on connecting and on each read, so a stalled server throws instead of
        // blocking the thread indefinitely.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until the stream reports its end with -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // The connection is released in every case, including non-200 answers and read errors.
            connection.disconnect();
        }
    }
}
