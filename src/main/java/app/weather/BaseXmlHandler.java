/*
 * Base SAX handler that gives each ContentHandler and ErrorHandler callback a default and keeps
 * the parser's Locator for subclasses. It also gathers the current element's character data into a
 * shared buffer. Subclasses that override startElement or endElement call super, which clears the
 * buffer at each tag boundary.
 */
package app.weather;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class BaseXmlHandler extends SAXException implements ContentHandler, ErrorHandler
{

	/**
	 * Text seen since the last start or end tag. The parser may deliver one element's text in
	 * several chunks, so each chunk is appended, not assigned.
	 */
	private StringBuilder text = new StringBuilder();

	@Override
	public void setDocumentLocator(Locator documentLocator)
	{
		this.documentLocator = documentLocator;
	}

	@Override
	public void startDocument()
	{
		text.setLength(0);
	}

	@Override
	public void endDocument()
	{
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
	}

	@Override
	public void endPrefixMapping(String prefix)
	{
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		text.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length)
	{
		text.append(chars, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length)
	{
	}

	@Override
	public void processingInstruction(String target, String data)
	{
	}

	@Override
	public void skippedEntity(String name)
	{
	}

	@Override
	public void warning(SAXParseException e)
	{
		System.err.println(e);
	}

	/**
	 * Recoverable errors are rethrown wrapped, so they stop parsing just as fatal errors do; only
	 * warnings are printed and passed over.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException
	{
		throw new SAXException(e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
		throw new SAXException(e);
	}

	protected Locator documentLocator;
}
