/*
 * Runs one milestone API call in the background, chosen by the MilestoneAction passed to the
 * constructor, and reports the outcome through a MilestoneCallback. doInBackground first checks
 * the network and the argument count, then dispatches on the action. The helpers build a URL from
 * params[0] and params[3] and pass params[1] and params[2] to ApiRequester with every request.
 * Success is sent through publishProgress to onProgressUpdate, which calls the callback method
 * that matches the action. Failures are stored with setError, and onPostExecute then calls either
 * onError or onCompleted. GET_MILESTONE publishes nothing; its parsed records reach the app only
 * through the database.
 */
package com.mellerel.Digicamp.milestone;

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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class MilestoneTask extends BaseTask<String, MilestoneBean, Void>{

	public static enum MilestoneAction {
		GET_MILESTONE,
		CREATE_MILESTONE,
		EDIT_MILESTONE,
		DELETE_MILESTONE,
		MARK_COMPLETE,
		MARK_UNCOMPLETE
	}
	
	private MilestoneCallback callback;
	
	private MilestoneAction action;
	
	/**
	 * When true, onProgressUpdate skips pd.dismiss().
	 */
	private boolean refresh;

	public MilestoneTask(Context context,
			String loadingTitle,
			String loadingMessage,
			MilestoneCallback callback,
			MilestoneAction action) {
		super(context, loadingTitle, loadingMessage);
		this.action = action;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Checks run in order: network first, then argument count. Every action reads params[0] to
		// params[3]; CREATE, EDIT and the two mark actions also read params[4].
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
		} else if (params.length < 4 || params.length > 5) {
			setError(Errors.INVALID_PARAMETERS);
		} else {
			switch (action) {
				case GET_MILESTONE: getMilestones(params); break;
				case CREATE_MILESTONE: createMilestone(params); break;
				case EDIT_MILESTONE: editMilestone(params); break;
				case DELETE_MILESTONE: deleteMilestone(params); break;
				case MARK_COMPLETE: markMilestone(true, params); break;
				case MARK_UNCOMPLETE: markMilestone(false, params); break;
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(MilestoneBean... values) {
		// Nothing is delivered once an error is set or the task is cancelled. GET_MILESTONE has no
		// case here because it never publishes.
		if (!hasError() && !isCancelled()) {
			if (pd != null && !refresh)
				pd.dismiss();
			switch (action) {
				case CREATE_MILESTONE: callback.onMilestoneCreated(values[0]); break;
				case EDIT_MILESTONE: callback.onMilestoneUpdated(values[0]); break;
				case DELETE_MILESTONE: callback.onMilestoneDeleted(); break;
				case MARK_COMPLETE: callback.markedComplete(); break;
				case MARK_UNCOMPLETE: callback.markedUncomplete(); break;
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// After the background work, exactly one of onError or onCompleted runs.
		if (hasError()) {
			callback.onError(getError());
		} else {
			callback.onCompleted();
		}
	}

	private void getMilestones(String... params) {
		String request = Api.getMilestones(params[0], params[3]);
		HttpResponse response;

		try {
			response = ApiRequester.GET(request, params[1], params[2]);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The local milestones for params[3] are deleted only after a 200 reply. The
				// parser then re-inserts each parsed record into Constant.database, and any other
				// status leaves local data as it was.
				Constant.database.deleteMilestone(params[3], null);
				
				InputStream in = response.getEntity().getContent();
				// A null callback means records are only stored, never published.
				MilestoneParser parser = new MilestoneParser(false, null);
				parser.parse(in);
				
			} else {
				setError(Errors.ERROR_MILESTONE_GET);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void createMilestone(String... params) {
		String milestoneUrl = Api.getCreateMilestone(params[0], params[3]);
		try {
			HttpResponse milestoneResponse = ApiRequester.POST(milestoneUrl, params[1], params[2], params[4]);
			// Creation counts as successful only on 201 Created. Editing below expects 200
			// instead.
			if (milestoneResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				InputStream in = milestoneResponse.getEntity().getContent();
				MilestoneParser parser = new MilestoneParser(false, new IParser<MilestoneBean>() {
					
					@Override
					public void onRecordFound(MilestoneBean record) {
						// Each parsed record is published and reaches callback.onMilestoneCreated
						// as values[0]. The parser has already inserted it into Constant.database
						// when that is set.
						publishProgress(record);
					}
					@Override
					public void onComplete(ArrayList<MilestoneBean> records) {}
				});
				parser.parse(in);
			} else {
				setError(Errors.ERROR_MILESTONE_POST);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);

		}
	}

	private void editMilestone(String... params) {
		String editUrl = Api.getEditMilestone(params[0], params[3]);
		try {
			HttpResponse milestoneResponse = ApiRequester.POST(editUrl, params[1], params[2], params[4]);
			if (milestoneResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = milestoneResponse.getEntity().getContent();
				MilestoneParser parser = new MilestoneParser(false, new IParser<MilestoneBean>() {
					
					@Override
					public void onRecordFound(MilestoneBean record) {
						// Published records reach callback.onMilestoneUpdated as values[0].
						publishProgress(record);
					}
					@Override
					public void onComplete(ArrayList<MilestoneBean> records) {}
				});
				parser.parse(in);
			} else {
				setError(Errors.ERROR_MILESTONE_EDIT);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void deleteMilestone(String... params) {
		String milestoneUrl = Api.getDeleteMilestone(params[0], params[3]);
		try {
			// A 200 reply publishes with no values, which onProgressUpdate does not index for
			// DELETE_MILESTONE.
			HttpResponse milestoneResponse = ApiRequester.DELETE(milestoneUrl, params[1], params[2]);
			if (milestoneResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				publishProgress();
			} else {
				setError(Errors.ERROR_MILESTONE_DELETE);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setError(Errors.HTTP_ERROR);
		}
	}

	private void markMilestone(boolean complete, String... params) {
		// params[4] and the complete flag are both passed to the URL builder, and the PUT below
		// sends a null body.
		String markUrl = Api.getMarkMilestone(params[0], params[3], params[4], complete);
		try {
			HttpResponse milestoneResponse = ApiRequester.PUT(markUrl, params[1], params[2], null);
			if (milestoneResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				publishProgress();
			} else {
				// The error code depends on the requested direction, so callers can tell a failed
				// complete from a failed uncomplete.
				setError(complete ? Errors.ERROR_MILESTONE_MARK_COMPLETE : Errors.ERROR_MILESTONE_MARK_UNCOMPLETE);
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
	 * Takes effect only if called before the task publishes progress.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	
	/**
	 * Each success method matches one action, and onCompleted or onError follows after every run.
	 */
	public interface MilestoneCallback {
		public void onMilestoneCreated(MilestoneBean newMilestone);
		public void onMilestoneUpdated(MilestoneBean updatedMilestone);
		public void onMilestoneDeleted();
		public void markedComplete();
		public void markedUncomplete();
		public void onCompleted();
		public void onError(Errors error);
	}
}
