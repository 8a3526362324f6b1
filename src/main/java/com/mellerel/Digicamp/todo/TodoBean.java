package com.mellerel.Digicamp.todo;

import android.util.Log;

public class TodoBean
{
	/**
	 * String constants naming each field, with the same spellings that log() prints; COMPLETE is
	 * "complete" while the matching field is completed.
	 */
	public interface TAGS
	{
		String TODO_ID = "id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String MILESTONE_ID = "milestone-id";
		String PROJECT_ID = "project-id";
		String COMPLETE_COUNT = "completed-count";
		String UNCOMPLETE_COUNT = "uncompleted-count";
		String COMPLETE = "complete";
		String PRIVATE = "private";
	}
	
	private String todoId;
	private String name;
	private String description;
	private String milestoneId;
	private String projectId;
	/**
	 * Both counts stay 0, and both flags false, until they are set.
	 */
	private int completeCount;
	private int uncompleteCount;
	private boolean completed;
	/**
	 * Named privat because private is a Java keyword; it is exposed through isPrivate and
	 * setPrivate.
	 */
	private boolean privat;
	
	private static final String TAG = "TODO_BEAN";
	
	/**
	 * Writes every field to the debug log under TAG, one line each, with the field name as the
	 * label.
	 */
	public void log()
	{
		Log.d(TAG, "id : " + todoId);
		Log.d(TAG, "name : " + name);
		Log.d(TAG, "description : " + description);
		Log.d(TAG, "milestone-id : " + milestoneId);
		Log.d(TAG, "project-id : " + projectId);
		Log.d(TAG, "completed-count : " + completeCount);
		Log.d(TAG, "uncompleted-count : " + uncompleteCount);
		Log.d(TAG, "complete : " + completed);
		Log.d(TAG, "private : " + privat);
	}

	public String getTodoId()
	{
		return todoId;
	}

	public void setTodoId(String todoId)
	{
		this.todoId = todoId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getMilestoneId()
	{
		return milestoneId;
	}

	public void setMilestoneId(String milestoneId)
	{
		this.milestoneId = milestoneId;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public int getCompleteCount()
	{
		return completeCount;
	}

	public void setCompleteCount(int completeCount)
	{
		this.completeCount = completeCount;
	}

	public int getUncompleteCount()
	{
		return uncompleteCount;
	}

	public void setUncompleteCount(int uncompleteCount)
	{
		this.uncompleteCount = uncompleteCount;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public boolean isPrivate()
	{
		return privat;
	}

	public void setPrivate(boolean privat)
	{
		this.privat = privat;
	}

}
