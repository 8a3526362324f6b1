package com.mellerel.Digicamp.todo;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser to parse todos
 */
public class TodoParser extends BaseParser<TodoBean> {
	private boolean single;
	
	public TodoParser(boolean _single, IParser<TodoBean> callback) {
		super(callback);
		
		ROOT_ELEMENT = "todo-lists";
		RECORD_ELEMENT = "todo-list";
		
		single = _single;
		records = new ArrayList<TodoBean>();
		record = new TodoBean();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equalsIgnoreCase(RECORD_ELEMENT) && !single)
			record = new TodoBean();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(localName.equalsIgnoreCase("completed-count"))
			record.setCompleteCount(Integer.parseInt(buffer.toString()));
			
		else if(localName.equalsIgnoreCase("description"))
			record.setDescription(buffer.toString());
			
		else if(localName.equalsIgnoreCase("id"))
			record.setTodoId(buffer.toString());
			
		else if(localName.equalsIgnoreCase("milestone-id"))
			record.setMilestoneId(buffer.toString());
			
		else if(localName.equalsIgnoreCase("name"))
			record.setName(buffer.toString());
			
		else if(localName.equalsIgnoreCase("private"))
			record.setPrivate(Boolean.valueOf(buffer.toString()));
			
		else if(localName.equalsIgnoreCase("project-id"))
			record.setProjectId(buffer.toString());
			
		else if(localName.equalsIgnoreCase("uncompleted-count"))
			record.setUncompleteCount(Integer.parseInt(buffer.toString()));
		
		else if(localName.equalsIgnoreCase("complete"))
			record.setCompleted(Boolean.valueOf(buffer.toString()));
			
		else if(localName.equalsIgnoreCase(RECORD_ELEMENT)) {
			records.add(record);
			// Caching is skipped while Constant.database is null; the record is still collected
			// and reported.
			if(Constant.database != null)
				Constant.database.insertTodo(record);
			
			if(parserCallback != null)
				parserCallback.onRecordFound(record);
		}
		else if(localName.equalsIgnoreCase(ROOT_ELEMENT)) {
			if(parserCallback != null)
				parserCallback.onComplete(records);
		}
	}
}
