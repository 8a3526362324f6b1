/*
 * Checks the people and files screens reached from the Website Redesign dashboard, with Ann signed
 * in before each test. The people test holds the stub's lock so the list first draws with
 * placeholder avatars. It then releases the lock and waits for each downloaded image, comparing it
 * with the bytes fetched from the row's tag URL. The files tests render the expandable list as
 * text with shown and compare it to SEEDED_FILES. They then open a file by tapping its row, and
 * refresh after a change or a refusal on the service.
 */
package com.mellerel.Digicamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerel.Digicamp.attachments.FilesActivity;
import com.mellerel.Digicamp.people.PeopleMainActivity;
import com.mellerel.Digicamp.people.PersonDetailActivity;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.util.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stubs.ServiceStub;

/**
 * The project's people and a person's details, the project's files by day.
 */
public class PeopleFilesTest extends AppTestCase {

	@Before
	public void signInAnn() {
		signIn();
	}

	/**
	 * Gives the resource id the view's current drawable was created from; while this equals
	 * R.drawable.avatar the placeholder is still shown.
	 */
	private static int placeholder(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs the main looper until the image loader has put a downloaded image in place of the
	 * placeholder, and checks that it is the image at the view's tag (the avatar URL).
	 */
	private static void assertShowsItsImage(ImageView view) throws Exception {
		// The ten-second deadline makes a stuck download fail the assertion instead of hanging the
		// test; each pass idles the main looper so posted results reach the view, then sleeps 20
		// ms to let the loading thread work.
		long end = System.currentTimeMillis() + 10000;
		while (placeholder(view) == R.drawable.avatar) {
			assertTrue("the avatar did not load", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fetching the tag URL again and comparing with sameAs checks pixels, so an image of the
		// right size but the wrong content still fails.
		try (InputStream in = new URL((String) view.getTag()).openStream()) {
			assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in)));
		}
	}

	/**
	 * Builds the address the rows are expected to carry as their tag: for id 4 the template is
	 * filled with ServiceStub.COMPANY and "avatars/4.png".
	 */
	private static String avatarUrl(String personId) {
		return String.format(ServiceStub.get().urlTemplate(), ServiceStub.COMPANY, "avatars/" + personId + ".png");
	}

