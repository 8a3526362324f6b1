/*
 * Turns a companies XML document into CompanyBean objects through SAX callbacks. startElement
 * opens a fresh bean for each company element. endElement copies the text gathered in the base
 * class buffer into the field named by the closing tag. When a company element closes, the bean is
 * added to records and reported to the callback. When the root closes, the whole list is reported.
 */
package com.mellerel.Digicamp.company;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompanyParser extends BaseParser<CompanyBean>{

	public CompanyParser(IParser<CompanyBean> callback) {
		super(callback);
		
		ROOT_ELEMENT   = "companies";
		RECORD_ELEMENT = "company";
		records = new ArrayList<CompanyBean>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equalsIgnoreCase(RECORD_ELEMENT)){
			record = new CompanyBean(); 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
        // Tags are matched by local name, ignoring case. A tag not listed here sets nothing.
        if (localName.equalsIgnoreCase("address-one")) {
        	record.setAddr1(buffer.toString());
        } else if (localName.equalsIgnoreCase("address-two")) {
        	record.setAddr2(buffer.toString());
        } else if (localName.equalsIgnoreCase("city")) {
        	record.setCity(buffer.toString());
        } else if (localName.equalsIgnoreCase("country")) {
        	record.setCountry(buffer.toString());
        } else if (localName.equalsIgnoreCase("id")) {
        	record.setCompanyId(buffer.toString());
        } else if (localName.equalsIgnoreCase("name")) {
        	record.setName(buffer.toString());
        } else if (localName.equalsIgnoreCase("state")) {
        	record.setState(buffer.toString());
        } else if (localName.equalsIgnoreCase("web-address")) {
        	record.setWebUrl(buffer.toString());
        } else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
        	records.add(record);
        	parserCallback.onRecordFound(record);
        } else if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
        	parserCallback.onComplete(records);
        }	
	}
}
