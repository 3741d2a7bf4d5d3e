/*
 * Acts as a SAX content and error handler that buffers the character data of the element currently
 * being read. The buffer is emptied at document start and at each element start and end, so it is
 * always empty after endElement. A subclass that overrides endElement therefore has to read
 * getCharacters before delegating to this implementation. Errors and fatal errors are rethrown as
 * SAXException, which stops parsing, while warnings are only printed to standard error.
 */
package com.dranotia.exalocation.utils;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlHandler extends SAXException implements ContentHandler,
        ErrorHandler {

    private StringBuilder characters = new StringBuilder();

    protected Locator locator;

    /**
     * A parser may deliver one text node in several chunks, so the text is appended rather than
     * replaced.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        characters.append(ch,start,length);

    }


    public void endDocument() throws SAXException {

    }


    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        characters.setLength(0);

    }


    public void endPrefixMapping(String prefix) throws SAXException {

    }


    public void error(SAXParseException e) throws SAXException {
        throw new SAXException(e);

    }


    public void fatalError(SAXParseException e) throws SAXException {
        throw new SAXException(e);

    }

    /**
     * Returns the live buffer, so any change a subclass makes to it affects later appends and
     * getData.
     */
    protected StringBuilder getCharacters() {
        return characters;
    }

    public String getData(){
        return characters.toString();
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {

    }


    public void processingInstruction(String target, String data)
            throws SAXException {

    }


    public void setDocumentLocator(Locator locator) {
        this.locator = locator;

    }


    public void skippedEntity(String name) throws SAXException {

    }


    public void startDocument() throws SAXException {
        characters.setLength(0);

    }


    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        characters.setLength(0);

    }


    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {

    }


    public void warning(SAXParseException e) throws SAXException {
        System.err.println(e);

    }
}
