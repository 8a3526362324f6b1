package com.mellerel.Digicamp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.util.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ServiceStub;

/**
 * Base of the tests: the app runs under Robolectric against the service's stand-in in stubs/, which
 * is reset to its seed before each test, with no session left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ServiceStub stub;

	@Before
	public void resetApp() throws Exception {
		stub = ServiceStub.get();
		System.setProperty("api.url", stub.urlTemplate());
		stub.reset();
		// the session lives in Constant's statics, which outlive a test
		for (Field field : Constant.class.getFields()) {
			if (!Modifier.isFinal(field.getModifiers())) {
				field.set(null, null);
			}
		}
	}

	/**
	 * Stores the seeded user's login as LoginActivity does after a successful log-in.
	 */
	protected void signIn(String authorId, String firstName, String lastName) {
		HashMap<String, String> pref = new HashMap<String, String>();
		pref.put("COMPANY", ServiceStub.COMPANY);
		pref.put("USER", ServiceStub.USER);
		pref.put("PASS", ServiceStub.PASSWORD);
		pref.put("AUTHOR_ID", authorId);
		pref.put("FIRST_NAME", firstName);
		pref.put("LAST_NAME", lastName);
		pref.put("REMEMBER_ME", "YES");
		com.mellerel.Digicamp.util.Util.savePreference(RuntimeEnvironment.getApplication(), pref);
		Constant.user = new PersonBean();
		Constant.user.setAuthorId(authorId);
		Constant.user.setFirstName(firstName);
		Constant.user.setLastName(lastName);
	}

	/**
	 * Runs the main looper until the background work (AsyncTasks and the threads they start) has
	 * finished and every result has been delivered.
	 */
	protected void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 5) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
			assertTrue("background work did not finish", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Opens the screen the activity started last, as Android would.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + screen.getSimpleName() + " to open, got " + intent,
				intent != null && screen.getName().equals(intent.getComponent().getClassName()));
		return start(screen, intent);
	}
}
