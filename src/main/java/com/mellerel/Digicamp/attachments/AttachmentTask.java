package com.mellerel.Digicamp.attachments;

import android.content.Context;

import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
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

/**
 * Params are strings, and progress is reported one AttachmentBean at a time.
 */
public class AttachmentTask extends BaseTask<String, AttachmentBean, Void> 
{
	public enum AttachmentAction
	{
		GET_ATTACHMENT, REFRESH_ATTACHMENTS
	}
	
	private boolean isComment;
	private AttachmentCallback callback;
	private AttachmentAction action;
	
	public interface AttachmentCallback 
	{
		public void onAttachmentFound(AttachmentBean bean);
		public void onCompleted();
		public void onError(Errors error);
	}
	
	/**
	 * Constructor
	 * @param context Context
	 * @param isComment Is it content of a comment or Projects Attachments ?
	 * @param callback Callback to receive the attachment information
	 * @param action Action to perform in background
	 */
	public AttachmentTask(Context context, String loadingTitle, String loadingMessage, 
			boolean isComment, AttachmentCallback callback, AttachmentAction action)
	{
		super(context, loadingTitle, loadingMessage);
		this.callback = callback;
		this.isComment = isComment;
		this.action = action;
	}
	
	/**
	 * Params are company, username, password and project id; between 3 and 4 are accepted.
	 */
	@Override
	protected Void doInBackground(String... params) {
		
		// Params : Company, UserName, Password and Project Id
		if( !Util.isNetworkAvailable(mContext) )
		{
			// Network is checked before any action, so reading the cache also fails with
			// NETWORK_ERROR when offline.
			setError(Errors.NETWORK_ERROR);
		}
		else if( (params.length < 3 ) || (params.length > 4 ) )
		{
			setError(Errors.INVALID_PARAMETERS);
		}
		else
		{
			// seems like all is well ...
			if( action == AttachmentAction.GET_ATTACHMENT )
			{
				// Read attachments from the cache
				ArrayList<AttachmentBean> attachments =
					Constant.database.getAttachments(Constant.currentProject.getProjectId(), params[3], null);
				
				// return attachments
				if(attachments != null)
				{
					// Each cached bean is published separately and delivered on the UI thread
					// through onProgressUpdate.
					for(AttachmentBean att : attachments)
					{
						publishProgress(att);
					}
					
					return null;
				}
			}
			else if( action == AttachmentAction.REFRESH_ATTACHMENTS )
			{
				// Server requires company name, credentials and project id to get attachments
				String fileUrl = Api.getFiles(params[0], params[3]);
				try
				{
					HttpResponse response = ApiRequester.GET(fileUrl, params[1], params[2]);
					
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						// delete cached attachments of this project
						Constant.database.deleteAttachment(params[3], null);
						
						InputStream stream = response.getEntity().getContent();
						// With a null callback the parsed beans reach the caller only through the
						// database; no progress is published during a refresh.
						AttachmentParser parser = new AttachmentParser(null);
						
						// parse the files
						parser.parse(stream);
					}
					else
					{
						setError(Errors.HTTP_ERROR);
					}
				}
				catch(ClientProtocolException ex)
				{
					ex.printStackTrace();
					setError(Errors.HTTP_ERROR);
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
					setError(Errors.HTTP_ERROR);
				}
			}
		}
				
		return null;
	}

	@Override
	protected void onProgressUpdate(AttachmentBean... progress)
	{
		super.onProgressUpdate(progress);
		
		// Beans published after an error or cancellation are dropped.
		if( !hasError() && !isCancelled() )
		{
			callback.onAttachmentFound(progress[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		
		// When not cancelled, exactly one of onError or onCompleted is called.
		if( !isCancelled() )
		{
			if( hasError() )
			{
				callback.onError( getError() );
			}
			else
			{
				callback.onCompleted();
			}
		}
	}
}
