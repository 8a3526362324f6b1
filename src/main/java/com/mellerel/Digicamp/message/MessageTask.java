/*
 * Runs one MessageAction against the server on an AsyncTask-style background thread and reports to
 * a MessageCallback on the UI thread. Params are company, user, password and an id (project id for
 * get and post, message id for delete and edit), with a body fifth for post and edit. Each parsed
 * or confirmed result goes through publishProgress to onProgressUpdate, which dispatches by
 * action. onPostExecute then calls onError or onCompleted once, unless the task was cancelled. An
 * error recorded with setError suppresses later progress dispatch.
 */
package com.mellerel.Digicamp.message;

import android.content.Context;

import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class MessageTask extends BaseTask<String, MessageBean, Void> {

	private MessageCallback callback;
	private MessageAction action;
	/**
	 * Read by getMessages on the background thread, so setRefresh must be called before execute.
	 */
	private boolean refresh;

	protected MessageTask(Context context, String loadingTitle, String loadingMessage, MessageCallback callback,
			MessageAction action) {
		super(context, loadingTitle, loadingMessage);

		this.callback = callback;
		this.action = action;
	}

	@Override
	protected Void doInBackground(String... params) {

		// Checked before the params, so with no network the error is always NETWORK_ERROR.
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
			return null;
		}

		// Four params suffice for get and delete; post and edit read a fifth, the request body.
		if (params.length < 4 || params.length > 5) {
			setError(Errors.INVALID_PARAMETERS);
			return null;
		}

		switch (action) {
			case GET_MESSAGES:
				getMessages(params);
				break;
			case POST_MESSAGE:
				postMessage(params);
				break;
			case DELETE_MESSAGE:
				deleteMessage(params);
				break;
			case EDIT_MESSAGE:
				editMessage(params);
				break;
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(MessageBean... values) {

		// Once an error is set, further records are dropped instead of reaching the callback.
		if (hasError() || isCancelled()) {
			return;
		}

		// The loading dialog is dismissed at the first result, so rows can appear while parsing
		// continues.
		if (pd != null) {
			pd.dismiss();
		}

		if (action == MessageAction.GET_MESSAGES) {

			callback.onMessageFound(values[0]);

		} else if (action == MessageAction.POST_MESSAGE) {
			if (values[0] != null) {
				callback.onMessagePosted(values[0]);
			}
		} else if (action == MessageAction.DELETE_MESSAGE) {
			// Delete publishes with no values, so values is not read for it.
			callback.onMessageDeleted();
		} else if (action == MessageAction.EDIT_MESSAGE) {
			callback.onMessageUpdated(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// A cancelled task calls neither onError nor onCompleted.
		if (!isCancelled()) {
			if (hasError()) {
				callback.onError(getError());
			} else {
				callback.onCompleted();
			}
		}
	}

	private void getMessages(String... params) {
		String messageUrl = Api.getMessages(params[0], params[3]);

		try {
			HttpResponse messageResponse = ApiRequester.GET(messageUrl, params[1], params[2]);

			if (messageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The cache is cleared only after a 200 response, so a failed refresh leaves
				// cached posts in place.
				if (refresh) {
					/**
					 * Remove previous message from database.
					 * And fetch recent messages from server.
					 */
					Constant.database.deleteMessage(params[3], null);
				}

				InputStream in = messageResponse.getEntity().getContent();

				// Besides publishing each record, the parser also inserts it into the local
				// database.
				MessageParser parser = new MessageParser(false, new IParser<MessageBean>() {

					@Override
					public void onRecordFound(MessageBean record) {
						publishProgress(record);
					}

					@Override
					public void onComplete(ArrayList<MessageBean> records) {
					}
				});
				parser.parse(in);
			} else {
				setError(Errors.ERROR_MESSAGE_GET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}

	}

	private void postMessage(String... params) {
		String messageUrl = Api.getMessages(params[0], params[3]);

		try {
			HttpResponse messageResponse = ApiRequester.POST(messageUrl, params[1], params[2], params[4]);

			if (messageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				// A created post is located through the Location header; unless exactly one is
				// present, the task completes with no error and no posted message.
				Header[] locationHeader = messageResponse.getHeaders("Location");

				if (locationHeader.length == 1) {
					String location = locationHeader[0].getValue();

					// remove the starting slash (/)
					location = location.substring(1);

					String singleMessageUrl = Api.getMessage(params[0], location);

					HttpResponse newMessageResponse = ApiRequester.GET(singleMessageUrl, params[1], params[2]);

					// A non-200 fetch of the new post sets no error, so the caller sees
					// onCompleted without onMessagePosted.
					if (newMessageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						InputStream in = newMessageResponse.getEntity().getContent();

						MessageParser parser = new MessageParser(true, new IParser<MessageBean>() {

							@Override
							public void onRecordFound(MessageBean record) {
								publishProgress(record);
							}

							@Override
							public void onComplete(ArrayList<MessageBean> records) {
							}
						});
						parser.parse(in);
					}
				}
			} else {
				setError(Errors.ERROR_MESSAGE_POST);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void deleteMessage(String... params) {
		String messageUrl = Api.getDeleteMessage(params[0], params[3]);

		try {
			HttpResponse messageResponse = ApiRequester.DELETE(messageUrl, params[1], params[2]);

			if (messageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The local row is removed before the UI is told through publishProgress.
				Constant.database.deleteMessage(Constant.currentProject.getProjectId(), params[3]);
				publishProgress();
			} else {
				setError(Errors.ERROR_MESSAGE_DELETE);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void editMessage(String... params) {
		String messageUrl = Api.getEditMessage(params[0], params[3]);

		try {
			HttpResponse messageResponse = ApiRequester.PUT(messageUrl, params[1], params[2], params[4]);

			if (messageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// PUT gives no Location header, so the path is built from the message id in the
				// same form: id 42 gives "posts/42.xml".
				String location = "posts/" + params[3] + ".xml";

				String singleMessageUrl = Api.getMessage(params[0], location);

				HttpResponse updatedMessageResponse = ApiRequester.GET(singleMessageUrl, params[1], params[2]);

				if (updatedMessageResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					InputStream in = updatedMessageResponse.getEntity().getContent();

					MessageParser parser = new MessageParser(true, new IParser<MessageBean>() {

						@Override
						public void onRecordFound(MessageBean record) {
							publishProgress(record);
						}

						@Override
						public void onComplete(ArrayList<MessageBean> records) {
						}
					});
					parser.parse(in);
				}
			} else {
				setError(Errors.ERROR_MESSAGE_EDIT);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	public enum MessageAction {
		GET_MESSAGES, POST_MESSAGE, DELETE_MESSAGE, EDIT_MESSAGE
	}

	/**
	 * Progress methods run once per published value; onError or onCompleted runs at most once, at
	 * the end.
	 */
	public interface MessageCallback {
		public void onMessageFound(MessageBean message);

		public void onMessagePosted(MessageBean message);

		public void onMessageDeleted();
		
		public void onMessageUpdated(MessageBean message);

		public void onError(Errors error);

		public void onCompleted();
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

}
