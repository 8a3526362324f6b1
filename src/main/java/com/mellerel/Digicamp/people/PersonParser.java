/*
 * SAX handler that turns a person or people XML response into PersonBean records. Each record is
 * saved to the local database under the current project and passed to the IParser callback. The
 * whole list is handed over when the root element closes, and tag names are matched ignoring case.
 */
package com.mellerel.Digicamp.people;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PersonParser extends BaseParser<PersonBean>
{
	/**
	 * True for a single-person response whose root is the person element itself; false for a list
	 * under a people root.
	 */
	boolean isMe;
	
	public PersonParser(boolean isMe, IParser<PersonBean> callback)
	{
		super(callback);
		this.isMe = isMe;
		
		if (this.isMe)
		{
			ROOT_ELEMENT = "person";
			RECORD_ELEMENT = "person";
		}
		else
		{
			ROOT_ELEMENT = "people";
			RECORD_ELEMENT = "person";
		}
		
		// In single-person mode this bean is the only one used, since startElement creates new
		// ones only in list mode.
		record = new PersonBean();
		records = new ArrayList<PersonBean>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(RECORD_ELEMENT) && !isMe)
		{
			record = new PersonBean();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// Each known child tag copies the inherited buffer's text into the matching field of the
		// current record. Any element named id sets the author id.
		if (localName.equalsIgnoreCase("id"))
		{
			record.setAuthorId(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("first-name"))
		{
			record.setFirstName(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("last-name"))
		{
			record.setLastName(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("title"))
		{
			record.setTitle(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("phone-number-mobile"))
		{
			record.setMobileNumber(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("avatar-url"))
		{
			record.setAvatarUrl(buffer.toString());
		}
		else if (localName.equalsIgnoreCase("email-address"))
		{
			record.setEmailId(buffer.toString());
		}
		else if (localName.equalsIgnoreCase(RECORD_ELEMENT))
		{
			// The database save is skipped when no database or current project is set, but the
			// record still reaches the list and the callback.
			records.add(record);
			// save each person in local database
			if (Constant.database != null && Constant.currentProject != null)
			{
				Constant.database.insertPerson(Constant.currentProject.getProjectId(), record);
			}
			
			if (parserCallback != null)
			{
				parserCallback.onRecordFound(record);
			}
		}
		// Not an else: in single-person mode the root element is the record element itself.
		if (localName.equalsIgnoreCase(ROOT_ELEMENT) && parserCallback != null)
		{
			parserCallback.onComplete(records);
		}
	}
	
}
