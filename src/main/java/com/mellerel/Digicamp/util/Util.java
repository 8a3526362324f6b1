/*
 * Static helpers with no state apart from fixed names. getPreferenceValue reads preferences and
 * savePreference writes them in batches, both against the same private file. showError maps an
 * Errors value to a string resource and shows it in a dialog titled err_title, and alertbox does
 * the same for free text. The dialog helpers need a Context that can show windows, such as an
 * Activity.
 */
package com.mellerel.Digicamp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.Errors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by screens and tasks: preferences, network state, dialogs and debug output.
 */
public class Util {
	/**
	 * Log tag used by printInputStream.
	 */
	private static final String TAG = "UTIL";
	
	/**
	 * One preferences file for the whole app, so every Context of the app reads and writes the same
	 * values.
	 */
	private static final String PREFERENCES = "preferences";

	/**
	 * Returns "" when the key has never been saved, never null.
	 */
	public static String getPreferenceValue(Context context, String key) {
		// MODE_PRIVATE limits the file to this app.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * Saves every entry of the map. A null value removes the key, which then reads back as "".
	 */
	public static void savePreference(Context context, HashMap<String, String> values) {
		// All entries go into one editor, so they are written together by one commit.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit writes synchronously and blocks the calling thread until the disk write ends; its
		// success result is not used.
		editor.commit();
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Connected means only that the link is up, not that the service can be reached.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Shows the err_* message that matches the error. Errors without a message of their own show
	 * err_http.
	 */
	public static void showError(Context context, Errors error) {
		int message;
		
		// Every case sets message before its break, so the dialog always has text; an Errors value
		// without a case of its own falls to default.
		switch (error) {
		case NETWORK_ERROR:
			message = R.string.err_network;
			break;
		case ERROR_AUTHENTICATION:
			message = R.string.err_authentication;
			break;
		case ERROR_PROJECT_GET:
			message = R.string.err_project_get;
			break;
		case ERROR_MESSAGE_GET:
			message = R.string.err_message_get;
			break;
		case ERROR_MESSAGE_POST:
			message = R.string.err_message_post;
			break;
		case ERROR_MESSAGE_EDIT:
			message = R.string.err_message_edit;
			break;
		case ERROR_MESSAGE_DELETE:
			message = R.string.err_message_delete;
			break;
		case ERROR_COMMENT_GET:
			message = R.string.err_comment_get;
			break;
		case ERROR_COMMENT_POST:
			message = R.string.err_comment_post;
			break;
		case ERROR_ATTACHMENT_GET:
			message = R.string.err_attachment_get;
			break;
		case ERROR_TIME_ENTRY_GET:
			message = R.string.err_time_entry_get;
			break;
		case ERROR_TIME_ENTRY_POST:
			message = R.string.err_time_entry_post;
			break;
		case ERROR_TIME_ENTRY_EDIT:
			message = R.string.err_time_entry_edit;
			break;
		case ERROR_TIME_ENTRY_DELETE:
			message = R.string.err_time_entry_delete;
			break;
		case ERROR_TODO_GET:
			message = R.string.err_todo_get;
			break;
		case ERROR_TODO_POST:
			message = R.string.err_todo_post;
			break;
		case ERROR_TODO_EDIT:
			message = R.string.err_todo_edit;
			break;
		case ERROR_TODO_DELETE:
			message = R.string.err_todo_delete;
			break;
		case ERROR_TODO_ITEM_GET:
			message = R.string.err_todo_item_get;
			break;
		case ERROR_TODO_ITEM_POST:
			message = R.string.err_todo_item_post;
			break;
		case ERROR_TODO_ITEM_EDIT:
			message = R.string.err_todo_item_edit;
			break;
		case ERROR_TODO_ITEM_DELETE:
			message = R.string.err_todo_item_delete;
			break;
		case ERROR_TODO_ITEM_MARK_COMPLETE:
			message = R.string.err_todo_item_mark_complete;
			break;
		case ERROR_TODO_ITEM_MARK_UNCOMPLETE:
			message = R.string.err_todo_item_mark_uncomplete;
			break;
		case ERROR_MILESTONE_GET:
			message = R.string.err_milestone_get;
			break;
		case ERROR_MILESTONE_POST:
			message = R.string.err_milestone_post;
			break;
		case ERROR_MILESTONE_EDIT:
			message = R.string.err_milestone_edit;
			break;
		case ERROR_MILESTONE_DELETE:
			message = R.string.err_milestone_delete;
			break;
		case ERROR_MILESTONE_MARK_COMPLETE:
			message = R.string.err_milestone_mark_complete;
			break;
		case ERROR_MILESTONE_MARK_UNCOMPLETE:
			message = R.string.err_milestone_mark_uncomplete;
			break;
		default:
			// HTTP_ERROR, and INVALID_PARAMETERS, ERROR_PEOPLE_GET and ERROR_SYNC_*, which have no
			// message of their own.
			message = R.string.err_http;
			break;
		}
		
		// Title and message are string resource ids that the builder resolves; the OK button has
		// no listener, so it only closes the dialog.
		new AlertDialog.Builder(context)
			.setTitle(R.string.err_title)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * Shows a message with an OK button. A null title shows no title.
	 */
	public static void alertbox(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * Does nothing when view is null, e.g. a list row that is not laid out yet.
	 */
	public static void animate(Context context, View view, int animRes) {
		if (view != null) {
			// loadAnimation builds a new Animation on each call, so views never share one
			// animation's state.
			view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
		}
	}

	/**
	 * Reads the stream to its end and writes it to the debug log, line by line.
	 */
	public static void printInputStream(InputStream in) throws IOException {
		// InputStreamReader without a charset decodes with the platform default. The stream is not
		// closed here, so the caller stays responsible for it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line goes to the log as its own debug entry, so a long body shows up as many
			// entries.
			Log.d(TAG, line);
		}
	}
}
