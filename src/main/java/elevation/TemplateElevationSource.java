package elevation;

import java.util.Locale;

import org.json.JSONException;

import app.weather.JsonResultParser;
import location.AltitudeResult;

/**
 * HTTP source that builds the URL from a template and reads the JSON
 * answer by the given paths.
 */
public abstract class TemplateElevationSource extends HttpElevationSource{

    private final String urlTemplate;
    protected JsonResultParser jsonParser = new JsonResultParser();

    String elevationPath;
    String latitudePath;
    String resolutionPath;
    String errorPath;

    // sourceName is the name of the source, used to refer to it in the logs
    public TemplateElevationSource(String sourceName, String urlTemplate, String elevationPath, String resolutionPath, String latitudePath, String errorPath) {
        super(sourceName);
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
    protected AltitudeResult parseResponse(String response) {
        try {
            // Paths go in the order elevation, resolution, latitude, error. The constructor takes
            // resolutionPath before latitudePath, so keep the argument order straight.
            return jsonParser.parse(response, this.elevationPath, this.resolutionPath, this.latitudePath, this.errorPath);
        } catch (JSONException exception) {
            exception.printStackTrace();
            // A parse failure returns null, which the registry logs as code 15.
            return null;
        }
    }

}
