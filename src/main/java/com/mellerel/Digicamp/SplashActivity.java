package com.mellerel.Digicamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

public class SplashActivity extends Activity {

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// hide title bar of application
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title-bar request has to
		// stay above this line.
		setContentView(R.layout.splash);

		handler = new Handler();
		// The Handler is created on the UI thread, so after the 3000 ms delay run() executes there
		// and may start activities directly.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;

				// Has user saved his credentials at time of Login ?
				if (hasCredential() == true) {
					// Yes - Set user bean from preference
					Constant.user = new PersonBean();
					// The user bean is rebuilt from the preference keys written at login; these
					// key names must match the ones used when the credentials were saved.
					Constant.user.setAuthorId(Util.getPreferenceValue(
							SplashActivity.this, "AUTHOR_ID"));
					Constant.user.setFirstName(Util.getPreferenceValue(
							SplashActivity.this, "FIRST_NAME"));
					Constant.user.setLastName(Util.getPreferenceValue(
							SplashActivity.this, "LAST_NAME"));
					Constant.user.setTitle(Util.getPreferenceValue(SplashActivity.this, "TITLE"));
					Constant.user.setAvatarUrl(Util.getPreferenceValue(SplashActivity.this, "AVATAR_URL"));
					Constant.user.setEmailId(Util.getPreferenceValue(SplashActivity.this, "EMAIL_ID"));
					intent = new Intent(SplashActivity.this,
							ProjectMainActivity.class);
				} else {

					// No - user should first log in
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}

				// Start next activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// Finishing the splash keeps it out of the back stack, so Back from the next
				// screen does not return here.
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// A splash that is recreated (a rotation) posts its own start, so this one's is dropped.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the splash cannot be closed while the delayed start is
		// pending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// disable back hardware key on SplashActivity only
			return true;
		}

		// Process for other keys
		return super.onKeyDown(keyCode, event);
	}

	private boolean hasCredential() {
		// Only a stored REMEMBER_ME of "YES" (any case) skips login; every other value sends the
		// user to LoginActivity.
		return (Util.getPreferenceValue(SplashActivity.this,
				"REMEMBER_ME")
				.equalsIgnoreCase("YES"));
	}
}
