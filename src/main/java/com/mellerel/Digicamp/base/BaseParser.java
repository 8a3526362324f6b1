/*
 * Base SAX handler that collects the text of each XML element for subclasses that turn elements
 * into Item records. parse(String) opens the URL as a stream and passes it to parse(InputStream).
 * That method runs a namespace-aware SAX parser with this object as the handler and always closes
 * the stream afterwards. Any URL, configuration, parse or I/O failure sets records to null and is
 * only printed, not thrown. startElement empties buffer and characters appends to it, so buffer
 * holds the text read since the latest opening tag.
 */
package com.mellerel.Digicamp.base;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseParser<Item> extends DefaultHandler {
	protected String TAG = "BaseParser";
	
	protected InputStream in;
    protected URL url;
    
    protected SAXParser saxParser;
    protected Item record;
    protected ArrayList<Item> records;
    /**
     * Kept for subclasses to report records through; this class never calls it itself.
     */
    protected IParser<Item> parserCallback;
    
    protected String ROOT_ELEMENT;
    protected String RECORD_ELEMENT;
    
    public BaseParser(IParser<Item> callback) {
    	parserCallback = callback;
    }
    
    public void parse(String address) {
        try {
            url = new URL(address);

            in = url.openStream();
            parse(in);

        } catch (MalformedURLException e) {
            records = null;
            e.printStackTrace();
        } catch (IOException e) {
            records = null;
            e.printStackTrace();
        }
    }
    
    public void parse(InputStream stream) {
        this.in = stream;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handlers match elements by localName, which a SAX parser reports only when it
            // is namespace aware.
            factory.setNamespaceAware(true);
            saxParser = factory.newSAXParser();
            saxParser.parse(in, this);

        } catch (ParserConfigurationException e) {
            records = null;
            e.printStackTrace();
        } catch (SAXException e) {
            records = null;
            e.printStackTrace();
        } catch (IOException e) {
            records = null;
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    /**
     * One element's text may arrive over several characters calls, so the pieces are appended here
     * rather than assigned.
     */
    protected StringBuffer buffer = new StringBuffer();
    private final String EMPTY_STRING = "";
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
    	buffer.replace(0, buffer.length(), EMPTY_STRING);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (ch == null) {
            buffer.append(EMPTY_STRING);
        } else {
            buffer.append(ch, start, length);
        }
    }
}
