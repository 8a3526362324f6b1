/*
 * Fetches the project list for a company over HTTP with basic credentials and streams each parsed
 * project to a ProjectCallback. doInBackground checks the network and argument count, issues the
 * GET and hands every record the parser finds to publishProgress. onProgressUpdate routes each
 * record by status, and onPostExecute ends with exactly one of onError or onComplete.
 */
package com.mellerel.Digicamp.project;

import android.content.Context;

import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class ProjectTask extends BaseTask<String, ProjectBean, Void>{
	
	private ProjectCallback callback;
	
	/**
	 * Protected, so it is created only from within this package or from subclasses.
	 */
	protected ProjectTask(Context context, String loadingTitle, String loadingMessage, ProjectCallback callback) {
		super(context, loadingTitle, loadingMessage);
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (!Util.isNetworkAvailable(mContext)) {
			setError(Errors.NETWORK_ERROR);
		} else if (params.length != 3) {
			setError(Errors.INVALID_PARAMETERS);
		} else {
			String url = Api.getProject(params[0]);
			
			try {
				HttpResponse response = ApiRequester.GET(url, params[1], params[2]);
				// Any status other than 200 is reported as a project-fetch error without reading
				// the body.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = response.getEntity().getContent();
					
					ProjectParser parser = new ProjectParser(new IParser<ProjectBean>() {

						@Override
						public void onRecordFound(ProjectBean record) {
							publishProgress(record);
						}

						@Override
						public void onComplete(ArrayList<ProjectBean> records) {
							//records are already delivered one by one
						}
					});
					
					parser.parse(in);
					
					// The stream is closed only on the success path; if parse or the read throws,
					// the catch blocks skip this close.
					in.close();
				} else {
					setError(Errors.ERROR_PROJECT_GET);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(ProjectBean... values) {
		// Once an error is set, records still queued for the UI are dropped. Any status that is
		// not ACTIVE, including an unparsed one, is treated as archived.
		if (!hasError()) {
			if (values[0].getStatus() == ProjectBean.Status.ACTIVE) {
				callback.onActiveProject(values[0]);
			} else {
				callback.onArchiveProject(values[0]);
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (hasError()) {
			callback.onError(getError());
		} else {
			callback.onComplete();
		}
	}
	
	/**
	 * Per-record methods fire as projects arrive, then exactly one of onError or onComplete
	 * follows when the task ends.
	 */
	public interface ProjectCallback {
		void onError(Errors error);
		void onComplete();
		void onArchiveProject(ProjectBean archiveProject);
		void onActiveProject(ProjectBean activeProject);
	}
}
