/*
 * Holds one time entry as plain strings: identifiers, date, hours, description and display names.
 * Calling setDate also fills a derived, display-ready date. TAGS supplies the XML element names
 * that TimeEntryParser matches when it fills these fields. log() writes the parsed fields to the
 * Android debug log.
 */
package com.mellerel.Digicamp.timeentry;

import android.util.Log;

import com.mellerel.Digicamp.util.DateUtils;

public class TimeEntryBean {
	private static final String TAG = "TIME_ENTRY"; 
	private String timeEntryId;
	private String projectId;
	private String date;
	/**
	 * There is no setter for this field, and only setDate writes it, so it always reflects the
	 * latest date passed in.
	 */
	private String formattedDate;
	private String description;
	private String personId;
	private String personName;
	private String hours;
	private String todoItemId;
	private String todoItemContent;
	private String projectName;
	private String todoName;
	
	/**
	 * These are lowercase element names; TimeEntryParser compares them case-insensitively against
	 * each closing tag.
	 */
	public interface TAGS {
		public static final String TIME_ENTRY_ID = "id";
		public static final String PROJECT_ID = "project-id";
		public static final String DATE = "date";
		public static final String DESCRIPTION = "description";
		public static final String PERSON_ID = "person-id";
		public static final String HOURS = "hours";
		public static final String TODO_ITEM_ID = "todo-item-id";
	}
	
	/**
	 * Logs only the seven fields that have TAGS entries; a field that was never set prints as
	 * "null" through string concatenation.
	 */
	public void log() {
		Log.d(TAG, "id : "+timeEntryId);
		Log.d(TAG, "project-id : "+projectId);
		Log.d(TAG, "description : "+description);
		Log.d(TAG, "date : "+date);
		Log.d(TAG, "hours : "+hours);
		Log.d(TAG, "person-id : "+personId);
		Log.d(TAG, "todo-item-id : "+todoItemId);
	}

	public String getTimeEntryId() {
		return timeEntryId;
	}

	public void setTimeEntryId(String timeEntryId) {
		this.timeEntryId = timeEntryId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Each call re-derives formattedDate by converting this value from the "yyyy-MM-dd" pattern to
	 * the "MMM dd" pattern.
	 */
	public void setDate(String date) {
		this.date = date;
		this.formattedDate = DateUtils.convertDateToFormat("yyyy-MM-dd",
				"MMM dd",
				this.date);
	}
	
	public String getFormattedDate() {
		return formattedDate;
	}
	
	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getTodoItemId() {
		return todoItemId;
	}

	public void setTodoItemId(String todoItemId) {
		this.todoItemId = todoItemId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getTodoItemContent() {
		return todoItemContent;
	}

	public void setTodoItemContent(String todoItemContent) {
		this.todoItemContent = todoItemContent;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTodoName() {
		return todoName;
	}

	public void setTodoName(String todoName) {
		this.todoName = todoName;
	}
	
	/**
	 * Puts an HTML "TO-DO" label in front of the to-do content; if the content is null, the string
	 * "null" is appended after the label.
	 */
	public String getHtmlTodoContent() {
		return "<div background=#C67600>TO-DO</div>&nbsp;&nbsp;" + todoItemContent;
	}
	
}
