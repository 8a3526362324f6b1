package com.mellerel.Digicamp.project;

import android.app.Activity;
import android.content.Context;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.attachments.AttachmentParser;
import com.mellerel.Digicamp.base.BaseTask;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.message.CategoryParser;
import com.mellerel.Digicamp.message.MessageParser;
import com.mellerel.Digicamp.milestone.MilestoneParser;
import com.mellerel.Digicamp.people.PersonParser;
import com.mellerel.Digicamp.timeentry.TimeEntryParser;
import com.mellerel.Digicamp.todo.TodoParser;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class SyncTask extends BaseTask<String, Void, Void> {

    /**
     * Filled from the four doInBackground parameters before any stage starts; the inner thread
     * classes read these fields directly, so they must be set first.
     */
    private String              company, username, password, projectId;

    /**
     * Receives exactly one of onError or onSyncCompleted from onPostExecute, and nothing if the
     * task was cancelled.
     */
    private SyncCallback        callback;

    /**
     * Seven matches the number of stage classes started in doInBackground.
     */
    private static final int    MAX_SUB_TASKS   = 7;
    private int                 taskCompleteCount = 0;
    private int                 taskIncompleteCount = 0;

    /**
     * title and message go to BaseTask. The null check is needed because pd may be absent; when it
     * is present it is made non-cancelable for the whole sync.
     */
    public SyncTask(Context context, String title, String message, SyncCallback callback) {
        super(context, title, message);
        this.callback = callback;
        if (pd != null) {
            pd.setCancelable(false);
        }
    }

    /**
     * A failed precondition sets an error and skips every stage. For example, passing three
     * parameters sets INVALID_PARAMETERS, and onPostExecute then calls onError. Network
     * availability is checked first, so being offline with bad parameters reports NETWORK_ERROR.
     */
    @Override
    protected Void doInBackground(String... params) {
        if(!Util.isNetworkAvailable(mContext)) {
            setError(Errors.NETWORK_ERROR);
        }
        else if(params.length != 4) {
            setError(Errors.INVALID_PARAMETERS);
        }
        else {
            // Parameter order is fixed: company, username, password, projectId.
            company     = params[0];
            username    = params[1];
            password    = params[2];
            projectId   = params[3];

            if(!isCancelled() && !hasError()) {
                // sync-messages
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_messages));
                    }
                });
                MessageSyncThread mst = new MessageSyncThread();
                mst.setPriority(Thread.MAX_PRIORITY);
                mst.start();
                // join blocks until the thread ends. This keeps the stages sequential and makes
                // the thread's setError call visible to the next hasError check. An interrupt only
                // prints the trace, and the next guard still runs.
                try {
                    mst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-todo-lists
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_todo));
                    }
                });
                TodoSyncThread tst = new TodoSyncThread();
                tst.setPriority(Thread.MAX_PRIORITY);
                tst.start();
                try {
                    tst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-category
                CategorySyncThread cst = new CategorySyncThread();
                cst.setPriority(Thread.MAX_PRIORITY);
                cst.start();
                try {
                    cst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-people
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_people));
                    }
                });
                PeopleSyncThread pst = new PeopleSyncThread();
                pst.setPriority(Thread.MAX_PRIORITY);
                pst.start();
                try {
                    pst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-milestones
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_milestones));
                    }
                });
                MilestoneSyncThread milst = new MilestoneSyncThread();
                milst.setPriority(Thread.MAX_PRIORITY);
                milst.start();
                try {
                    milst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-time-entry
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_time_entry));
                    }
                });
                TimeEntryThread tet = new TimeEntryThread();
                tet.setPriority(Thread.MAX_PRIORITY);
                tet.start();
                try {
                    tet.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(!isCancelled() && !hasError()) {
                // sync-attachment
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.setMessage(mContext.getString(R.string.lm_sync_attachment));
                    }
                });
                FileSyncThread fst = new FileSyncThread();
                fst.setPriority(Thread.MAX_PRIORITY);
                fst.start();
                try {
                    fst.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Results travel through the error state and the callback, not through this return value.
        return null;
    }

    /**
     * Reports only when not cancelled; an error set by any stage is reported instead of success.
     */
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(!isCancelled()) {
            if(hasError()) {
                callback.onError(getError());
            }
            else {
                callback.onSyncCompleted();
            }
        }
    }

    /**
     * Increments taskCompleteCount on success and taskIncompleteCount on error.
     */
    private SyncCallback subTaskCallback = new SyncCallback() {

        public void onSyncCompleted() {
            taskCompleteCount++;
        }

        public void onError(Errors error) {
            taskIncompleteCount++;
        }
    };

    /**
     * onPostExecute calls one of these per finished, uncancelled run.
     */
    public interface SyncCallback {
        public void onSyncCompleted();
        public void onError(Errors error);
    }

    /**
     * Fetches the project's messages. Only HTTP 200 is accepted; any other status, or a protocol
     * or I/O exception, sets HTTP_ERROR on the enclosing task.
     */
    private class MessageSyncThread extends Thread {
        public void run() {
            // Thread.run does nothing here because the thread was built without a Runnable; the
            // same holds in every stage class.
            super.run();
            String url = Api.getMessages(company, projectId);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Stored messages for the project are cleared before the parser reads the new
                    // list. A parse that throws IOException therefore leaves the project with no
                    // stored messages and HTTP_ERROR set.
                    Constant.database.deleteMessage(projectId, null);
                    InputStream is = resp.getEntity().getContent();
                    MessageParser parser = new MessageParser(false, null);
                    parser.parse(is);
                }
                else {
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
    }

    private class TodoSyncThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getTodos(company, projectId);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Delete the previous list
                    Constant.database.deleteTodo(projectId, null);
                    InputStream is = resp.getEntity().getContent();
                    TodoParser parser = new TodoParser(false, null);
                    parser.parse(is);
                }
                else {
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
    }

    /**
     * Same status and error handling as the other stages.
     */
    private class PeopleSyncThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getPeople(company, projectId);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The entity stream is opened before deletePeople runs; nothing is read from
                    // it until parse, so the deletion still precedes parsing.
                    InputStream is = resp.getEntity().getContent();
                    Constant.database.deletePeople(projectId);
                    PersonParser parser = new PersonParser(false, null);
                    parser.parse(is);
                }
                else {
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
    }

    /**
     * Requests categories by passing "post" to Api.getCategory, clears the project's stored
     * categories, then parses. CategoryParser takes a single argument, unlike the two-argument
     * parsers.
     */
    private class CategorySyncThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getCategory(company, projectId, "post");
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = resp.getEntity().getContent();
                    Constant.database.deleteCategory(projectId);
                    CategoryParser parser = new CategoryParser(null);
                    parser.parse(is);
                }
                else {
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
    }

    /**
     * Unlike the other stages, this one deletes no stored rows before MilestoneParser runs.
     */
    private class MilestoneSyncThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getMilestones(company, projectId);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = resp.getEntity().getContent();
                    MilestoneParser parser = new MilestoneParser(false, null);
                    parser.parse(is);
                }
                else {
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
    }

    /**
     * Calls Api.getTimeEntry with false as its third argument. The project's stored time entries
     * are cleared before parsing.
     */
    private class TimeEntryThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getTimeEntry(company, projectId, false);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Constant.database.deleteTimeEntry(projectId, null);
                    InputStream is = resp.getEntity().getContent();
                    TimeEntryParser parser = new TimeEntryParser(false, null);
                    parser.parse(is);
                }
                else {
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
    }

    /**
     * Last stage: clears the project's stored attachments, then AttachmentParser reads the
     * listing. If no stage set an error, onPostExecute then reports onSyncCompleted.
     */
    private class FileSyncThread extends Thread {
        public void run() {
            super.run();
            String url = Api.getFiles(company, projectId);
            try {
                HttpResponse resp = ApiRequester.GET(url, username, password);
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Constant.database.deleteAttachment(projectId, null);
                    InputStream is = resp.getEntity().getContent();
                    AttachmentParser parser = new AttachmentParser(null);
                    parser.parse(is);
                }
                else {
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
    }
}
