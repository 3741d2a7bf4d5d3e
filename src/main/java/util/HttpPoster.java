/*
 * Sends keys and values as a URL-encoded form POST and parses the reply body as one JSON object.
 * Any failure along the way is logged as a warning and yields null, so callers see a single
 * outcome for every kind of error.
 */
package util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts a form and reads the JSON object that the server answers.
 */
public class HttpPoster {

    /**
     * Null when the server cannot be reached or does not answer with a JSON object.
     */
    public JSONObject postForJson(String url, String[] keys, String[] values) {
        // Keys and values are paired by index. A values array shorter than keys throws, and the
        // catch then returns null. An empty keys array sends an empty body.
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) {
                    form.append('&');
                }
                // Both sides are encoded as UTF-8. A key "a b" with value "x&y" becomes a+b=x%26y.
                form.append(URLEncoder.encode(keys[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading may each take up to 15 seconds, so a call can block for about
            // 30 seconds and must not run on the main thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Enabling output makes the request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // For an error status, HttpURLConnection throws here instead of giving a body, so
            // non-success replies end in the catch.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // A body that is not a JSON object, such as an array or HTML, throws a
                // JSONException, and the method returns null.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("HttpPoster", url + ": " + e);
            return null;
        }
    }
}
