/*
 * One Robolectric test goes from the splash activity, through the intent it starts, to the next
 * activity. It then walks that window's view tree depth-first and prints the hints of EditTexts
 * and the non-empty texts of TextViews, skipping views that are not shown.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerel.Digicamp.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start: runs the app the way Android does, hosted by Robolectric. It starts the stand-in
 * of the remote service (ServiceStub), points the app at it through the system property api.url,
 * launches the launcher activity, lets its delay pass, and prints the screen it lands on: its class
 * and the texts it shows.
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Set before util/Api is loaded, which reads it once.
		System.setProperty("api.url", ServiceStub.get().urlTemplate());

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent intent = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(next, intent).setup().get();
		shadowOf(getMainLooper()).idle();

		System.out.println("Service stub: " + ServiceStub.get().urlTemplate());
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("  " + view.getClass().getSimpleName() + " hint: " + ((EditText) view).getHint());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
