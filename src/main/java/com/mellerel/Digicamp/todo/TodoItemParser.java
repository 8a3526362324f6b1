package com.mellerel.Digicamp.todo;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Parser class for parsing todo items. This class reports to an
 * {@link IParser} callback when records are parsed. It extends
 * {@link BaseParser} in order to apply common parsing methods. It handles a
 * single todo item or a list of todo items.
 * 
 * 
 */
public class TodoItemParser extends BaseParser<TodoItemBean> {

	/**
	 * Flag indicating whether only a single record will be parsed
	 */
	private boolean single;

	public TodoItemParser(boolean single, IParser<TodoItemBean> callback) {
		super(callback);
		ROOT_ELEMENT = "todo-items";
		RECORD_ELEMENT = "todo-item";
		this.single = single;
		records = new ArrayList<TodoItemBean>();
		record = new TodoItemBean();
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// In list mode a fresh bean per record is needed, because beans already added to records
		// would otherwise be overwritten by later ones.
		if (localName.equalsIgnoreCase(RECORD_ELEMENT) && !single) {
			record = new TodoItemBean();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Each closing tag copies the collected text into the current record. Tags not listed are
		// ignored.
		if (localName.equalsIgnoreCase("comments-count")) {
			// An empty or non-numeric count throws NumberFormatException out of the parse.
			record.setCommentCount(Integer.parseInt(buffer.toString()));
		} else if (localName.equalsIgnoreCase("completed")) {
			// This is true only for the text "true" in any case. Anything else gives false.
			record.setCompleted(Boolean.valueOf(buffer.toString()));
		} else if (localName.equalsIgnoreCase("content")) {
			record.setContent(buffer.toString());
		} else if (localName.equalsIgnoreCase("created-at")) {
			record.setCreatedDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("creator-id")) {
			record.setAuthorId(buffer.toString());
		} else if (localName.equalsIgnoreCase("due-at")) {
			record.setDueDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("id")) {
			record.setTodoItemId(buffer.toString());
		} else if (localName.equalsIgnoreCase("responsible-party-id")) {
			record.setResponsiblePartyId(buffer.toString());
		} else if (localName.equalsIgnoreCase("todo-list-id")) {
			record.setTodoId(buffer.toString());
		} else if (localName.equalsIgnoreCase("updated-at")) {
			record.setUpdateDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("responsible-party-name")) {
			record.setResponsiblePartyName(buffer.toString());
		} else if (localName.equalsIgnoreCase("creator-name")) {
			record.setAuthorName(buffer.toString());
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			// A finished record is added to the list, stored if a database is open, then reported.
			// The callback may be null.
			records.add(record);
			if (Constant.database != null) {
				Constant.database.insertTodoItem(record);
			}
			if (this.parserCallback != null) {
				this.parserCallback.onRecordFound(record);
			}
		} else if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			// The whole list is reported once, when the root closes. A response without that root
			// never triggers onComplete.
			if (this.parserCallback != null) {
				this.parserCallback.onComplete(records);
			}
		}
	}
}
