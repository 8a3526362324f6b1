/*
 * Downloads the people list from the API in the background, either for a whole company or for one
 * project, and streams each parsed person to the callback on the UI thread. PersonParser reports
 * each record through publishProgress, which drives onProgressUpdate, and the full list through
 * runOnUiThread. Errors set during the run are reported in onPostExecute.
 */
package com.mellerel.Digicamp.people;

import android.app.Activity;
import android.content.Context;

import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class PeopleTask extends BaseTask<String, PersonBean, Void>
{
	public interface PeopleCallback
	{
		public void onPersonFound(PersonBean person);
		public void onError(Errors error);
		public void onComplete(ArrayList<PersonBean> people);
	}
	
	private PeopleCallback callback;
	
	/**
	 * Protected, so tasks are created from this package or from subclasses. Call execute with
	 * company, username and password, plus an optional project id.
	 */
	protected PeopleTask(Context context, String loadingTitle, String loadingMessage, PeopleCallback callback)
	{
		super(context, loadingTitle, loadingMessage);
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		if (!Util.isNetworkAvailable(mContext))
		{
			setError(Errors.NETWORK_ERROR);
			return null;
		}
		else if (params.length < 3 || params.length > 4)
		{
			// if length is less than 3 or greater than 4 set an error. company, username, password is required at 
			// least - projectId is only needed in case of downloading people list of a particular project
			setError(Errors.INVALID_PARAMETERS);
			return null;
		}
		else
		{
			String company = params[0];
			String projectId = null;
			
			if (params.length == 4)
			{
				projectId = params[3];
			}
			
			String url = Api.getPeople(company, projectId); 
			
			try
			{
				// Username and password are passed with the request, and any status other than
				// HTTP 200 counts as an HTTP error.
				HttpResponse response = ApiRequester.GET(url, params[1], params[2]);
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream inputStream = response.getEntity().getContent();
					PersonParser parser = new PersonParser(false, new IParser<PersonBean>()
					{
						@Override
						public void onRecordFound(PersonBean record)
						{
							publishProgress(record);
						}
						
						@Override
						public void onComplete(final ArrayList<PersonBean> records)
						{
							// onComplete runs on the background thread while parsing, so it is
							// posted to the UI thread. When the context is not an Activity, the
							// callback's onComplete is never called.
							if (mContext instanceof Activity)
							{
								((Activity)mContext).runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										callback.onComplete(records);
									}
								});
							}
						}
					});
					parser.parse(inputStream);
				}
				else
				{
					setError(Errors.HTTP_ERROR);
					return null;
				}
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
				return null;
			} catch (IOException e)
			{
				e.printStackTrace();
				setError(Errors.HTTP_ERROR);
				return null;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(PersonBean... values)
	{
		// The loading dialog is dismissed on the first record so rows can appear while the rest
		// downloads. Records that arrive after an error or cancellation are dropped.
		if (!hasError() && !isCancelled())
		{
			if (pd != null)
			{
				pd.dismiss();
			}
			callback.onPersonFound(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (!isCancelled() && hasError())
		{
			callback.onError(getError());
		}
	}
}
