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
    private final String nombre;
    protected CookieManager cookies;

    public HttpElevationSource(String nombre) {
        this.nombre = nombre;
    }

    private static String readStream(InputStream flujo) throws IOException {
        // Lines are joined with no separator, so line breaks in the response are dropped.
        StringBuilder respuesta = new StringBuilder();
        try (BufferedReader readStream = new BufferedReader(new InputStreamReader(flujo))) {
            String linea;
            while((linea = readStream.readLine()) != null) {
                respuesta.append(linea);
            }
        }

        return respuesta.toString();
    }

    /* unicos metodos que la subclase debera sobreescribir para dar una implementacion
    acorde a la fuente de elevacion. Generalmente TemplateElevationSource
     */
    abstract String buildUrl(double latitude, double longitude);

    // Tambien es usado para sobreescribir el jsonParser
    abstract AltitudeResult parseResponse(String respuesta) ;


    @Override
    public AltitudeResult fetchElevation(double latitud, double longitud) {
        try {
            String urlStr = this.buildUrl(latitud, longitud);

            // Starts with zero redirects followed and allows at most 20.
            return this.fetchUrl(new URL(urlStr), 0, 20);
        } catch (SocketTimeoutException timeout) {
            // A timeout is reported as status 14. Any other error becomes status -1 with the
            // exception message, which may be null.
            return new AltitudeResult(14, "TimeoutError");
        } catch (Exception error) {
            return new AltitudeResult(-1, error.getMessage());
        }
    }


    public AltitudeResult fetchUrl(URL url, int redirectCount, int maxRedirects) throws IOException {
        String message = null;
        HttpURLConnection conexion = this.openConnection(url);
        // The first call on each instance installs its CookieManager as the process-wide default
        // handler.
        if(this.cookies == null) {
            this.cookies = new CookieManager();
            CookieHandler.setDefault(this.cookies);
        }

        int responseCode = conexion.getResponseCode();
        AltitudeResult result;
        // Only 200 is parsed. Other 2xx and 1xx codes fall through to a generic "HTTPStatus_"
        // message.
        if(responseCode == 200) {
            String jsonText = readStream(conexion.getInputStream());
            result = this.parseResponse(jsonText.toString());
        } else if(responseCode >= 500 && responseCode < 600) {
            result =  new AltitudeResult(responseCode, "HTTPStatus_ServerError");
        } else if(responseCode >= 400 && responseCode < 500) {
            result = new AltitudeResult(responseCode, "HTTPStatus_ClientError");
        }else {
            if(responseCode >= 300 && responseCode < 400) {
                // After maxRedirects hops, the 3xx code is returned with a message instead of
                // following it.
                if(redirectCount >= maxRedirects) {
                    message = "HTTPStatus_TooManyRedirections: " + redirectCount + " redirections performed";
                } else {
                    conexion.disconnect();
                    if(conexion.getHeaderFields().containsKey("Location")) {
                        String location = conexion.getHeaderField("Location");
                        url = new URL(location);
                        // Recursion depth is bounded by maxRedirects.
                        return this.fetchUrl(url, redirectCount + 1, maxRedirects);
                    }

                    message = "HTTPStatus_RedirectionWithoutDestination";
                }
            } else {
                message = "HTTPStatus_" + responseCode;
            }
            result = new AltitudeResult(responseCode, message);
        }
        conexion.disconnect();
        return result;
    }


    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Read timeout 30000 ms; connect timeout 450000 ms.
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(450000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    @Override
    public String getName() {
        return this.nombre;
    }
}
