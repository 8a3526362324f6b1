/*
 * Drives the app's first screens under Robolectric. launch builds the splash activity and lets
 * three seconds of main-looper time pass. fillIn goes on from it to the login screen, types the
 * company, user and password, ticks remember-me and presses log in. The tests then check which
 * activity starts, what lands in Constant.user and the stored preferences, and which errors show
 * for a wrong password or an empty username.
 */
package com.mellerel.Digicamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ServiceStub;

/**
 * Launch and log in.
 */
public class LoginTest extends AppTestCase {

	/**
	 * Idling the main looper for three seconds runs whatever the splash posted with a delay up to
	 * then, so callers can read the activity it started next.
	 */
	private SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	/**
	 * Remember-me is always ticked, so every log-in made here is stored; settle runs after the
	 * click so callers check the outcome once the log-in's work has been let through.
	 */
	private LoginActivity fillIn(String company, String user, String password) throws Exception {
		LoginActivity login = next(launch(), LoginActivity.class);
		EditText website = (EditText) login.findViewById(R.id.etxtWebsite);
		EditText username = (EditText) login.findViewById(R.id.etxtUsername);
		// the company is taken when its field loses the focus
		website.requestFocus();
		website.setText(company);
		username.requestFocus();
		username.setText(user);
		((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		return login;
	}

	@Test
	public void signingInOpensTheProjectsAndIsRememberedAtTheNextLaunch() throws Exception {
		LoginActivity login = fillIn(ServiceStub.COMPANY, ServiceStub.USER, ServiceStub.PASSWORD);
		next(login, ProjectMainActivity.class);
		assertEquals("Ann Lee", Constant.user.getName());
		assertEquals("YES", Util.getPreferenceValue(login, "REMEMBER_ME"));

		// Clearing the in-memory user makes the second launch rebuild it, so the checks below show
		// what the remembered log-in restored and not what the first one left behind.
		Constant.user = null;
		assertEquals(ProjectMainActivity.class.getName(),
				shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", Constant.user.getAuthorId());
		assertEquals("Ann Lee", Constant.user.getName());
		assertEquals(Util.getPreferenceValue(login, "AVATAR_URL"), Constant.user.getAvatarUrl());
		// The avatar URL is the stub's template filled with the company and the path for author 3,
		// the id checked above.
		assertEquals(String.format(stub.urlTemplate(), ServiceStub.COMPANY, "avatars/3.png"), Constant.user.getAvatarUrl());
	}

	@Test
	public void aWrongPasswordShowsTheAuthenticationError() throws Exception {
		LoginActivity login = fillIn(ServiceStub.COMPANY, ServiceStub.USER, "wrong");
		assertEquals(login.getString(R.string.err_authentication), alert());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Constant.user);
	}

	@Test
	public void anEmptyFieldShowsItsError() throws Exception {
		// Only the username is blank, so the error is expected on that field and no activity may
		// start.
		LoginActivity login = fillIn(ServiceStub.COMPANY, "", ServiceStub.PASSWORD);
		assertEquals(login.getString(R.string.etxt_error_username),
				((EditText) login.findViewById(R.id.etxtUsername)).getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
