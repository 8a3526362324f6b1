package com.mellerel.Digicamp.util;

import com.mellerel.Digicamp.comments.CommentBean;

/**
 * Builds Basecamp URLs by filling BASECAMP with the company subdomain and a path. Nothing is
 * URL-encoded, so company, ids and paths must already be URL-safe. The system property api.url
 * replaces the address, e.g. with a local stand-in of the service.
 */
public class Api {
	private static final String BASECAMP = System.getProperty("api.url", "https://%s.basecamphq.com/%s");
	
	public static final String CATEGORY_POST = "post";
	public static final String CATEGORY_ATTACHMENT = "attachment";

	/**
	 * Same URL as getDeleteTimeEntry; only the verb the caller sends differs.
	 */
	public static String getEditTimeEntry(String company, String timeEntryId) {
		String editUrl = String.format(BASECAMP, company, "time_entries/" + timeEntryId + ".xml");
		return editUrl;
	}
	
	public static String getDeleteTimeEntry(String company, String timeEntryId) {
		String deleteUrl = String.format(BASECAMP, company, "time_entries/" + timeEntryId + ".xml");
		return deleteUrl;
	}
	
	public static String getCreateTimeEntry(String company, String id, boolean isTodoItem) {
		String createUrl = String.format(BASECAMP, company, (isTodoItem ? "todo_items/" : "projects/") + id + "/time_entries.xml");
		return createUrl;
	}
	
	public static String getTimeEntry(String company, String id, boolean isTodoItem) {
		// Identical to getCreateTimeEntry; the caller's verb tells reading from creating.
		String timeEntryUrl = String.format(BASECAMP, company, (isTodoItem ? "todo_items/" : "projects/") + id + "/time_entries.xml");
		return timeEntryUrl;
	}
	
	public static String getFiles(String company, String projectId) {
		String filesUrl = String.format(BASECAMP, company, "projects/" + projectId + "/attachments.xml");
		return filesUrl;
    }

	public static String getGlobalRSSFeed(String company) {
		String rssUrl = String.format(BASECAMP, company, "feed/recent_items_rss");
		return rssUrl;
    }
	
	/**
	 * isComment picks comments/ over posts/, so id 9 with true gives comments/9.xml.
	 */
	public static String getAttachment(String company, String id, boolean isComment) {
		String attachmentUrl = String.format(BASECAMP, company, (isComment ? "comments/" : "posts/") + id + ".xml");
		return attachmentUrl;
	}
	
	public static String getCompanies(String company, String projectId) {
		// A null projectId yields the account-wide companies.xml; otherwise the list is scoped to
		// that project.
		if (projectId == null) {
			String companiesUrl = String.format(BASECAMP, company, "companies.xml");
			return companiesUrl;
		} else {
			String companiesUrl = String.format(BASECAMP, company, "projects/" + projectId + "/companies.xml");
			return companiesUrl;
		}
	}
	
	public static String getEditMilestone(String company, String milestoneId) {
		// Unlike the delete URL, this path has no .xml suffix and carries update/ inside the path.
		String editMilestoneUrl = String.format(BASECAMP, company, "milestones/update/" + milestoneId);
		return editMilestoneUrl;
	}

	public static String getDeleteMilestone(String company, String milestoneId) {
		String deleteMilestoneUrl = String.format(BASECAMP, company, "milestones/" + milestoneId + ".xml");
		return deleteMilestoneUrl;
	}

	public static String getMarkMilestone(String company, String projectId, String milestoneId, boolean complete) {
		// complete chooses the complete.xml or uncomplete.xml action under the project's calendar
		// entry, so milestone 5 in project 7 marked done gives
		// projects/7/calendar_entries/5/complete.xml.
		String markMilestoneUrl = String.format(BASECAMP, company, "projects/" + projectId + "/calendar_entries/" + milestoneId + (complete ? "/complete.xml" : "/uncomplete.xml"));
		return markMilestoneUrl;
	}

	public static String getCreateMilestone(String company, String projectId) {
		// No .xml suffix, in the same path style as getEditMilestone.
		String createMilestoneUrl = String.format(BASECAMP, company, "projects/" + projectId + "/milestones/create");
		return createMilestoneUrl;
	}

	public static String getMarkTodoItem(String company, String todoItemId, boolean complete) {
		// Returns the same URL as markTodoItem.
		String markTodoItemUrl = String.format(BASECAMP, company, "todo_items/" + todoItemId + (complete ? "/complete.xml" : "/uncomplete.xml"));
		return markTodoItemUrl;
	}
	
