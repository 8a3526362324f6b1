/*
 * Parses milestone XML, in the shape shown in the comment below, into MilestoneBean objects using
 * SAX callbacks. Element text collected by the base class in buffer is copied into the current
 * record through a setter when each child element ends. When a milestone element closes, the
 * record is added to records, inserted into Constant.database if one is set, and passed to the
 * callback. When the milestones root closes, the whole list goes to the callback. With single set
 * to true, one bean made in the constructor is reused rather than a new one per record.
 */
package com.mellerel.Digicamp.milestone;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * Milestone XML Structure.
 * 
 * <milestone>
 *	 <id type="integer">9424795</id>
 *   <title>Release 1.2</title>
 *   <project-id type="integer">767807</project-id>
 *   <responsible-party-id nil="true"></responsible-party-id>
 *   <start-at nil="true"></start-at>
 *   <deadline type="date">2009-12-25</deadline>
 *	 <created-on type="datetime">2009-11-10T19:15:41+13:00</created-on>
 *   <completed type="boolean">false</completed>
 *   <creator-id type="integer">785070</creator-id>
 *   <comments-count type="integer">0</comments-count>
 *   <creator-name>...</creator-name>
 *   <responsible-party-name nil="true"></responsible-party-name>
 * </milestone>
 */

public class MilestoneParser extends BaseParser<MilestoneBean> {

	/**
	 * When true, startElement never replaces record, so every record collected shares the bean
	 * created in the constructor.
	 */
	private boolean single;

	public MilestoneParser(boolean single, IParser<MilestoneBean> callback) {
		super(callback);
		// Element names are compared case-insensitively in both callbacks.
		ROOT_ELEMENT = "milestones";
		RECORD_ELEMENT = "milestone";
		this.single = single;
		records = new ArrayList<MilestoneBean>();
		// Gives single mode a bean to fill before any milestone element starts.
		record = new MilestoneBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A fresh bean per milestone start keeps each entry in records a distinct object.
		if (localName.equalsIgnoreCase(RECORD_ELEMENT) && single == false) {
			record = new MilestoneBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("comments-count")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// ends the parse.
			record.setCommentCount(Integer.parseInt(buffer.toString()));
		} else if (localName.equalsIgnoreCase("completed")) {
			// Boolean.valueOf yields true only for "true" in any case; any other text gives false.
			record.setCompleted(Boolean.valueOf(buffer.toString()));
		} else if (localName.equalsIgnoreCase("created-on")) {
			record.setCreatedDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("creator-id")) {
			record.setAuthorId(buffer.toString());
		} else if (localName.equalsIgnoreCase("id")) {
			record.setMilestoneId(buffer.toString());
		} else if (localName.equalsIgnoreCase("project-id")) {
			record.setProjectId(buffer.toString());
		} else if (localName.equalsIgnoreCase("responsible-party-id")) {
			record.setResponsiblePartyId(buffer.toString());
		} else if (localName.equalsIgnoreCase("start-at")) {
			record.setStartDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("title")) {
			record.setTitle(buffer.toString());
		} else if (localName.equalsIgnoreCase("creator-name")) {
			record.setAuthorName(buffer.toString());
		} else if (localName.equalsIgnoreCase("deadline")) {
			record.setDeadLineDate(buffer.toString());
		} else if (localName.equalsIgnoreCase("responsible-party-name")) {
			record.setResponsiblePartyName(buffer.toString());
		} else if (localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			records.add(record);
			if (Constant.database != null) {
				Constant.database.insertMilestone(record);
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
