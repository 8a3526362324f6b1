/*
 * SAX handler that turns a categories XML document into CategoryBean records. Opening the root
 * element creates the result list, and opening each record element creates a fresh bean. Closing
 * id, name and project-id copies the text collected in buffer into that bean. Closing a record
 * appends it, stores it when a database is set and reports it to the callback. Closing the root
 * hands the whole list to onComplete, so the root must open before any record for the list to
 * exist.
 */
package com.mellerel.Digicamp.message;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryParser extends BaseParser<CategoryBean>{
	
	/**
	 * The two element names set here are what both startElement and endElement compare against.
	 */
	public CategoryParser(IParser<CategoryBean> parserInterface) {
		super(parserInterface);
		ROOT_ELEMENT = "categories";
		RECORD_ELEMENT = "category";
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base handler runs first, then this method decides whether to start a new list or a
		// new record.
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {			
			// Names are matched case-insensitively on localName, and a second root element would
			// replace the list built so far.
			records = new ArrayList<CategoryBean>();			
		}
		else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {			
			record = new CategoryBean();			
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// buffer holds the text of the element that just closed, and it is read here before the
		// next element reuses it.
		if (localName.equalsIgnoreCase("id")) {			
			record.setCategoryId( buffer.toString() );			
		}
		else if (localName.equalsIgnoreCase("name")) {			
			record.setCategory(buffer.toString());			
		}
		else if (localName.equalsIgnoreCase("project-id")) {			
			record.setProjectId(buffer.toString());			
		}
		else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {			
			// Each finished record goes to the list, then the database, then the callback, in that
			// order.
			records.add(record);
			if (Constant.database != null) {
				Constant.database.insertCategory(record);
			}
			if (parserCallback!= null) {
				parserCallback.onRecordFound(record);
			}
		}
		else if (localName.equalsIgnoreCase(ROOT_ELEMENT) && parserCallback != null) {			
			parserCallback.onComplete(records);
		}
	}
}