	public static String getEditTodoItem(String company, String todoItemId) {
		String editTodoItemUrl = String.format(BASECAMP, company, "todo_items/" + todoItemId + ".xml");
		return editTodoItemUrl;
	}

	public static String getDeleteTodoItem(String company, String todoItemId) {
		String deleteTodoItemUrl = String.format(BASECAMP, company, "todo_items/" + todoItemId + ".xml");
		return deleteTodoItemUrl;
	}

	public static String getEditTodo(String company, String todoId) {
		String editTodoUrl = String.format(BASECAMP, company, "todo_lists/" + todoId + ".xml");
		return editTodoUrl;
	}

	public static String getDeleteTodo(String company, String todoId) {
		String deleteTodoUrl = String.format(BASECAMP, company, "todo_lists/" + todoId + ".xml");
		return deleteTodoUrl;
	}

	public static String getMilestones(String company, String projectId) {
		String milestoneUrl = String.format(BASECAMP, company, "projects/"
				+ projectId + "/milestones/list.xml");
		return milestoneUrl;
	}
	
	public static String markTodoItem(String company, String todoItemId, boolean complete) {
		String markTodoItemUrl = String.format(BASECAMP, company, "todo_items/" + todoItemId + (complete ? "/complete.xml" : "/uncomplete.xml"));
		return markTodoItemUrl;
	}

	public static String getTodoItem(String company, String location) {
		// location fills the path slot verbatim; with the default template a leading slash would
		// produce a double slash after the host.
		String todoItemUrl = String.format(BASECAMP, company, location);
		return todoItemUrl;
	}

	public static String getTodoItems(String company, String todoId) {
		String todoItemUrl = String.format(BASECAMP, company, "todo_lists/"
				+ todoId + "/todo_items.xml");
		return todoItemUrl;
	}

	public static String getTodo(String company, String location) {
		String todoUrl = String.format(BASECAMP, company, location);
		return todoUrl;
	}

	public static String getTodos(String company, String projectId) {
		String todoUrl = String.format(BASECAMP, company, "projects/"
				+ projectId + "/todo_lists.xml");
		return todoUrl;
	}

	public static String getDeleteMessage(String company, String messageId) {
		// Same URL as getEditMessage; only the verb differs.
		String deleteUrl = String.format(BASECAMP, company, "posts/"
				+ messageId + ".xml");
		return deleteUrl;
	}

	public static String getEditMessage(String company, String messageId) {
		String editUrl = String.format(BASECAMP, company, "posts/" + messageId
				+ ".xml");
		return editUrl;
	}

	public static String getMessage(String company, String location) {
		// The path slot is filled verbatim, as in getTodoItem.
		String messageUrl = String.format(BASECAMP, company, location);
		return messageUrl;
	}

	public static String getComment(String company, String id,
			CommentBean.CommentType type) {
		String commentUrl = "";

		switch (type) {
		case POST:
			commentUrl = "posts";
			break;
		case TODO_ITEM:
			commentUrl = "todo_items";
			break;
		case MILESTONE:
			commentUrl = "milestones";
			break;
		}

		commentUrl = String.format(BASECAMP, company, commentUrl + "/" + id
				+ "/comments.xml");

		return commentUrl;
	}

	public static String getPeople(String company, String projectId) {
		String peopleUrl = "";
		// A null projectId asks for every person on the account; otherwise only the project's
		// people are requested.
		if (projectId == null) {
			peopleUrl = String.format(BASECAMP, company, "people.xml");
		} else
			peopleUrl = String.format(BASECAMP, company, "projects/"
					+ projectId + "/people.xml");

		return peopleUrl;
	}

	public static String getCategory(String company, String projectId, String type) {
		// This is the only builder that produces a query string: type follows ?type=, so post with
		// project 7 gives projects/7/categories.xml?type=post.
		String categoryUrl = String.format(BASECAMP, company, "projects/"
				+ projectId + "/categories.xml?type=" + type);
		return categoryUrl;
	}

	public static String getMessages(String company, String projectId) {
		String messageUrl = String.format(BASECAMP, company, "projects/"
				+ projectId + "/posts.xml");
		return messageUrl;
	}

	public static String getProject(String company) {
		String projectUrl = String.format(BASECAMP, company, "projects.xml");
		return projectUrl;
	}

	public static String getAuthentication(String company) {
		String authenticationUrl = String.format(BASECAMP, company,
				"account.xml");
		return authenticationUrl;
	}

	public static String getMyInformation(String company) {
		String myInfoUrl = String.format(BASECAMP, company, "me.xml");
		return myInfoUrl;
	}
}
