/*
 * Base AsyncTask that can show a progress dialog while it runs and that records an error for
 * subclasses. The dialog is created only when both title and message are given. It is shown in
 * onPreExecute and dismissed in onPostExecute, and cancelling it cancels the task with
 * interruption. error stays null unless setError is called, so hasError separates failed runs from
 * successful ones.
 */
package com.mellerel.Digicamp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public abstract class BaseTask <Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected Context mContext;
	protected ProgressDialog pd;
	protected Errors error;
	
	protected BaseTask(Context context, String title, String message) {
		if (title != null && message != null) {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(message);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
		error = null;
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		if (pd != null) {
			pd.show();
		}
	}
	
	@Override
    protected void onPostExecute(Result result) {
        if (pd != null) {
        	if (pd.isShowing()) {
        		pd.dismiss();
        	}
        }
	}
	
	protected void setError(Errors error) {
		this.error = error;
	}
	
	protected Errors getError() {
		return this.error;
	}
	
	protected boolean hasError() {
		return this.error != null;
	}
}
