package elevation;

import java.util.Locale;

import org.json.JSONException;

import app.weather.JsonResultParser2;
import location.AltitudeResult;

/**
 * Fuente HTTP que construye la URL a partir de una plantilla e interpreta la
 * respuesta JSON con las rutas indicadas.
 */
public abstract class TemplateElevationSource extends HttpElevationSource{

    private final String urlTemplate;
    protected JsonResultParser2 jsonParser = new JsonResultParser2();

    String elevationPath;
    String latitudePath;
    String resolutionPath;
    String errorPath;

    // nombreSource es el nombre de la fuente, usado como referencia en los logs
    public TemplateElevationSource(String nombreSource, String urlTemplate, String elevationPath, String resolutionPath, String latitudePath, String errorPath) {
        super(nombreSource);
        this.urlTemplate = urlTemplate;
        this.elevationPath = elevationPath;
        this.resolutionPath = resolutionPath;
        this.latitudePath = latitudePath;
        this.errorPath = errorPath;
    }

    @Override
    protected String buildUrl(double latitude, double longitude) {
        // Locale.US keeps a decimal point instead of a comma. The template receives latitude
        // first, then longitude.
        return String.format(Locale.US,urlTemplate,latitude,longitude);
    }

    @Override
    protected AltitudeResult parseResponse(String respuesta) {
        try {
            // Paths go in the order elevation, resolution, latitude, error. The constructor takes
            // resolutionPath before latitudePath, so keep the argument order straight.
            return jsonParser.parse(respuesta, this.elevationPath, this.resolutionPath, this.latitudePath, this.errorPath);
        } catch (JSONException excepcion) {
            excepcion.printStackTrace();
            // A parse failure returns null, which the registry logs as code 15.
            return null;
        }
    }

}
