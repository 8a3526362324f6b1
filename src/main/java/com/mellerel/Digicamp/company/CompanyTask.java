/*
 * Fetches the company list in the background. doInBackground checks connectivity and the number of
 * parameters, then GETs the URL built by Api.getCompanies using the given credentials. It streams
 * the response through CompanyParser, publishing each parsed bean as progress, so the callback
 * receives companies one by one. onPostExecute then reports either the recorded error or
 * completion. Failures are stored with setError rather than thrown, and once an error is set
 * onProgressUpdate stops delivering.
 */
package com.mellerel.Digicamp.company;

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

public class CompanyTask extends BaseTask<String, CompanyBean, Void>{

	
	protected CompanyTask(Context context, String loadingTitle, String loadingMessage, CompanyCallback callback) {
		super(context, loadingTitle, loadingMessage);
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		if(!Util.isNetworkAvailable(mContext)){
			setError(Errors.NETWORK_ERROR);
		}else if(params.length >= 3  && params.length <=4){
			String company     = params[0];
			String username    = params[1];
			String password    = params[2];
			String projectId = null;
			if(params.length == 4){ projectId = params[3]; }
			
			String companiesUrl = Api.getCompanies(company, projectId);
			try {
				HttpResponse companiesResponse = ApiRequester.GET(companiesUrl, username, password);
				// Any status other than 200 is reported as HTTP_ERROR, and the body is not parsed.
				if(companiesResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					InputStream inputStream = companiesResponse.getEntity().getContent();		
					CompanyParser parser = new CompanyParser(new IParser<CompanyBean>() {
						@Override
						public void onRecordFound(CompanyBean record) {
							publishProgress(record);
						}
						
						@Override
						public void onComplete(ArrayList<CompanyBean> records) {
						}
					});
					
					parser.parse(inputStream);
				}else{
					setError(Errors.HTTP_ERROR);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
			}
		}else{
			setError(Errors.INVALID_PARAMETERS);
		}
		// The task returns nothing; all results reach the UI through callback.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(CompanyBean... values) {
		super.onProgressUpdate(values);
		
		if(!hasError()){
			// The loading dialog is dismissed when the first company arrives, so the list shows
			// while parsing continues.
			if(pd != null){ pd.dismiss(); }
			callback.onCompanyFound(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(hasError()){
			callback.onError(getError());
		}else{
			callback.onCompleted();
		}
	}
	
	private CompanyCallback callback;
	public interface CompanyCallback{
		public void onCompanyFound(CompanyBean company);
		public void onError(Errors error);
		public void onCompleted();
	}
	
}
