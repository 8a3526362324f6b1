/*
 * Holds one milestone with the same values as the milestones table's columns. Ids, names and dates
 * are text; only completed and commentCount are typed. CalendarAdapter and
 * MilestoneExpandableAdapter both read deadLineDate in yyyy-MM-dd form, one by string compare and
 * one by parsing with that pattern.
 */
package com.mellerel.Digicamp.milestone;

public class MilestoneBean
{
	private String projectId;
	private String milestoneId;
	private String title;
	private String authorId;
	private String authorName;
	private String responsiblePartyId;
	private String responsiblePartyName;
	/**
	 * The table stores completed and comment_count as TEXT, so the conversion to boolean and int
	 * happens where beans are filled, not in this class.
	 */
	private boolean completed;
	private int commentCount;
	private String createdDate;
	private String startDate;
	/**
	 * Must be yyyy-MM-dd: CalendarAdapter counts a milestone on a day only when this text equals
	 * the day written that way, and the list row shows text in any other form unchanged.
	 */
	private String deadLineDate;

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public String getMilestoneId()
	{
		return milestoneId;
	}

	public void setMilestoneId(String milestoneId)
	{
		this.milestoneId = milestoneId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthorId()
	{
		return authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	public String getResponsiblePartyId()
	{
		return responsiblePartyId;
	}

	public void setResponsiblePartyId(String responsiblePartyId)
	{
		this.responsiblePartyId = responsiblePartyId;
	}

	public String getResponsiblePartyName()
	{
		return responsiblePartyName;
	}

	public void setResponsiblePartyName(String responsiblePartyName)
	{
		this.responsiblePartyName = responsiblePartyName;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getDeadLineDate()
	{
		return deadLineDate;
	}

	public void setDeadLineDate(String deadLineDate)
	{
		this.deadLineDate = deadLineDate;
	}

}
