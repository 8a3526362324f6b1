package com.mellerel.Digicamp.todo;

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
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class TodoTask extends BaseTask<String, TodoBean, Void> {

	public enum TodoAction {
		GET_TODO, POST_TODO, DELETE_TODO, EDIT_TODO
	};

	/**
	 * onTodoFound can fire any number of times, including zero, before onCompleted or onError.
	 * Those two fire at most once between them, and none of the methods fire after cancellation.
	 */
	public interface TodoCallback {
		void onTodoFound(TodoBean todo);

		void onTodoPosted(TodoBean todo);

		void onTodoDeleted();

		void onTodoUpdated();

		void onCompleted();

		void onError(Errors error);
	}

	private TodoAction action = null;
	private TodoCallback callback = null;
	/**
	 * When true, a successful GET first purges the cached lists of Constant.currentProject from
	 * the database, and onProgressUpdate leaves the progress dialog up.
	 */
	private boolean refresh = false;

	/**
	 * The action is fixed for the task's life and selects both the background branch and which
	 * callback method onProgressUpdate invokes.
	 */
	protected TodoTask(Context context, String title, String message,
			TodoCallback callback, TodoAction action) {
		super(context, title, message);
		this.action = action;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Checked first, so without a network no request is attempted and the caller gets onError
		// with NETWORK_ERROR.
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
		} else if (params.length >= 4 && params.length <= 5) {
			switch (action) {
			case GET_TODO:
				getTodo(params);
				break;
			case POST_TODO:
				postTodo(params);
				break;
			case DELETE_TODO:
				deleteTodo(params);
				break;
			case EDIT_TODO:
				editTodo(params);
				break;
			}
		} else {
			setError(Errors.INVALID_PARAMETERS);
		}

		// The outcome travels in the error state that onPostExecute reads, not in this return
		// value.
		return null;
	}

	@Override
	protected void onProgressUpdate(TodoBean... todo) {
		// Records are delivered only while no error has been recorded and the task is not
		// cancelled.
		if (!hasError() && !isCancelled()) {
			// Outside a refresh, the first update dismisses the dialog.
			if (pd != null && !refresh)
				pd.dismiss();

			if (action == TodoAction.GET_TODO) {
				callback.onTodoFound(todo[0]);
			} else if (action == TodoAction.POST_TODO && todo[0] != null) {
				callback.onTodoPosted(todo[0]);
			} else if (action == TodoAction.DELETE_TODO) {
				callback.onTodoDeleted();
			} else if (action == TodoAction.EDIT_TODO) {
				callback.onTodoUpdated();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// super runs first, then onError or onCompleted is called, unless the task was cancelled.
		super.onPostExecute(result);
		if (!isCancelled()) {
			if (hasError()) {
				callback.onError(getError());
			} else {
				callback.onCompleted();
			}
		}
	}

	private void getTodo(String... params) {
		// params : [0] : company, [1] : username, [2] : password, [3] : projectId
		String todoUrl = Api.getTodos(params[0], params[3]);
		try {
			HttpResponse todoResponse = ApiRequester.GET(todoUrl, params[1],
					params[2]);
			if (todoResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				// Avoid duplication of todo records if it's synced to the
				// database that there exists 2 or more with the same project
				// Id
				if (refresh)
					Constant.database.deleteTodo(Constant.currentProject
							.getProjectId(), null);

				// The purge happens only after a 200 reply, so a failed refresh keeps the cached
				// lists. It is keyed by Constant.currentProject, not params[3], so params[3]
				// should name that same project.
				InputStream in = todoResponse.getEntity().getContent();
				TodoParser parser = new TodoParser(false, new IParser<TodoBean>() {

					public void onComplete(ArrayList<TodoBean> list) {
					}

					public void onRecordFound(TodoBean item) {
						publishProgress(item);
					}
				});
				parser.parse(in);
			} else {
				setError(Errors.ERROR_TODO_GET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	/**
	 * Creating takes two requests: POST the XML and expect 201 Created, then fetch the new list
	 * from the Location header so the callback receives the server's copy.
	 */
	private void postTodo(String... params) {
		// params : [0] : company, [1] : username, [2] : password, [3] : projectId, [4] : xml
		String todoUrl = Api.getTodos(params[0], params[3]);
		try {
			HttpResponse todoResponse = ApiRequester.POST(todoUrl, params[1],
					params[2], params[4]);
			if (todoResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_CREATED) {
				Header[] listHeader = todoResponse.getHeaders("Location");
				// Exactly one Location header is needed. With none or several, no follow-up fetch
				// is made.
				URI listUri = listHeader.length == 1 ? resolveLocation(todoUrl,
						listHeader[0].getValue()) : null;
				// A missing, duplicated or foreign Location ends the task with no error and no
				// onTodoPosted, so only onCompleted fires.
				if (listUri != null) {

					String listUrl = listUri.toString() + ".xml";
					HttpResponse newTodoResponse = ApiRequester.GET(listUrl,
							params[1], params[2]);

					// A non-200 on this follow-up also ends without an error being set.
					if (newTodoResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = newTodoResponse.getEntity()
								.getContent();
						TodoParser parser = new TodoParser(true,
								new IParser<TodoBean>() {

									public void onComplete(
											ArrayList<TodoBean> list) {
									}

									public void onRecordFound(TodoBean item) {
										publishProgress(item);
									}
								});
						parser.parse(in);
					}
				}
			} else {
				setError(Errors.ERROR_TODO_POST);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	/**
	 * params[3] here is the list's id, not a project id.
	 */
	private void deleteTodo(String... params) {
		// params : [0] : company, [1] : username, [2] : password, [3] : todoId
		String todoUrl = Api.getDeleteTodo(params[0], params[3]);
		try {
			HttpResponse todoResponse = ApiRequester.DELETE(todoUrl, params[1],
					params[2]);
			// Only 200 counts as success. publishProgress with no values still reaches
			// onProgressUpdate, which calls onTodoDeleted.
			if (todoResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
				publishProgress();
			else
				setError(Errors.ERROR_TODO_DELETE);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	/**
	 * It mirrors deleteTodo with a PUT carrying the XML body. A 200 leads to onTodoUpdated, and
	 * any other status records ERROR_TODO_EDIT.
	 */
	private void editTodo(String... params) {
		// params : [0] : company, [1] : username, [2] : password, [3] : todoId, [4] : xml
		String todoUrl = Api.getEditTodo(params[0], params[3]);
		try {
			HttpResponse todoResponse = ApiRequester.PUT(todoUrl, params[1],
					params[2], params[4]);
			if (todoResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
				publishProgress();
			else
				setError(Errors.ERROR_TODO_EDIT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	/**
	 * It must be set before the task is executed, since doInBackground and onProgressUpdate both
	 * read it.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	private static URI resolveLocation(String requestUrl, String location) {
		try {
			URI base = URI.create(requestUrl);
			URI target = base.resolve(location);
			if (base.getScheme().equalsIgnoreCase(target.getScheme())
					&& base.getHost() != null
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getPort() == target.getPort())
				return target;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}
}
