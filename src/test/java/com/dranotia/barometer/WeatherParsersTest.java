/*
 * Tests three weather parsers on inline input. MetarParser joins a response that arrives in chunks
 * and cuts out each METAR element. PressureXmlHandler reads the forecast pressure while a SAX
 * reader drives it. JsonResultParser builds a place name from a geocoding result.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.weather.JsonResultParser;
import app.weather.MetarParser;
import app.weather.PressureXmlHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class WeatherParsersTest {
    @Test
    public void metarBlocksAreCutFromAChunkedResponse() throws Exception {
        // The first METAR starts in one chunk and ends in the next, so the parser must join the
        // chunks before it cuts the elements.
        String[] chunks = {
                "<response><data num_results=\"2\"><METAR><station_id>LSZB</station_id><temp_c>4.0</temp_c>",
                "<altim_in_hg> 30.12 </altim_in_hg></METAR><METAR><station_id>LSMP</station_id></METAR></data></response>"};
        List<String> metars = MetarParser.parseMetars(chunks);
        assertEquals(2, metars.size());
        // The enclosing response and data elements are dropped, and the padded " 30.12 " inside
        // altim_in_hg comes back trimmed.
        assertEquals("<METAR><station_id>LSZB</station_id><temp_c>4.0</temp_c><altim_in_hg>30.12</altim_in_hg></METAR>", metars.get(0));
        assertEquals("<METAR><station_id>LSMP</station_id></METAR>", metars.get(1));
    }

    @Test
    public void forecastPressureIsTakenFromTheFirstTimeElement() throws Exception {
        // Two time elements carry different pressures, 1021.4 and 990.0; only the first may be
        // taken.
        String xml = "<weatherdata><product><time from=\"a\"><location altitude=\"560\">"
                + "<temperature unit=\"celsius\" value=\"3.1\"/><pressure unit=\"hPa\" value=\"1021.4\"/></location></time>"
                + "<time from=\"b\"><location><pressure unit=\"hPa\" value=\"990.0\"/></location></time></product></weatherdata>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        PressureXmlHandler handler = new PressureXmlHandler();
        reader.setContentHandler(handler);
        // The handler stops the parse by throwing a SAXException at the first closing time tag, so
        // a normal return means it read past that tag. The value it stored before the throw stays
        // readable afterwards.
        try {
            reader.parse(new InputSource(new StringReader(xml)));
            fail("the handler ends the parse at the first </time>");
        } catch (SAXException expected) {
        }
        assertEquals("1021.4", handler.getPressure());
    }

    @Test
    public void addressIsTownAndCountryElseFormattedAddress() throws Exception {
        JsonResultParser parser = new JsonResultParser();
        String full = "{\"results\":[{\"formatted_address\":\"Bahnhofstr. 1, 3800 Interlaken, Switzerland\",\"address_components\":["
                + "{\"long_name\":\"Interlaken\",\"short_name\":\"Interlaken\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"Switzerland\",\"short_name\":\"CH\",\"types\":[\"country\",\"political\"]}]}]}";
        // When a locality is present, the result is the locality's long name joined to the
        // country's short name, "Interlaken" and "CH".
        assertEquals("Interlaken, CH", parser.parseAddress(full));
        String noTown = "{\"results\":[{\"formatted_address\":\"Bernese Alps, Switzerland\",\"address_components\":["
                + "{\"long_name\":\"Switzerland\",\"short_name\":\"CH\",\"types\":[\"country\"]}]}]}";
        // Without a locality component, the whole formatted_address is returned unchanged.
        assertEquals("Bernese Alps, Switzerland", parser.parseAddress(noTown));
    }
}