	@Test
	public void peopleListsNameTitleAndAvatarAndATapShowsThePerson() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		PeopleMainActivity people;
		ListView list;
		// the stub answers no request while its lock is held: the avatars wait, the placeholder shows
		synchronized (stub) {
			dashboard.findViewById(R.id.btnPeople).performClick();
			people = next(dashboard, PeopleMainActivity.class);
			list = people.getListView();
			// Three drawn rows while the lock is held means every avatar request is still waiting,
			// so each image must still be the placeholder.
			assertEquals(3, list.getChildCount());
			for (int i = 0; i < 3; i++) {
				assertEquals(R.drawable.avatar, placeholder((ImageView) list.getChildAt(i).findViewById(R.id.imgPerson)));
			}
		}
		// Each entry is name, title and the person id used for the expected avatar URL, in the
		// order the list shows the people.
		String[][] rows = { { "Ann Lee", "Developer", "3" }, { "Bob Stone", "Designer", "4" }, { "Carol King", "Client manager", "5" } };
		// The synchronized block has ended, so the stub can now answer the waiting avatar requests
		// and assertShowsItsImage waits for each in turn.
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], text(row, R.id.txtPersonName));
			assertEquals(rows[i][1], text(row, R.id.txtPersonTitle));
			ImageView avatar = (ImageView) row.findViewById(R.id.imgPerson);
			assertEquals(avatarUrl(rows[i][2]), avatar.getTag());
			assertShowsItsImage(avatar);
		}

		// Position 1 is Bob Stone, so the detail screen must show his fields and the avatar for id
		// 4.
		list.performItemClick(list.getChildAt(1), 1, 1);
		PersonDetailActivity detail = next(people, PersonDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Bob Stone", text(screen, R.id.txtPersonName));
		assertEquals("Designer", text(screen, R.id.txtTitle));
		assertEquals("Bob", text(screen, R.id.txtFirstName));
		assertEquals("Stone", text(screen, R.id.txtLastName));
		assertEquals("bob@acme.example", text(screen, R.id.txtEmailId));
		assertEquals("555-0102", text(screen, R.id.txtContact));
		ImageView avatar = (ImageView) detail.findViewById(R.id.imgPerson);
		assertEquals(avatarUrl("4"), avatar.getTag());
		assertShowsItsImage(avatar);
	}

	/**
	 * The rows of the files list as shown: a day's heading, then "name | description | icon" per file.
	 */
	private static String shown(FilesActivity files) {
		ExpandableListView list = files.getExpandableListView();
		ExpandableListAdapter adapter = files.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		// The null check makes shown return "" when no adapter is set, the same as when there are
		// no groups.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			// Every day's group must already be expanded, since the rendering reads children the
			// user would otherwise not see.
			assertTrue(list.isGroupExpanded(g));
			shown.append(((TextView) adapter.getGroupView(g, true, null, list)).getText()).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				// The icon column is the entry name of the resource the drawable came from, such
				// as pdf or file in SEEDED_FILES.
				shown.append(text(row, R.id.txtFileName)).append(" | ").append(text(row, R.id.txtFileDescription)).append(" | ")
						.append(files.getResources().getResourceEntryName(
								shadowOf(((ImageView) row.findViewById(R.id.imgFileIcon)).getDrawable()).getCreatedFromResId()))
						.append('\n');
			}
		}
		return shown.toString();
	}

	/**
	 * Days come newest first; a file with a description shows it on its own line above the
	 * by-line, so brief.pdf spans two lines while logo-notes.txt shows only its by-line.
	 */
	private static final String SEEDED_FILES = "Sat, 02 Mar 2024\n"
			+ "logo-notes.txt | by Carol King, 0.02 KB | file\n"
			+ "Fri, 01 Mar 2024\n"
			+ "brief.pdf | Project brief\nby Bob Stone, 0.02 KB | pdf\n";

	@Test
	public void filesShowByDayATapViewsTheFileAndRefreshReloadsFromTheService() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		dashboard.findViewById(R.id.btnFile).performClick();
		FilesActivity files = next(dashboard, FilesActivity.class);
		assertEquals(SEEDED_FILES, shown(files));

		ExpandableListView list = files.getExpandableListView();
		// Group 1 child 0 is brief.pdf under Fri, 01 Mar 2024; its flat position counts the
		// headings and rows above it, and subtracting the first visible position turns it into an
		// index among the drawn children.
		int brief = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(list.getChildAt(brief - list.getFirstVisiblePosition()), brief, 0);
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String url = String.format(stub.urlTemplate(), ServiceStub.COMPANY, "files/45/brief.pdf");
		assertEquals(url, view.getDataString());
		// Downloading from the URL shows the viewer intent points at real content on the stub, not
		// only at the expected string.
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("%PDF-1.4 stub brief", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// someone deletes the kickoff message on the service, and with it both files
		assertEquals(200, server("DELETE", "posts/30.xml", null));
		// The refresh goes through the options-menu handler as a menu tap would; afterwards the
		// list, the empty view and the stored files of project 10 must all show nothing.
		files.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals("", shown(files));
		assertTrue(files.findViewById(android.R.id.empty).isShown());
		assertNull(Constant.database.getFiles("10"));
	}

	@Test
	public void aRefreshTheServiceRefusesShowsTheErrorAndKeepsTheFiles() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		// the password was changed on the service since the last log-in
		password("old-secret");
		dashboard.findViewById(R.id.btnFile).performClick();
		FilesActivity files = next(dashboard, FilesActivity.class);
		files.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		// The refused refresh shows the HTTP error while the files already loaded stay listed and
		// the empty view stays hidden.
		assertEquals(files.getString(R.string.err_http), alert());
		assertEquals(SEEDED_FILES, shown(files));
		assertFalse(files.findViewById(android.R.id.empty).isShown());
	}
}
