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
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

/**
 * Task class responsible for getting, posting, editing, deleting and marking todo items
 */
public class TodoItemTask extends BaseTask<String, TodoItemBean, Void> {
	/**
	 * enum containg types of action performed by this class
	 */
	public static enum TodoItemAction {
		GET_TODO_ITEM,
		POST_TODO_ITEM,
		EDIT_TODO_ITEM,
		DELETE_TODO_ITEM,
		MARK_COMPLETE,
		MARK_UNCOMPLETE
	};
	
	/**
	 * Todo item callback interface to call the callback methods
	 */
	public static interface TodoItemCallback {
		void onTodoItemFound(TodoItemBean todoItem);
		void onTodoItemPosted(TodoItemBean todoItem);
		void onTodoItemUpdated(TodoItemBean todoItem);
		void onTodoItemDeleted();
		void markedComplete();
		void markedUncomplete();
		void onError(Errors err);
		void onCompleted();
	}
	
	/* member variables */
	private TodoItemAction action;
	private TodoItemCallback callback;
	/**
	 * Defaults to false. When true, a successful fetch first deletes the cached items of
	 * Constant.currentTodo, and onProgressUpdate does not dismiss the progress dialog.
	 */
	private boolean refresh;
	
	/**
	 * TodoItemTask constructor
	 * @param context Context of the application
	 * @param title title of progress dialog
	 * @param message text to display in progress dialog
	 * @param _callback callback interface to call the overridden methods
	 * @param _action specific action to be performed by this task
	 */
	protected TodoItemTask(Context context, String title, String message, TodoItemCallback _callback, TodoItemAction _action){
		super(context, title, message);
		action = _action;
		callback = _callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The network is checked first, so with no connection NETWORK_ERROR is reported even if
		// the arguments are also wrong.
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
		} else if(params.length < 4 || params.length > 5) {
			setError(Errors.INVALID_PARAMETERS);
		} else {
			switch (action) {
			case GET_TODO_ITEM:
				getTodoItems(params);
				break;
				
			case POST_TODO_ITEM:
				postTodoItem(params);
				break;
				
			case EDIT_TODO_ITEM:
				editTodoItem(params);
				break;
				
			case DELETE_TODO_ITEM:
				deleteTodoItem(params);
				break;
				
			case MARK_COMPLETE:
				markTodoItem(true, params);
				break;
				
			case MARK_UNCOMPLETE:
				markTodoItem(false, params);
				break;
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(TodoItemBean... values) {
		// Updates that arrive after an error has been set, or after cancellation, are dropped
		// without reaching the callback.
		if(!hasError() && !isCancelled()) {
			// Outside a refresh, the first update closes the dialog; during a refresh it is left
			// open here.
			if(pd != null && !refresh) pd.dismiss();
			
			switch(action) {
			case GET_TODO_ITEM:
				callback.onTodoItemFound(values[0]);
				break;
			case POST_TODO_ITEM:
				// A null first value produces no onTodoItemPosted.
				if(values[0] != null) callback.onTodoItemPosted(values[0]);
				break;
			case EDIT_TODO_ITEM:
				callback.onTodoItemUpdated(values[0]);
				break;
			case DELETE_TODO_ITEM:
				// The delete and mark helpers call publishProgress with no values, so values is
				// empty in these three cases and must not be indexed.
				callback.onTodoItemDeleted();
				break;
			case MARK_COMPLETE:
				callback.markedComplete();
				break;
			case MARK_UNCOMPLETE:
				callback.markedUncomplete();
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Unless cancelled, exactly one of onError or onCompleted runs. A post whose read-back
		// step is skipped sets no error, so it still ends in onCompleted.
		super.onPostExecute(result);
		if(!isCancelled()) {
			if(hasError()) {
				callback.onError(getError());
			} else {
				callback.onCompleted();
			}
		}
	}
	
	/* HTTP request functions */
	private void getTodoItems(String... params) {
		String todoUrl = Api.getTodoItems(params[0], params[3]);
		
		try {
			HttpResponse todoResponse = ApiRequester.GET(todoUrl, params[1], params[2]);
			
			if (todoResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The cache is keyed by Constant.currentTodo rather than by the arguments, and it
				// is cleared only after a 200 response, so a failed request leaves the old cache
				// in place.
				if(refresh) {
					Constant.database.deleteTodoItems(Constant.currentTodo.getTodoId(), null);
				}
				
				InputStream in = todoResponse.getEntity().getContent();
				TodoItemParser parser = new TodoItemParser(false, new IParser<TodoItemBean>() {

					@Override
					public void onRecordFound(TodoItemBean record) {
						// Each record is forwarded as soon as it is parsed; onComplete stays empty
						// because the full list is not needed.
						publishProgress(record);
					}

					@Override
					public void onComplete(ArrayList<TodoItemBean> records) {
					}
				});
				
				parser.parse(in);
			} else {
				setError(Errors.ERROR_TODO_ITEM_GET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void postTodoItem(String... params) {
		String todoUrl = Api.getTodoItems(params[0], params[3]);
		try {
			HttpResponse todoItemResponse = ApiRequester.POST(todoUrl, params[1], params[2], params[4]);
			
			// Creation is confirmed by 201, and the new item is then read back from the Location
			// header value with ".xml" appended.
			if (todoItemResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				Header[] locationHeader = todoItemResponse.getHeaders("Location");
				// With zero or several Location headers, or a non-200 read-back, nothing is
				// published and no error is set.
				if(locationHeader.length == 1) {
					String location = locationHeader[0].getValue() + ".xml";
					
					HttpResponse newTodoItemResponse = ApiRequester.GET(location, params[1], params[2]);
					
					if(newTodoItemResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream in = newTodoItemResponse.getEntity().getContent();
						TodoItemParser parser = new TodoItemParser(true, new IParser<TodoItemBean>() {

							@Override
							public void onRecordFound(TodoItemBean record) {
								publishProgress(record);
							}

							@Override
							public void onComplete(ArrayList<TodoItemBean> records) {
							}
						});
						
						parser.parse(in);
					}
				}
			} else {
				setError(Errors.ERROR_TODO_ITEM_POST);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void deleteTodoItem(String... params) {
		String todoItemUrl = Api.getDeleteTodoItem(params[0], params[3]);
		
		try {
			HttpResponse todoResponse = ApiRequester.DELETE(todoItemUrl, params[1], params[2]);
			
			if(todoResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Publishing no record still runs onProgressUpdate, which calls onTodoItemDeleted.
				publishProgress();
			} else {
				setError(Errors.ERROR_TODO_ITEM_DELETE);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}
	
	private void editTodoItem(String... params) {
		String todoItemUrl = Api.getEditTodoItem(params[0], params[3]);
		try {
			HttpResponse todoItemResponse = ApiRequester.PUT(todoItemUrl, params[1], params[2], params[4]);
			
			if(todoItemResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String location = "todo_items/" + params[3] + ".xml";
				
				String itemDetailUrl = Api.getTodoItem(params[0], location);
				
				HttpResponse itemDetailResponse = ApiRequester.GET(itemDetailUrl, params[1], params[2]);
				
				if(itemDetailResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = itemDetailResponse.getEntity().getContent();
					
					TodoItemParser parser = new TodoItemParser(true, new IParser<TodoItemBean>() {
	
						@Override
						public void onRecordFound(TodoItemBean record) {
							publishProgress(record);
						}
	
						@Override
						public void onComplete(ArrayList<TodoItemBean> records) {
						}
					});
					
					parser.parse(in);
				} else {
					setError(Errors.ERROR_TODO_ITEM_EDIT);
				}
			} else {
				// A rejected PUT has its response body printed before the generic HTTP_ERROR is
				// set, unlike a failed read-back, which gets ERROR_TODO_ITEM_EDIT.
				InputStream in = todoItemResponse.getEntity().getContent();
				Util.printInputStream(in);
				setError(Errors.HTTP_ERROR);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}
	
	private void markTodoItem(boolean complete, String... params) {
		String markUrl = Api.getMarkTodoItem(params[0], params[3], complete);
		
		try {
			// The mark request sends no body; the complete flag selects both the URL and the error
			// code.
			HttpResponse todoResponse = ApiRequester.PUT(markUrl, params[1], params[2], null);
			
			if(todoResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				publishProgress();
			} else {
				setError(complete ? Errors.ERROR_TODO_ITEM_MARK_COMPLETE : Errors.ERROR_TODO_ITEM_MARK_UNCOMPLETE);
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
	 * Must be called before execute; it is the only way to set refresh.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
