/*
 * Data holder for one message, with TAGS naming the XML elements that feed it. Setting the post
 * date also caches a display-formatted copy that list rows read. Attachments are collected lazily
 * through addAttachment, separately from the attachment count reported by the data. The read flag
 * is local state set by the detail screen rather than by any tag.
 */
package com.mellerel.Digicamp.message;

import android.util.Log;

import com.mellerel.Digicamp.attachments.AttachmentBean;
import com.mellerel.Digicamp.util.DateUtils;

import java.util.ArrayList;

public class MessageBean {
	
	/**
	 * Log tag used by log().
	 */
	private static final String TAG = "MESSAGE_BEAN";
	
	/**
	 * XML element names for message fields; the labels in log() use the same strings.
	 */
	public interface TAGS {
		public static final String MESSAGE_ID = "id";
		public static final String TITLE = "title";
		public static final String DISPLAY_BODY = "display-body";
		public static final String POST_DATE = "posted-on";
		public static final String AUTHOR_ID = "author-id";
		public static final String AUTHOR_NAME = "author-name";
		public static final String COMMENT_COUNT = "comments-count";
		public static final String ATTACHMENT_COUNT = "attachments-count";
		public static final String PRIVATE = "private";
		public static final String CATEGORY_ID= "category-id";
	}

	private String messageId;
	private String title;
	private String displayBody; 
	private String postDate;
	/**
	 * Only setPostDate fills this, so it stays null until a post date has been set.
	 */
	private String formattedPostDate;
	private String authorId;
	private String authorName;
	/**
	 * Reported count, kept apart from the attachments list, which fills only as attachments are
	 * fetched.
	 */
	private int attachmentCount;
	private int commentCount;
	private boolean privat;
	private String categoryId;
	/**
	 * Not backed by any XML tag; MessageDetailActivity sets it when the message is shown.
	 */
	private boolean read;
	/**
	 * Stays null until the first addAttachment call.
	 */
	private ArrayList<AttachmentBean> attachments;
	
	/**
	 * Debug dump of the parsed fields; the read flag and attachments list are not included.
	 */
	public void log() {
		
		Log.d(TAG, "id : " + messageId);
		Log.d(TAG, "title : " + title);
		Log.d(TAG, "display-body : " + displayBody);
		Log.d(TAG, "posted-on : " + postDate);
		Log.d(TAG, "author-id : " + authorId);
		Log.d(TAG, "author-name : " + authorName);
		Log.d(TAG, "comments-count : " + commentCount);
		Log.d(TAG, "attachments-count : " + attachmentCount);
		Log.d(TAG, "private : " + privat);
		Log.d(TAG, "category-id : " + categoryId);
	}
	
	/**
	 * Builds the text "by <author> on <date>", formatting postDate with the same patterns as
	 * setPostDate but recomputing it on every call.
	 */
	public String getDescription() {
		StringBuffer desc = new StringBuffer();
		desc.append("by ");
		desc.append(authorName);
		desc.append(" on ");
		desc.append(DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM 'at' HH:mm", postDate));
		return desc.toString();
	}
	
	/**
	 * Creates the list on first use, so a message with no fetched attachments keeps a null list.
	 */
	public void addAttachment(AttachmentBean attachment) {
		if (attachments == null) {
			attachments = new ArrayList<AttachmentBean>();
		}
		attachments.add(attachment);
	}
	
	/**
	 * Returns null when no attachment has been added yet.
	 */
	public ArrayList<AttachmentBean> getAttachments() {
		return attachments;
	}
	
	/**
	 * The branch is chosen by the reported attachmentCount, not the list size; a count of zero or
	 * less gives an empty string. Otherwise each attachment's HTML is joined in insertion order.
	 */
	public String getFormattedAttachments() {
		if (attachmentCount > 0) {
			StringBuffer htmlAttachment = new StringBuffer();
			for (AttachmentBean attachment : attachments) {
				htmlAttachment.append(attachment.toHtml());
			}
			return htmlAttachment.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}
	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the displayBody
	 */
	public String getDisplayBody() {
		return displayBody;
	}
	/**
	 * @param displayBody the displayBody to set
	 */
	public void setDisplayBody(String displayBody) {
		this.displayBody = displayBody;
	}
	/**
	 * @return the postDate
	 */
	public String getPostDate() {
		return postDate;
	}
	/**
	 * @param postDate the postDate to set
	 */
	public void setPostDate(String postDate) {
		this.postDate = postDate;
		// The display string is recomputed on every set, so the cached value and the raw date
		// always change together.
		formattedPostDate = DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM 'at' HH:mm", this.postDate);
	}
	
	/**
	 * @return the post date formatted for display
	 */
	public String getFormattedPostDate() {
		return formattedPostDate;
	}

	/**
	 * @return the authorId
	 */
	public String getAuthorId() {
		return authorId;
	}
	/**
	 * @param authorId the authorId to set
	 */
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	/**
	 * @return the authorName
	 */
	public String getAuthorName() {
		return authorName;
	}
	/**
	 * @param authorName the authorName to set
	 */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	/**
	 * @return the commentCount
	 */
	public int getCommentCount() {
		return commentCount;
	}
	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * @return the attachmentCount
	 */
	public int getAttachmentCount() {
		return attachmentCount;
	}
	/**
	 * @param attachmentCount the attachmentCount to set
	 */
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	/**
	 * @param privat the privat to set
	 */
	public void setPrivate(boolean privat) {
		this.privat = privat;
	}

	/**
	 * @return the privat
	 */
	public boolean isPrivate() {
		return privat;
	}

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @param read the read to set
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return read;
	}
	
}
