/*
 * Turns post XML from the server into MessageBean records with SAX. Each closing child element
 * copies the buffered text into the current record. Each closing post element adds the record to
 * records, inserts it in the local database when a database and a current project exist, and
 * passes it to the callback. In list mode the closing posts element hands the whole list to
 * onComplete.
 */
package com.mellerel.Digicamp.message;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MessageParser extends BaseParser<MessageBean> {

	boolean isSingle;

	public MessageParser(boolean isSingle, IParser<MessageBean> callback) {
		super(callback);

		this.isSingle = isSingle;

		// In single mode root and record share the name "post"; since endElement tests the record
		// name first, the single post triggers onRecordFound and never onComplete.
		ROOT_ELEMENT = isSingle ? "post" : "posts";
		RECORD_ELEMENT = "post";

		records = new ArrayList<MessageBean>();
		record = new MessageBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// In single mode no new bean is made, so the bean created in the constructor is the one
		// filled.
		if (localName.equalsIgnoreCase(RECORD_ELEMENT) && !isSingle) {
			record = new MessageBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("attachments-count")) {
			try{
				// Empty or non-numeric counts become 0 instead of aborting the parse.
				record.setAttachmentCount(Integer.parseInt(buffer.toString()));
			}catch (NumberFormatException e) {
				record.setAttachmentCount(0);
			}
		}else if (localName.equalsIgnoreCase("author-id")) {
			record.setAuthorId(buffer.toString());
		}else if (localName.equalsIgnoreCase("comments-count")) {
			try{
				record.setCommentCount(Integer.parseInt(buffer.toString()));
			}catch (NumberFormatException e) {
				record.setCommentCount(0);
			}
		}else if (localName.equalsIgnoreCase("display-body")) {
			record.setDisplayBody(buffer.toString());
		}else if (localName.equalsIgnoreCase("id")) {
			record.setMessageId(buffer.toString());
		}else if (localName.equalsIgnoreCase("posted-on")) {
			record.setPostDate(buffer.toString());
		}else if (localName.equalsIgnoreCase("title")) {
			record.setTitle(buffer.toString());
		}else if (localName.equalsIgnoreCase("author-name")) {
			record.setAuthorName(buffer.toString());
		}else if (localName.equalsIgnoreCase("private")) {
			// Boolean.parseBoolean gives true only for "true" in any case; anything else, empty
			// text included, gives false.
			record.setPrivate(Boolean.parseBoolean(buffer.toString()));
		}else if (localName.equalsIgnoreCase("category-id")) {
			record.setCategoryId(buffer.toString());
		}else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {

			// reached the end of message element, add this message to list
			records.add(record);

			// add to database
			if (Constant.database != null && Constant.currentProject != null) {
				Constant.database.insertMessage(Constant.currentProject.getProjectId(), record);
			}

			// inform callback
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
