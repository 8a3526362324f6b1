/*
 * Runs one time-entry action against the API in the background: fetch all, create, delete or edit.
 * doInBackground checks the network and the parameter count, then dispatches on the action given
 * at construction. Each action sends its request through ApiRequester and parses any returned XML
 * with TimeEntryParser, publishing the beans as progress. onProgressUpdate then forwards each bean
 * to the matching TimeEntryCallback method on the UI thread. Failures are recorded with setError
 * and reported once in onPostExecute. setRefresh and setTimeEntryType are read during execution,
 * so they must be called before the task starts.
 */
package com.mellerel.Digicamp.timeentry;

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
 * Parameters: the first goes to the URL builders, the second and third go to ApiRequester with
 * every request, the fourth is the project, to-do item or entry id, and the fifth is the request body.
 */
public class TimeEntryTask extends BaseTask<String, TimeEntryBean, Void> {

	/**
	 * The action is fixed in the constructor and selects both the HTTP call in doInBackground and
	 * the callback method in onProgressUpdate.
	 */
	public enum TimeEntryAction {
		GET_ALL_TIME_ENTRY,
		POST_TIME_ENTRY,
		DELETE_TIME_ENTRY,
		EDIT_TIME_ENTRY
	}
	
	public interface TimeEntryCallback {
		void onTimeEntryDeleted();
		void onTimeEntryUpdated(TimeEntryBean timeEntryBean);
		void onTimeEntryPosted(TimeEntryBean timeEntryBean);
		void onTimeEntryFound(TimeEntryBean timeEntryBean);

		void onCompleted();
		void onError(Errors error);
	}
	
	/**
	 * Only postTimeEntry reads the type, using it to choose between the project and to-do creation
	 * URLs; the constructor sets TYPE_PROJECT by default.
	 */
	public enum TimeEntryType {
		TYPE_PROJECT,
		TYPE_TODO_ITEM
	}
	
	private TimeEntryAction action;
	private TimeEntryCallback callback;
	private TimeEntryType type;
	
	/**
	 * When true, the fetch clears stored entries for the target id before parsing, and progress
	 * updates leave the dialog showing.
	 */
	private boolean refresh;
	
