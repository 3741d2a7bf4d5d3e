/*
 * SAX handler that copies weather attribute values out of an XML document as elements start. It
 * takes the value attribute of temperature, humidity and pressure, and the mps attribute of
 * windSpeed. Parsing is stopped at the end of the first time element, so the caller's parse call
 * ends in a SAXException. The caller must catch that exception before reading the getters.
 */
package app.weather;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Captures temperature, humidity, wind speed in mps and pressure attribute values as raw strings;
 * each is null until its element is seen.
 */
public class PressureXmlHandler extends BaseXmlHandler
{
	private Condition state = Condition.NONE;
	private Condition previousState = state;
	private String temperatureValue;
	private String humidityValue;
	private String pressureValue;

	private String windSpeedValue;

	public String getPressure()
	{
		return pressureValue;
	}

	public String getTemperature()
	{
		return temperatureValue;
	}

	public String getHumidity()
	{
		return humidityValue;
	}

	public String getWindSpeed()
	{
		return windSpeedValue;
	}

	@Override
	public void characters(char[] chars, int start, int length)
	{
		super.characters(chars, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		Log.d("Barometer", "END: " + localName);
		// stop parsing at the end of the first time element
		if (localName.equals("time"))
		{
			throw new SAXException();

		}

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		super.startElement(namespaceURI, localName, qName, atts);

		// Element names are matched case-insensitively on the qualified name, but attribute names
		// exactly on the local name. If an element appears twice before parsing stops, the later
		// value wins.
		if (qName.equalsIgnoreCase("temperature"))
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("value"))
				{
					temperatureValue = atts.getValue(i);

				}
			}

		}
		
		if (qName.equalsIgnoreCase("windSpeed"))
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("mps"))
				{
					windSpeedValue = atts.getValue(i);

				}
			}

		}
		
		if (qName.equalsIgnoreCase("humidity"))
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("value"))
				{
					humidityValue = atts.getValue(i);

				}
			}

		}
		
		if (qName.equalsIgnoreCase("pressure"))
		{
			Log.d("Barometer", "Got pressure");
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("value"))
				{
					pressureValue = atts.getValue(i);
					Log.d("Barometer", "Got pressure: "+pressureValue);
				}
			}

		}

	}

}
