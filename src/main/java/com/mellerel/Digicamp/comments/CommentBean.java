/*
 * Holds one comment's fields, whether parsed from XML or built locally, and renders comments as
 * HTML for display. toHtml fills a fixed template with the avatar URL, author name and created
 * date, all HTML-escaped, plus the raw body and the HTML of any attachments. The template is built
 * once in the static block. The list overload joins one fragment per comment. Attachments are
 * added one at a time through addAttachment and are only rendered when attachmentCount is also
 * positive, so callers must set both.
 */
package com.mellerel.Digicamp.comments;

import android.text.TextUtils;
import android.util.Log;

import com.mellerel.Digicamp.attachments.AttachmentBean;
import com.mellerel.Digicamp.util.DateUtils;

import java.util.ArrayList;

public class CommentBean {
	// comment id
	private String commentId;

	// comment body
	private String commentBody;

	// commentable type .. post,todo_item etc...
	private CommentType type;

	// created date
	private String createdDate;

	// author-id
	private String authorId;

	// author-name
	private String authorName;

	/**
	 * Placed, escaped, in the template's img src. The parser fills it from the local database;
	 * when posting, it comes from the current user.
	 */
	private String avatarUrl;

	// attachments count
	private int attachmentCount;
	// attachments
	private ArrayList<AttachmentBean> attachments;

	/**
	 * Writes the scalar fields at debug level under TAG; the avatar URL and attachments are left
	 * out.
	 */
	public void log() {
		Log.d(TAG, "id : " + commentId);
		Log.d(TAG, "body : " + commentBody);
		Log.d(TAG, "commentable-type : " + type);
		Log.d(TAG, "created-at : " + createdDate);
		Log.d(TAG, "author-id : " + authorId);
		Log.d(TAG, "author-name : " + authorName);
	}

	private static final String TAG = "COMMENT_BEAN";

	// HTML template: avatar url, author name, created date, body, attachments html
	private static final StringBuffer WEB_DATA;

	static {
		// The five %s slots, in order, receive avatar URL, author name, created date, body and
		// attachment HTML; no other % appears, so String.format sees exactly five specifiers.
		// Argument values are not read as format codes, so a % inside a body is printed as is.
		WEB_DATA = new StringBuffer();
		WEB_DATA.append("<br><div style=\"padding:5px; margin:5px 0 0 0;\">");
		WEB_DATA.append("<div style=\"float:left ; margin:0 10px 5px 0 \">");
		WEB_DATA.append("<img src=\"%s\" width=\"41\" height=\"41\" ></div>");
		WEB_DATA.append("</div>");
		WEB_DATA.append("<div style=\"color:#000000; margin-left=40px; padding-left=10px; background-color: #E7E7E7;\">");
		WEB_DATA.append("<b style=\"margin:0;\">%s</b>");
		WEB_DATA.append("<p style=\"margin:0;\">%s</p>");
		WEB_DATA.append("</div>");
		WEB_DATA.append("<div style=\"clear:both\"></div>");
		WEB_DATA.append("<div style=\"text-align: justify;\">");
		WEB_DATA.append("<p style=\"margin:0;\">%s</p>");
		WEB_DATA.append("</div>%s");
		WEB_DATA.append("<hr>");
	}

	/**
	 * XML element names that the parser matches, ignoring case, to the setters of this class.
	 */
	public interface TAGS {
		String COMMENT_ID = "id";
		String COMMENT_BODY = "body";
		String COMMENT_TYPE = "commentable-type";
		String CREATED_DATE = "created-at";
		String AUTHOR_ID = "author-id";
		String AUTHOR_NAME = "author-name";
		String ATTACHMENT_COUNT = "attachments-count";
	}

	public enum CommentType {
		POST, TODO_ITEM, MILESTONE
	}

	/**
	 * Only the avatar, name and date pass through htmlEncode; the body and attachment markup are
	 * inserted as given. A null field stays null after htmlEncode, and String.format prints it as
	 * the text null.
	 */
	public static String toHtml(CommentBean comment) {
		return String.format(WEB_DATA.toString(),
				htmlEncode(comment.getAvatarUrl()),
				htmlEncode(comment.getAuthorName()),
				htmlEncode(comment.getCreatedDate()),
				comment.getCommentBody(), comment.getFormattedAttachments());
	}

	/**
	 * Lets missing fields reach String.format as null instead of being passed to
	 * TextUtils.htmlEncode.
	 */
	private static String htmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Appends each comment's fragment in list order; an empty list yields an empty string.
	 */
	public static String toHtml(ArrayList<CommentBean> comments) {
		StringBuffer buffer = new StringBuffer();
		for (CommentBean bean : comments) {
			buffer.append(toHtml(bean));
		}
		return buffer.toString();
	}

	public static CommentType getType(String type) {
		return (type.equalsIgnoreCase("post")) ? CommentType.POST
				: (type.equalsIgnoreCase("milestone") ? CommentType.MILESTONE
						: (type.equalsIgnoreCase("todo_item") ? CommentType.TODO_ITEM
								: null));
	}

	/**
	 * Creates the list on first use; duplicates are kept.
	 */
	public void addAttachment(AttachmentBean attachment) {
		if (attachments == null)
			attachments = new ArrayList<AttachmentBean>();
		attachments.add(attachment);
	}

	public ArrayList<AttachmentBean> getAttachments() {
		return attachments;
	}

	/**
	 * Both conditions must hold. For example, a count of 2 with no attachments added gives an
	 * empty string, and attachments added while the count is 0 are also omitted. Otherwise each
	 * attachment's own HTML is joined in insertion order.
	 */
	public String getFormattedAttachments() {
		if (attachmentCount <= 0 || attachments == null)
			return "";
		else {
			StringBuffer htmlAttachment = new StringBuffer();
			for (AttachmentBean attachment : attachments) {
				htmlAttachment.append(attachment.toHtml());
			}
			return htmlAttachment.toString();
		}
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentBody() {
		return commentBody;
	}

	public void setCommentBody(String commentBody) {
		this.commentBody = commentBody;
	}

	public CommentType getCommentType() {
		return type;
	}

	public void setCommentType(CommentType type) {
		this.type = type;
	}

	/**
	 * Unlike getType, an unrecognised string leaves the current type unchanged instead of setting
	 * null.
	 */
	public void setCommentType(String type) {
		if (type.equalsIgnoreCase("post")) {
			setCommentType(CommentType.POST);
		} else if (type.equalsIgnoreCase("milestone")) {
			setCommentType(CommentType.MILESTONE);
		} else if (type.equalsIgnoreCase("todo_item")) {
			setCommentType(CommentType.TODO_ITEM);
		}
	}

	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Stores the result of DateUtils.convertDateToFormat, reading the text with the pattern
	 * yyyy-MM-dd'T'HH:mm:ss'Z' and writing it as EEE, dd MMM 'at' HH:mm, rather than the given
	 * text.
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
				"EEE, dd MMM 'at' HH:mm", createdDate);
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

}
