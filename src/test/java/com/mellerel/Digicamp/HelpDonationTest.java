/*
 * Signs the seeded user in before each test and drives the help, donation and donation-reminder
 * screens. Help is checked against the shipped help.html page and the help_urls array. Donations
 * are driven by calling the donation page's WebViewClient directly with the addresses the page
 * would load. The reminder is found among the dialogs Robolectric records as shown. Results are
 * read back from Constant.database's custom data under DONATION_STATUS,
 * DONATION_NEXT_REMINDER_DATE and DONATION_REMINDER_STATUS, and the first of these starts empty.
 */
package com.mellerel.Digicamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.mellerel.Digicamp.people.PeopleMainActivity;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.timeentry.TimeEntryActivity;
import com.mellerel.Digicamp.util.Constant;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Help, the donation page and the donation reminder.
 */
public class HelpDonationTest extends AppTestCase {

	/**
	 * The base address the donation screen loads; the tests append the query and the page names to
	 * it.
	 */
	private static final String DONATION_URL = "http://www.donations.example/digicamp/";

	@Before
	public void signInAnn() {
		signIn();
	}

	private static String breadCrumb(Activity screen) {
		return text(screen, R.id.txtBreadCrumb);
	}

	@Test
	public void theInfoButtonOpensHelpAndBackLeadsFromATopicToTheContents() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		dashboard.findViewById(R.id.btnInfo).performClick();
		HelpActivity help = next(dashboard, HelpActivity.class);