	protected TimeEntryTask(Context context, String title, String message, TimeEntryCallback callback, TimeEntryAction action) {
		super(context, title, message);
		this.action = action;
		this.callback = callback;
		this.type = TimeEntryType.TYPE_PROJECT;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
		} else {
			// Four or five parameters are accepted; only the post and edit actions read the fifth
			// one, the body.
			if (params.length < 4 || params.length > 5) {
				setError(Errors.INVALID_PARAMETERS);
			} else {
				switch (action) {
				case GET_ALL_TIME_ENTRY:
					getTimeEntries(params);
					break;
				case POST_TIME_ENTRY:
					postTimeEntry(params);
					break;
				case DELETE_TIME_ENTRY:
					deleteTimeEntry(params);
					break;
				case EDIT_TIME_ENTRY:
					editTimeEntry(params);
					break;
				}
			}
		}
		// Results reach the caller only through publishProgress and the error state, so the return
		// value is unused.
		return null;
	}

	@Override
	protected void onProgressUpdate(TimeEntryBean... values) {
		// Once an error is set or the task is cancelled, any further updates are dropped.
		if (!hasError() && !isCancelled()) {
			// The first update closes the progress dialog, unless this is a refresh.
			if (pd != null && !refresh) {
				pd.dismiss();
			}
			switch (action) {
			case GET_ALL_TIME_ENTRY:
				callback.onTimeEntryFound(values[0]);
				break;
			case POST_TIME_ENTRY:
				// Delete publishes with no values, so its branch never reads values[0].
				if (values[0] != null) {
					callback.onTimeEntryPosted(values[0]);
				}
				break;
			case DELETE_TIME_ENTRY:
				callback.onTimeEntryDeleted();
				break;
			case EDIT_TIME_ENTRY:
				callback.onTimeEntryUpdated(values[0]);
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The callback receives exactly one of onError or onCompleted, and neither one if the task
		// was cancelled.
		if (!isCancelled()) {
			if (hasError()) {
				callback.onError(getError());
			} else {
				callback.onCompleted();
			}
		}
	}
	
	private void getTimeEntries(String... params) {
		String timeEntryUrl = Api.getTimeEntry(params[0], params[3], false);

		try {
			HttpResponse timeEntryResponse = ApiRequester.GET(timeEntryUrl, params[1], params[2]);
			if (timeEntryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (refresh) {
					// This clears the stale rows first, because the parser re-inserts each entry
					// through Constant.database as it parses.
					Constant.database.deleteTimeEntry(params[3], null);
				}
				InputStream in = timeEntryResponse.getEntity().getContent();
				// The parser runs in list mode, so each record is a new bean and is published as
				// soon as it closes; onComplete is unused because the UI is fed one record at a
				// time.
				TimeEntryParser parser = new TimeEntryParser(false, new IParser<TimeEntryBean>() {

					@Override
					public void onRecordFound(TimeEntryBean record) {
						publishProgress(record);
					}

					@Override
					public void onComplete(ArrayList<TimeEntryBean> records) {
					
					}
				});
				parser.parse(in);
			} else {
				this.setError(Errors.ERROR_TIME_ENTRY_GET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		}
	}
	
	private void postTimeEntry(String ...params) {
		String company = params[0];
		String targetId = params[3];
		boolean isToDo = type == TimeEntryType.TYPE_TODO_ITEM;
		String createTimeEntryUrl = Api.getCreateTimeEntry(company, targetId, isToDo);
		try {
			HttpResponse timeEntryResponse = ApiRequester.POST(createTimeEntryUrl, params[1], params[2], params[4]);
			// Creation must return 201 Created; the new entry is then read back from its Location,
			// with ".xml" appended, so a Location of ".../time_entries/12" becomes
			// ".../time_entries/12.xml".
			if (timeEntryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				Header[] locationHeader = timeEntryResponse.getHeaders("Location");
				// The new entry is fetched only when exactly one Location header is present and
				// the follow-up GET returns 200. In any other case nothing is published and no
				// error is set, so the callback gets onCompleted without onTimeEntryPosted.
				if (locationHeader.length == 1) {
					String location = locationHeader[0].getValue()+".xml";
					HttpResponse newTimeEntryResponse = ApiRequester.GET(location, params[1], params[2]);
					if (newTimeEntryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream in = newTimeEntryResponse.getEntity().getContent();
						// The follow-up response holds a single entry, so single mode fills the
						// parser's constructor bean.
						TimeEntryParser parser = new TimeEntryParser(true, new IParser<TimeEntryBean>() {

							@Override
							public void onRecordFound(TimeEntryBean record) {
								publishProgress(record);
							}

							@Override
							public void onComplete(ArrayList<TimeEntryBean> records) {
							
							}
						});
						parser.parse(in);
					}
				}
			} else {
				this.setError(Errors.ERROR_TIME_ENTRY_POST);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		}
	}
	
	
	private void deleteTimeEntry(String ...params) {
		String timeEntryUrl = Api.getDeleteTimeEntry(params[0], params[3]);
		try {
			HttpResponse timeEntryResponse = ApiRequester.DELETE(timeEntryUrl, params[1], params[2]);
			if (timeEntryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Publishing with no values is enough here, because onProgressUpdate calls
				// onTimeEntryDeleted without reading any bean.
				publishProgress();
			} else {
				this.setError(Errors.ERROR_TIME_ENTRY_DELETE);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		}
	}
	
	private void editTimeEntry(String ...params) {
		String timeEntryUrl = Api.getEditTimeEntry(params[0], params[3]);
		try {
			HttpResponse timeEntryResponse = ApiRequester.PUT(timeEntryUrl, params[1], params[2], params[4]);
			if (timeEntryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The PUT response is not parsed; the entry is read again from the same URL so the
				// callback receives the server's updated copy.
				HttpResponse itemDetailResponse = ApiRequester.GET(timeEntryUrl, params[1], params[2]);
				if (itemDetailResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = itemDetailResponse.getEntity().getContent();
					TimeEntryParser parser = new TimeEntryParser(true, new IParser<TimeEntryBean>() {

						@Override
						public void onRecordFound(TimeEntryBean record) {
							publishProgress(record);
						}

						@Override
						public void onComplete(ArrayList<TimeEntryBean> records) {
						
						}
					});
					parser.parse(in);
				}
			} else {
				this.setError(Errors.ERROR_TIME_ENTRY_EDIT);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(Errors.HTTP_ERROR);
		}
	}
	
	/**
	 * Besides setting the flag, this makes an existing progress dialog non-cancelable.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
		if (pd != null) {
			pd.setCancelable(false);
		}
	}
	
	public void setTimeEntryType(TimeEntryType type) {
		this.type = type;
	}
}
