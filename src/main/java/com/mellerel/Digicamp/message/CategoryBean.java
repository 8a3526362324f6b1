/*
 * Holds one message category as text: the project it belongs to, its id and its name, the same
 * three values as the category table's columns.
 */
package com.mellerel.Digicamp.message;

public class CategoryBean
{
	private String projectId;
	private String categoryId;
	private String category;

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public String getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

}
