/*
 * Logs a user in on a background thread with two authenticated GET requests. The first checks the
 * credentials against the site's authentication address, and only an HTTP 200 reply leads to a
 * second request that fetches the user's own record, which a PersonParser reads from the stream.
 * Each parsed record goes to the UI thread through publishProgress, where onProgressUpdate hands
 * it to AuthCallback.onSuccess. Any failure is stored with setError and reported once by
 * onPostExecute through onError. Callers must pass exactly three strings, in the order site,
 * username, password.
 */
package com.mellerel.Digicamp;

import android.content.Context;

import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.people.PersonParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class AuthenticationTask extends BaseTask<String, PersonBean, Void> {
    private AuthCallback callback;
    /**
     * Set from the parser callback when a record arrives, and checked after parsing to tell an
     * empty reply apart from success.
     */
    private boolean userFound;

    protected AuthenticationTask(Context context, String loadingTitle, String loadingMessage, AuthCallback callback) {
        super(context, loadingTitle, loadingMessage);
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (!Util.isNetworkAvailable(mContext)) {
            setError(Errors.NETWORK_ERROR);
        } else {
            // Anything other than site, username and password is rejected before any request is
            // made.
            if (params.length != 3) {
                setError(Errors.INVALID_PARAMETERS);
            } else {
                String url = Api.getAuthentication(params[0]);

                try {
                    HttpResponse response = ApiRequester.GET(url, params[1], params[2]);
                    // Any status other than 200 on the first request, such as 401, is reported as
                    // an authentication error rather than an HTTP error.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    	url = Api.getMyInformation(params[0]);
                    	// The status of the second response is not checked; its body goes straight
                    	// to the parser.
                    	response = ApiRequester.GET(url, params[1], params[2]);
                        InputStream in = response.getEntity().getContent();
                        PersonParser parser = new PersonParser(true, new IParser<PersonBean>() {
                            @Override
                            public void onRecordFound(PersonBean record) {
                                userFound = true;
                                // This runs on the background thread during parse, so the record
                                // is passed to the UI thread with publishProgress, which leads to
                                // onProgressUpdate.
                                publishProgress(record);
                            }

                            @Override
                            public void onComplete(ArrayList<PersonBean> records) {
                            }
                        });
                        parser.parse(in);
                        // a reply without the user's record fails the login instead of leaving it waiting
                        if (!userFound) {
                            setError(Errors.HTTP_ERROR);
                        }
                    } else {
                        setError(Errors.ERROR_AUTHENTICATION);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    setError(Errors.HTTP_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    setError(Errors.HTTP_ERROR);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(PersonBean... values) {
        // report success only when no error was set and the task is still active
        if (!hasError() && !isCancelled()) {
            pd.dismiss();
            // Only the first value of the batch is passed to the caller.
            callback.onSuccess(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Success was already reported from onProgressUpdate, so this step only delivers errors,
        // and it skips them once the task is cancelled.
        if (!isCancelled() && hasError())
            callback.onError(getError());
    }

    /**
     * Return the asynchronous process status, such as success or failure to
     * caller *
     */
    public interface AuthCallback {
        void onSuccess(PersonBean user);

        void onError(Errors error);
    }
}