		ListView contents = (ListView) help.findViewById(R.id.lstHelp);
		ListAdapter topics = contents.getAdapter();
		// Topic titles in list order; the same order indexes the help_urls array and the anchors
		// checked below.
		String[] expected = { "Sync for a day", "Project", "Message", "To-do", "To-do items", "Calendar", "People", "Time", "File",
				"Company" };
		assertEquals(expected.length, topics.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], topics.getItem(i));
		}
		// IDX_PEOPLE counts from 1, so People, at adapter index 6, has IDX_PEOPLE 7.
		assertEquals("People", topics.getItem(HelpActivity.IDX_PEOPLE - 1));
		// each topic's page is its own section of the help the app ships
		String page;
		try (InputStream in = help.getAssets().open("help.html")) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String[] urls = help.getResources().getStringArray(R.array.help_urls);
		assertEquals(expected.length, urls.length);
		for (int i = 0; i < urls.length; i++) {
			// Strips the shared prefix to leave the anchor. The next assertion fails for any URL
			// that does not start with that prefix, which substring alone would not catch.
			String anchor = urls[i].substring("file:///android_asset/help.html#".length());
			assertEquals("file:///android_asset/help.html#" + anchor, urls[i]);
			// Each anchor must be the id of an h2 in help.html whose heading is exactly the
			// topic's title.
			assertTrue(urls[i], page.contains("<h2 id=\"" + anchor + "\">" + expected[i] + "</h2>"));
		}

		// Item 6 is People, so the page loaded must be urls[6] and the breadcrumb must end in
		// People.
		contents.performItemClick(contents.getChildAt(6), 6, 6);
		WebView web = (WebView) help.findViewById(R.id.webHelp);
		ViewFlipper flipper = (ViewFlipper) help.findViewById(R.id.viewflipper);
		assertEquals(urls[6], shadowOf(web).getLastLoadedUrl());
		assertSame(web, flipper.getCurrentView());
		assertEquals("Projects > Website Redesign > Help > People", breadCrumb(help));

		// The first Back only flips from the page to the contents and restores the breadcrumb; the
		// second one closes help.
		pressBack(help);
		assertSame(contents, flipper.getCurrentView());
		assertEquals("Projects > Website Redesign > Help", breadCrumb(help));
		assertFalse(help.isFinishing());
		pressBack(help);
		assertTrue(help.isFinishing());
	}

	@Test
	public void theTimeScreensHelpOpensOnTheTimePageAndBackClosesHelp() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		dashboard.findViewById(R.id.btnTime).performClick();
		TimeEntryActivity time = next(dashboard, TimeEntryActivity.class);
		// This button opens help directly on the Time topic without the contents, so a single Back
		// closes help.
		time.findViewById(R.id.btnSeeingLessHours).performClick();
		HelpActivity help = next(time, HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.webHelp);
		assertEquals("file:///android_asset/help.html#time", shadowOf(web).getLastLoadedUrl());
		assertSame(web, ((ViewFlipper) help.findViewById(R.id.viewflipper)).getCurrentView());
		assertEquals("Projects > Website Redesign > Help > Time", breadCrumb(help));
		pressBack(help);
		assertTrue(help.isFinishing());
	}

	private static WebView donationPage(DonationActivity donation) {
		return (WebView) donation.findViewById(R.id.webDonation);
	}

	@Test
	public void theDonatePageOpensWithTheDeviceIdAndItsSuccessAddressRecordsTheDonation() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		TelephonyManager phone = (TelephonyManager) dashboard.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id that the donation page's address carries as android_id.
		shadowOf(phone).setDeviceId("356938035643809");
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_donate));
		DonationActivity donation = next(dashboard, DonationActivity.class);
		WebView page = donationPage(donation);
		assertEquals(DONATION_URL + "?android_id=356938035643809", shadowOf(page).getLastLoadedUrl());
		// No donation is recorded yet, so the key holds "".
		assertEquals("", Constant.database.getCustomData("DONATION_STATUS"));

		// the payment service's answer, as the page would load it after a payment
		shadowOf(page).getWebViewClient().onPageFinished(page, DONATION_URL + "success.php?tx=1");
		// A finished success page, here with a query after it, shows the thanks toast, records
		// "true" and closes the screen.
		assertEquals(donation.getString(R.string.success_donation), ShadowToast.getTextOfLatestToast());
		assertEquals("true", Constant.database.getCustomData("DONATION_STATUS"));
		assertTrue(donation.isFinishing());
	}

	@Test
	public void onlyTheSuccessAddressRecordsADonationWhichThenEndsTheRemindersAndTheLoginsDonateButton() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// With no donation recorded, the reminder already shows on the login screen.
		assertNotNull(reminderOn(login));
		assertTrue(login.findViewById(R.id.btnDonate).isShown());
		login.findViewById(R.id.btnDonate).performClick();
		DonationActivity donation = next(login, DonationActivity.class);
		WebView page = donationPage(donation);
		// no device id: the address still opens
		assertEquals(DONATION_URL + "?android_id=null", shadowOf(page).getLastLoadedUrl());
		// the page and the links in it open in the page and record nothing
		shadowOf(page).getWebViewClient().onPageFinished(page, DONATION_URL + "?android_id=null");
		// true means the client handled the link itself by loading it in the same WebView, so
		// nothing is handed to another app.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, DONATION_URL + "pay.php"));
		assertEquals(DONATION_URL + "pay.php", shadowOf(page).getLastLoadedUrl());
		assertEquals("", Constant.database.getCustomData("DONATION_STATUS"));
		assertFalse(donation.isFinishing());

		// The success page also counts without a query, so the page name decides, not the query.
		shadowOf(page).getWebViewClient().onPageFinished(page, DONATION_URL + "success.php");
		assertEquals("true", Constant.database.getCustomData("DONATION_STATUS"));
		login = start(LoginActivity.class, null);
		// Once a donation is recorded, the login screen hides its donate button and no screen
		// shows the reminder.
		assertFalse(login.findViewById(R.id.btnDonate).isShown());
		assertNull(reminderOn(login));
		assertNull(reminderOn(start(ProjectMainActivity.class, null)));
	}

	/**
	 * The donation reminder showing on the screen, or null.
	 */
	private static Dialog reminderOn(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A reminder is recognised by holding btnRemindMeLater and by belonging to this
			// screen: the dialog's context wraps the activity, so its base context is compared by
			// identity. Dismissed dialogs stay in the shown list, which is why isShowing is
			// checked.
			if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen && dialog.findViewById(R.id.btnRemindMeLater) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void theReminderOnEachScreenOpensTheDonatePageOrWaitsFifteenDays() throws Exception {
		ProjectMainActivity projects = start(ProjectMainActivity.class, null);
		ProjectDashboardActivity dashboard = openProject(projects, "Website Redesign");
		// The reminder on the project list is still showing after the dashboard was started from
		// it, since each screen shows its own reminder.
		Dialog reminder = reminderOn(projects);
		assertNotNull(reminder);
		reminder.findViewById(R.id.btnDonate).performClick();
		// Donate dismisses the dialog before the donation screen opens, and that screen shows no
		// reminder of its own.
		assertFalse(reminder.isShowing());
		DonationActivity donation = next(projects, DonationActivity.class);
		assertNull(reminderOn(donation));

		reminder = reminderOn(dashboard);
		assertNotNull(reminder);
		// Not cancelable, so Back cannot dismiss the reminder without an answer.
		assertFalse(shadowOf(reminder).isCancelable());
		reminder.findViewById(R.id.btnRemindMeLater).performClick();
		assertFalse(reminder.isShowing());
		// Remind me later stores the date 15 days on in LocalDate's yyyy-MM-dd form, and until
		// then no screen, newly opened or restarted, shows the reminder.
		assertEquals(LocalDate.now().plusDays(15).toString(), Constant.database.getCustomData("DONATION_NEXT_REMINDER_DATE"));
		dashboard.findViewById(R.id.btnPeople).performClick();
		assertNull(reminderOn(next(dashboard, PeopleMainActivity.class)));
		assertNull(reminderOn(start(ProjectMainActivity.class, null)));
	}

	@Test
	public void theReminderComesBackOnItsDayUntilNeverRemindMe() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		reminderOn(dashboard).findViewById(R.id.btnRemindMeLater).performClick();
		assertEquals(LocalDate.now().plusDays(15).toString(), Constant.database.getCustomData("DONATION_NEXT_REMINDER_DATE"));
		assertNull(reminderOn(start(ProjectMainActivity.class, null)));

		// fifteen days on
		Constant.database.insertCustomData("DONATION_NEXT_REMINDER_DATE", LocalDate.now().toString());
		dashboard.findViewById(R.id.btnPeople).performClick();
		PeopleMainActivity people = next(dashboard, PeopleMainActivity.class);
		reminderOn(people).findViewById(R.id.btnNeverRemindMe).performClick();
		// Never remind me stores "false" under DONATION_REMINDER_STATUS, after which no later
		// screen shows the reminder, the login screen included.
		assertEquals("false", Constant.database.getCustomData("DONATION_REMINDER_STATUS"));
		assertNull(reminderOn(people));
		assertNull(reminderOn(start(ProjectMainActivity.class, null)));
		assertNull(reminderOn(start(LoginActivity.class, null)));
	}
}
