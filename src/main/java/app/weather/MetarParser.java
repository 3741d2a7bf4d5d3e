/*
 * Pulls each METAR element out of an XML response and returns it as a compact XML string; the
 * response arrives as string pieces joined in order before parsing. Each string is rebuilt from
 * the element's child tags and trimmed text. Attributes and namespace prefixes are dropped and
 * whitespace-only text is skipped, so the output does not match the input byte for byte.
 */
package app.weather;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class MetarParser {

	public static ArrayList<String> parseMetars(String[] responseArray)
			throws IOException, XmlPullParserException {
		StringBuilder response = new StringBuilder();
		for (String s : responseArray) {
			response.append(s);
		}

		ArrayList<String> result = new ArrayList<String>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(response.toString()));

		int eventType = parser.getEventType();
		// While true, tag and text events are copied into metDatablock. Each METAR start tag
		// replaces the builder, so every block starts fresh.
		boolean readingDataBlock = false;
		StringBuilder metDatablock = new StringBuilder();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name;

			switch (eventType) {

			// Starting a new element
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if ("METAR".equals(name)) {
					readingDataBlock = true;
					metDatablock = new StringBuilder();
					metDatablock.append("<METAR>");
				} else if (readingDataBlock) {
					metDatablock.append("<").append(name).append(">");
				}
				break;

			// Ending an element
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if ("METAR".equals(name)) {
					readingDataBlock = false;
					metDatablock.append("</METAR>");
					String dataBlock = metDatablock.toString();

					// Example: an indented <METAR><raw_text> ABC </raw_text></METAR> becomes
					// "<METAR><raw_text>ABC</raw_text></METAR>".
					result.add(dataBlock);

				} else if (readingDataBlock) {
					metDatablock.append("</").append(name).append(">");
				}

				break;

			// Text content between start and end tags
			case XmlPullParser.TEXT:
				if (readingDataBlock) {
					String s = parser.getText();

					if (s == null || s.trim().isEmpty())
						break;

					metDatablock.append(s.trim());
				}
				break;
			}
			eventType = parser.next();
		}

		return result;
	}
}
