/*
 * Holds one project, with its status folded into two states whatever text it was given. The other
 * fields are text and match the project table's columns apart from user_id.
 */
package com.mellerel.Digicamp.project;

public class ProjectBean
{
	public enum Status
	{
		ACTIVE, ARCHIVE
	}
	
	private String projectId;
	private String name;
	/**
	 * Null until setStatus runs; after that it is never null, even for a null argument, because
	 * equalsIgnoreCase(null) is false and gives ARCHIVE.
	 */
	private Status status;
	private String companyId;
	private String companyName;
	private String createdDate;
	private String lastChangeDate;

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Status getStatus()
	{
		return status;
	}

	/**
	 * Takes the service's status text ("active", "archived", "on_hold") as well as the stored
	 * enum name ("ACTIVE", "ARCHIVE"). "active" in any case gives ACTIVE, anything else ARCHIVE.
	 */
	public void setStatus(String status)
	{
		this.status = "active".equalsIgnoreCase(status) ? Status.ACTIVE : Status.ARCHIVE;
	}

	public String getCompanyId()
	{
		return companyId;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getLastChangeDate()
	{
		return lastChangeDate;
	}

	public void setLastChangeDate(String lastChangeDate)
	{
		this.lastChangeDate = lastChangeDate;
	}

}
