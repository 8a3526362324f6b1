/*
 * Sets up each test against ServiceStub and gives tests helpers for driving screens the way
 * Android would. resetApp points the app at the stub through the api.url property and clears
 * Constant's session statics, and signIn then stores a login. Screens are opened with start or
 * next, which call settle so the AsyncTasks have finished and posted their results before a test
 * reads the screen. The alert helpers read the dialogs Robolectric records, and server talks to
 * the stub directly over HTTP with the account's credentials.
 */
package com.mellerel.Digicamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServiceStub;

/**
 * Base of the tests: the app runs under Robolectric against the service's stand-in in stubs/, which
 * is reset to its seed before each test, with no session left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Taken from ServiceStub.get and shared by every test, so it is reset rather than rebuilt
	 * before each test.
	 */
	protected ServiceStub stub;

	@Before
	public void resetApp() throws Exception {
		stub = ServiceStub.get();
		// Set before any screen starts; the template is filled with the company and then a path,
		// as request does with String.format.
		System.setProperty("api.url", stub.urlTemplate());
		stub.reset();
		// the session lives in Constant's statics, which outlive a test
		for (Field field : Constant.class.getFields()) {
			// Final fields are skipped because they cannot be set this way; every other public
			// field is set to null, and the null target works because the fields are static.
			if (!Modifier.isFinal(field.getModifiers())) {
				field.set(null, null);
			}
		}
	}

	/**
	 * Stores the seeded user's login (person 3, Ann Lee) as LoginActivity does after a successful log-in.
	 */
	protected void signIn() {
		// These are the keys that the log-out test expects to find emptied; TITLE and AVATAR_URL
		// are not stored here.
		HashMap<String, String> pref = new HashMap<String, String>();
		pref.put("COMPANY", ServiceStub.COMPANY);
		pref.put("USER", ServiceStub.USER);
		pref.put("PASS", ServiceStub.PASSWORD);
		pref.put("AUTHOR_ID", "3");
		pref.put("FIRST_NAME", "Ann");
		pref.put("LAST_NAME", "Lee");
		pref.put("REMEMBER_ME", "YES");
		Util.savePreference(RuntimeEnvironment.getApplication(), pref);
		// The in-memory user is set apart from the preferences, so a test can clear one and keep
		// the other.
		Constant.user = new PersonBean();
		Constant.user.setAuthorId("3");
		Constant.user.setFirstName("Ann");
		Constant.user.setLastName("Lee");
	}

	/** Stores another password, as if it had changed on the service, which then refuses the login. */
	protected static void password(String password) {
		HashMap<String, String> pref = new HashMap<String, String>();
		pref.put("PASS", password);
		Util.savePreference(RuntimeEnvironment.getApplication(), pref);
	}

	/**
	 * Runs the main looper until the background work (AsyncTasks and the threads they start) has
	 * finished and every result has been delivered.
	 */
	protected void settle() throws InterruptedException {
		// The cast gives access to the active count and queue of AsyncTask's shared pool, which
		// are checked below.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Thirty seconds in all, so a request that hangs fails the test instead of blocking it.
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		// Idle must hold on five passes in a row, about 100 ms with the 20 ms sleep, because a
		// result delivered on the looper can start more work: a task finishing and its result
		// starting another resets the count to 0.
		while (quiet < 5) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
			assertTrue("background work did not finish", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		// setup takes the screen through create, start and resume and makes it visible, as
		// Robolectric's activity controller does.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Opens the screen the activity started last, as Android would.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// opened only once this way.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + screen.getSimpleName() + " to open, got " + intent,
				intent != null && screen.getName().equals(intent.getComponent().getClassName()));
		return start(screen, intent);
	}

	/**
	 * Opens the project from the project list as the signed-in user does (its group expanded, its row
	 * tapped) and returns its dashboard, which syncs the project on the day's first opening.
	 */
	protected ProjectDashboardActivity openProject(String name) throws InterruptedException {
		return openProject(start(ProjectMainActivity.class, null), name);
	}

	protected ProjectDashboardActivity openProject(ProjectMainActivity projects, String name) throws InterruptedException {
		ExpandableListView list = projects.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// from the last group up: a project listed under Recent too is tapped in its own group
		for (int g = adapter.getGroupCount() - 1; g >= 0; g--) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(((ProjectBean) adapter.getChild(g, c)).getName())) {
					list.expandGroup(g);
					// Expanding changes only the adapter's flat list; the rows exist as child
					// views only after measure and layout, and the 4000 px height leaves room for
					// every row to be laid out.
					list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
					list.layout(0, 0, 480, 4000);
					// Turns the packed position into the flat position, which also counts group
					// rows: the second child of an expanded first group is flat 2. Subtracting the
					// first visible position then gives the index of the child view.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					View row = list.getChildAt(flat - list.getFirstVisiblePosition());
					assertEquals(name, ((TextView) row).getText().toString());
					list.performItemClick(row, flat, 0);
					return next(projects, ProjectDashboardActivity.class);
				}
			}
		}
		throw new AssertionError("no project " + name);
	}

	/** The text the view with the id shows, "" while it is hidden. */
	protected static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Presses Back on the screen. */
	protected static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Hands the closed screen's result back to the one that started it, which then resumes, as Android does. */
	protected void returnTo(Activity caller, Activity closed) throws InterruptedException {
		assertTrue(closed.getClass().getSimpleName() + " should have closed", closed.isFinishing());
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		// After the result is delivered, the caller is resumed through Instrumentation, and settle
		// lets any loading that the resume starts finish.
		new Instrumentation().callActivityOnResume(caller);
		settle();
	}

	/** The last alert shown, progress dialogs aside, or null. */
	protected static AlertDialog lastAlert() {
		AlertDialog alert = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded explicitly; the loop keeps the
			// last match in Robolectric's list of shown dialogs.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				alert = (AlertDialog) dialog;
			}
		}
		return alert;
	}

	/** The message of the last alert shown (progress dialogs aside), or null. */
	protected static String alert() {
		AlertDialog alert = lastAlert();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Answers the latest alert with its positive button and lets the work it starts finish. */
	protected void confirm() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Sends a request to the service as another of the account's clients would; returns the status. */
	protected int server(String method, String path, String body) throws IOException {
		return request(method, path, body).getResponseCode();
	}

	/** What the service now sends for the path: the body, or the status when it is not 200. */
	protected String server(String path) throws IOException {
		HttpURLConnection http = request("GET", path, null);
		int status = http.getResponseCode();
		// Any other status comes back as its number in text, such as "404", so a test compares one
		// string either way.
		return status == 200 ? new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : String.valueOf(status);
	}

	private HttpURLConnection request(String method, String path, String body) throws IOException {
		// The template is filled with the company first and the path second.
		HttpURLConnection http = (HttpURLConnection) new URL(String.format(stub.urlTemplate(), ServiceStub.COMPANY, path)).openConnection();
		http.setRequestMethod(method);
		// Basic authentication: the user and password joined by a colon, encoded as ISO-8859-1
		// bytes and then in Base64, sent on every request.
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(ServiceStub.USER + ":" + ServiceStub.PASSWORD).getBytes(StandardCharsets.ISO_8859_1)));
		if (body != null) {
			// Only a request with a body opens the output stream, and the stream is closed before
			// any caller reads the status.
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/xml");
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return http;
	}
}
