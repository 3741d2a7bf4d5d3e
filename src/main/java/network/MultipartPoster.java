/*
 * Builds a multipart/form-data body in memory, with one text part per map entry, and writes it as
 * UTF-8 over an HttpURLConnection. It returns the response stream, which the caller must read and
 * close. Any IOException, including a failed connect or write, is logged and turned into null.
 */
package network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts fields as multipart/form-data and hands back the server's answer.
 */
public class MultipartPoster {
    /**
     * Each part opens with two dashes plus this boundary, and the body closes with the boundary
     * followed by two more dashes.
     */
    private static final String BOUNDARY = "----RecomReportBoundary";

    /**
     * Null when the server cannot be reached; the tag names the caller in the log.
     */
    public static InputStream post(String url, String tag, Map<String, String> fields) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may take up to 15 seconds before an IOException ends the
            // call.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // For a field lang=en, the part is the boundary line, then Content-Disposition
                // with name "lang", the text/plain type, a blank line, then en, with every line
                // ending in CRLF.
                body.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n")
                        .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(field.getValue()).append("\r\n");
            }
            body.append("--").append(BOUNDARY).append("--\r\n");
            // Closing the output stream finishes the body before the response is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // HttpURLConnection throws here for an HTTP error status of 400 or higher, so those
            // answers also end as null.
            return connection.getInputStream();
        } catch (IOException e) {
            Log.w(tag, url + ": " + e);
            return null;
        }
    }
}
