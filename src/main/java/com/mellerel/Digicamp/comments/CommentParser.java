/*
 * Acts as a SAX handler that turns a comments XML document into CommentBean objects. Opening the
 * root element starts a fresh list, and each record element starts a new bean. Closing a child
 * element copies the text held in the inherited buffer into the matching field of the current
 * bean. Closing a record adds it to the list and reports it through the callback at once, and
 * closing the root reports the whole list, so fields must appear inside a record and records
 * inside the root.
 */
package com.mellerel.Digicamp.comments;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentParser extends BaseParser<CommentBean> {

	/**
	 * The root and record names are set after the base constructor, and all later callbacks
	 * compare against them.
	 */
	public CommentParser(IParser<CommentBean> parserCallback) {
		super(parserCallback);
		this.ROOT_ELEMENT = "comments";
		this.RECORD_ELEMENT = "comment";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The base handler runs first for every element; only the two container elements need
		// extra work here.
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			records = new ArrayList<CommentBean>();
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			record = new CommentBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Count text that is not a number falls back to 0, which later keeps attachments from
		// being loaded or rendered.
		if (localName.equalsIgnoreCase(CommentBean.TAGS.ATTACHMENT_COUNT)) {
			try {
				record.setAttachmentCount(Integer.parseInt(buffer.toString()));
			} catch (NumberFormatException e) {
				record.setAttachmentCount(0);
			}
		} else

		if (localName.equalsIgnoreCase(CommentBean.TAGS.AUTHOR_ID)) {
			// The avatar is looked up in the local database by author id as soon as the id is
			// read.
			record.setAuthorId(buffer.toString());
			record.setAvatarUrl(Constant.database.getAvatarUrl(record
					.getAuthorId()));
		} else

		if (localName.equalsIgnoreCase(CommentBean.TAGS.COMMENT_BODY)) {
			record.setCommentBody(buffer.toString());
		} else

		if (localName.equalsIgnoreCase(CommentBean.TAGS.COMMENT_TYPE)) {
			record.setCommentType(buffer.toString());
		} else if (localName.equalsIgnoreCase(CommentBean.TAGS.CREATED_DATE)) {
			record.setCreatedDate(buffer.toString());
		} else if (localName.equalsIgnoreCase(CommentBean.TAGS.COMMENT_ID)) {
			record.setCommentId(buffer.toString());
		} else if (localName.equalsIgnoreCase(CommentBean.TAGS.AUTHOR_NAME)) {
			record.setAuthorName(buffer.toString());
		} else

		if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			records.add(record);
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
