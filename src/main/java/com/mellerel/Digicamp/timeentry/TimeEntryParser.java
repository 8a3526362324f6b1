/*
 * Acts as a SAX handler that builds TimeEntryBean objects from a "time-entries" XML document. On
 * each closing element, endElement copies buffer's contents into the bean field whose tag matches.
 * When a "time-entry" closes, the bean is added to the list, stored through Constant.database if
 * that is set, and passed to onRecordFound. When the root closes, onComplete receives the whole
 * list.
 */
package com.mellerel.Digicamp.timeentry;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TimeEntryParser extends BaseParser<TimeEntryBean>{

	/**
	 * When true, no new bean is created per record, so all fields land in the bean made in the
	 * constructor; the tasks use this for responses that hold one entry.
	 */
	private boolean single;
	
	public TimeEntryParser(boolean single, IParser<TimeEntryBean> callback) {
		super(callback);
		ROOT_ELEMENT = "time-entries";
		RECORD_ELEMENT = "time-entry";
		this.single = single;
		// Both objects are created up front, so single mode has a bean to fill even though
		// startElement never replaces it.
		this.records = new ArrayList<TimeEntryBean>();
		this.record = new TimeEntryBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// In list mode each opening "time-entry" starts a fresh bean, which keeps beans already
		// added to records from being overwritten by later fields.
		if (localName.equalsIgnoreCase(RECORD_ELEMENT) && !single) {
			record = new TimeEntryBean();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.DATE)) {
			record.setDate(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.DESCRIPTION)) {
			record.setDescription(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.HOURS)) {
			record.setHours(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.TIME_ENTRY_ID)) {
			record.setTimeEntryId(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.PERSON_ID)) {
			record.setPersonId(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.PROJECT_ID)) {
			record.setProjectId(buffer.toString());
		} else if (localName.equalsIgnoreCase(TimeEntryBean.TAGS.TODO_ITEM_ID)) {
			record.setTodoItemId(buffer.toString());
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			// The order is local list first, then database, then callback, so onRecordFound always
			// sees a record that is already stored.
			records.add(record);
			if (Constant.database != null) {
				Constant.database.insertTimeEntry(record);
			}
			if (parserCallback != null) {
				parserCallback.onRecordFound(record);
			}
		} else if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			if (parserCallback != null){
				parserCallback.onComplete(records);
			}
		}
	}
	
	
}
