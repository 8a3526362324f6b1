/*
 * Runs in the background and either fetches the comments of one item or posts a new comment, then
 * delivers the results to a CommentCallback. doInBackground checks connectivity and the
 * parameters, builds the comment URL and runs the chosen action. Each comment goes through
 * publishProgress so that onProgressUpdate can hand it over. Failures are only recorded with
 * setError, and onPostExecute reports a recorded error unless the task was cancelled.
 */
package com.mellerel.Digicamp.comments;

import android.content.Context;

import com.mellerel.Digicamp.attachments.AttachmentBean;
import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class CommentTask extends BaseTask<String, CommentBean, Void> {
	private CommentCallback callback;
	private String username;
	private String password;
	private String company;
	private CommentAction action;

	public CommentTask(Context context, String loadingTitle,
			String loadingMessage, CommentCallback callback,
			CommentAction action) {
		super(context, loadingTitle, loadingMessage);
		this.callback = callback;
		this.action = action;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Parameters are company, username, password, type name, then a value passed with them to
		// Api.getComment; a sixth, the body, is read only when posting. The network is checked
		// first, so no request is made while offline.
		if (!Util.isNetworkAvailable(mContext))
			setError(Errors.NETWORK_ERROR);
		else if (params.length < 5 || params.length > 6)
			setError(Errors.INVALID_PARAMETERS);
		else {
			company = params[0];
			username = params[1];
			password = params[2];
			// An unknown type name becomes null here and is passed on to Api.getComment as it is.
			CommentBean.CommentType type = CommentBean.getType(params[3]);
			String commentUrl = Api.getComment(company, params[4], type);

			switch (action) {
			case GET_COMMENTS:
				getComments(commentUrl, username, password);
				break;
			case POST_COMMENT:
				// The posted comment is built locally from the current user's details, so it can
				// be shown without fetching the list again.
				CommentBean comment = new CommentBean();
				comment.setAuthorId(Constant.user.getAuthorId());
				comment.setAuthorName(Constant.user.getName());
				comment.setAvatarUrl(Constant.user.getAvatarUrl());
				comment.setCommentBody(params[5]);
				comment.setCreatedDate(DateUtils.formatDate(
						"EEE, dd MMM 'at' HH:mm", new Date()));
				postComment(commentUrl, username, password, comment);
				break;
			}
		}
		return null;
	}

	private void postComment(String commentUrl, String username,
			String password, CommentBean comment) {
		try {
			HttpResponse postResponse = ApiRequester.POST(commentUrl, username,
					password, comment.getCommentBody());
			// Only 201 Created counts as success; any other status records a post error and
			// publishes nothing.
			if (postResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				publishProgress(comment);
			} else
				setError(Errors.ERROR_COMMENT_POST);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void getComments(String commentUrl, String username,
			String password) {
		try {
			HttpResponse commentResponse = ApiRequester.GET(commentUrl,
					username, password);
			if (commentResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = commentResponse.getEntity().getContent();
				CommentParser parser = new CommentParser(
						new IParser<CommentBean>() {
							@Override
							public void onRecordFound(CommentBean record) {
								// Attachment details come from the local database, keyed by the
								// current project and the comment id, not from the response.
								// Comments without attachments are published directly.
								if (record.getAttachmentCount() > 0) {
									ArrayList<AttachmentBean> attachments = Constant.database
											.getAttachments(
													Constant.currentProject
															.getProjectId(),
													record.getCommentId(), null);
									if (attachments != null) {
										for (AttachmentBean attachment : attachments)
											record.addAttachment(attachment);
									}
									publishProgress(record);
								} else
									publishProgress(record);
							}

							// The full list is ignored because onRecordFound has already published
							// each comment.
							@Override
							public void onComplete(
									ArrayList<CommentBean> records) {
							}
						});
				// Parsing runs on this background thread and publishes comments as they are read.
				parser.parse(in);
			} else {
				setError(Errors.ERROR_COMMENT_GET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	@Override
	protected void onProgressUpdate(CommentBean... values) {
		// Updates arriving after an error or a cancellation are dropped; the first accepted update
		// closes the loading dialog.
		if (!hasError() && !isCancelled()) {
			if (pd != null)
				pd.dismiss();
			if (action == CommentAction.GET_COMMENTS)
				callback.onCommentFound(values[0]);
			else if (action == CommentAction.POST_COMMENT) {
				if (values[0] != null) {
					callback.onCommentPosted(values[0]);
				}
			}
		}
	}

	public interface CommentCallback {
		void onError(Errors error);

		void onCommentFound(CommentBean comment);

		void onCompleted(ArrayList<CommentBean> comments);

		void onCommentPosted(CommentBean comment);

	}

	public enum CommentAction {
		GET_COMMENTS, POST_COMMENT
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Errors are reported once, here, after the background work ends, and never for a
		// cancelled task.
		if (!isCancelled() && hasError())
			callback.onError(getError());
	}
}
