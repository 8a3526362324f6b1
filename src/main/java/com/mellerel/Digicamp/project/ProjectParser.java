/*
 * Parses the projects XML into ProjectBean records with SAX callbacks. A "projects" start creates
 * the record list and each "project" start creates a bean. Text of closing child elements,
 * collected by the base class into buffer, is copied into the bean. On each "project" end the bean
 * is stored in the database for the current user and passed to the callback, and the closing root
 * reports the whole list.
 */
package com.mellerel.Digicamp.project;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProjectParser extends BaseParser<ProjectBean> {

	/**
	 * Set when a "company" element opens and cleared only when the enclosing project ends, so "id"
	 * and "name" tags are read as company fields from that point until the record closes.
	 */
	private boolean inCompany;
	
	public ProjectParser(IParser<ProjectBean> callback) {
		super(callback);
		ROOT_ELEMENT = "projects";
		RECORD_ELEMENT = "project";
		
		inCompany = false;
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			records = new ArrayList<ProjectBean>();
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			record = new ProjectBean();
		} else if (localName.equalsIgnoreCase("company")) {
			inCompany = true;
		}
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (localName.equalsIgnoreCase("created-on")) {
			record.setCreatedDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("last-changed-on")) {
			record.setLastChangeDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("status")) {
			record.setStatus(buffer.toString());
		} else if (localName.equalsIgnoreCase("id")) {
			// The same "id" tag is used for both the project and its company; the flag decides
			// which field receives the text.
			if (inCompany) {
				record.setCompanyId(buffer.toString());
			} else {
				record.setProjectId(buffer.toString());
			}
		} else if (localName.equalsIgnoreCase("name")) {
			if (inCompany) {
				record.setCompanyName(buffer.toString());
			} else {
				record.setName(buffer.toString());
			}
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			records.add(record);
			// Reset here so the next project's "id" and "name" are read as project fields again.
			inCompany = false;
			// Each finished record is written only if the database exists, and this relies on
			// Constant.user being set because its author id is the key.
			if (Constant.database != null) {
				Constant.database.insertProject(Constant.user.getAuthorId(), record);
			}
			if (parserCallback != null) {
				parserCallback.onRecordFound(record);
			}
		} else if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			if (parserCallback != null) {
				parserCallback.onComplete(records);
			}
		}
	}

}
