package com.mellerel.Digicamp.todo;

public class TodoItemBean
{
	private String todoId;
	private String todoItemId;
	private String content;
	private String createdDate;
	private String dueDate;
	private String updateDate;
	private String authorId;
	private String authorName;
	private String responsiblePartyId;
	private String responsiblePartyName;
	private int commentCount;
	private boolean completed;

	public String getTodoId()
	{
		return todoId;
	}

	public void setTodoId(String todoId)
	{
		this.todoId = todoId;
	}

	public String getTodoItemId()
	{
		return todoItemId;
	}

	public void setTodoItemId(String todoItemId)
	{
		this.todoItemId = todoItemId;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getDueDate()
	{
		return dueDate;
	}

	public void setDueDate(String dueDate)
	{
		this.dueDate = dueDate;
	}

	public String getUpdateDate()
	{
		return updateDate;
	}

	public void setUpdateDate(String updateDate)
	{
		this.updateDate = updateDate;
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

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	/**
	 * Items are equal when their ids are, so a list can drop an item through a rebuilt bean.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// A bean without an id equals only itself through the identity check above, so two beans
		// without ids never match; null and other types are rejected here too.
		if (!(o instanceof TodoItemBean) || todoItemId == null)
		{
			return false;
		}
		return todoItemId.equals(((TodoItemBean) o).todoItemId);
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to 0, consistent with equals. Because setTodoItemId can change the id,
		// a bean must keep its id while it sits in a hash-based collection, or lookups miss it.
		return todoItemId == null ? 0 : todoItemId.hashCode();
	}

}
