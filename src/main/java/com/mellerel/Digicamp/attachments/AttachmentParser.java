/*
 * Turns an attachments XML stream into AttachmentBean objects as SAX events arrive. Opening an
 * attachment element starts a new bean in the inherited record field. Each closing child element
 * copies the text from the inherited buffer into the matching field of that bean. Closing the
 * attachment element passes the bean on, and closing the root element reports the full list.
 */
package com.mellerel.Digicamp.attachments;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AttachmentParser extends BaseParser<AttachmentBean> {

	public AttachmentParser(IParser<AttachmentBean> parserCallback) {
		super(parserCallback);

		// These two names drive both handlers below; every tag comparison ignores case.
		ROOT_ELEMENT = "attachments";
		RECORD_ELEMENT = "attachment";
		
		records = new ArrayList<AttachmentBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			record = new AttachmentBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase(AttachmentBean.TAGS.ATTACHMENT_SIZE)) {
			record.setSize( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.CREATED_DATE)) {
			record.setCreatedDate( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.DESCRIPTION)) {
			record.setDescription( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.ATTACHMENT_ID)) {
			record.setAttachmentId( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.NAME)) {
			record.setName( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.OWNER_ID)) {
			record.setOwnerId( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.PERSON_ID)) {
			record.setPersonId( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.PRIVATE)) {
			record.setPrivate( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.PROJECT_ID)) {
			record.setProjectId( buffer.toString() );
		} else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.VERSION)) {
			// Integer.parseInt throws NumberFormatException when the version text is empty or not
			// numeric, and that exception leaves this handler.
			record.setVersion( Integer.parseInt(buffer.toString()) );
		}  else if (localName.equalsIgnoreCase(AttachmentBean.TAGS.ATTACHMENT_URL)) {
			record.setUrl( buffer.toString() );
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			// The callback sees the bean before it is cached. AttachmentTask passes null here, so
			// on refresh only the database insert and the list append take effect.
			if (parserCallback != null)
				parserCallback.onRecordFound(record);
			
			// Cache this into database for future use
			if(Constant.database != null)
			{
				Constant.database.insertAttachment(record);
			}
			
			records.add(record);
		} else if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {

			// Receives the list that collected each attachment bean in document order.
			if (parserCallback != null) {
				parserCallback.onComplete(records);
			}
		}
	}
}
