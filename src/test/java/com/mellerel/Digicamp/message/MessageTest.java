/*
 * Drives the message screens through Robolectric: the project list opens a dashboard, its Messages
 * button opens MessageMainActivity, and rows there open MessageDetailActivity or, through the add,
 * edit and context-menu paths, NewMessageActivity. Helpers lay out the ListView so its rows exist
 * as child views, then read titles and background shades, tap rows, long-press them or drag the
 * list. Several tests change the service first through server(...), so the app meets data it has
 * not loaded yet. Results are checked on screen, in Constant.database and in the fields the stub
 * stores.
 */
package com.mellerel.Digicamp.message;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mellerel.Digicamp.AppTestCase;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.util.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The project's messages: the list with pull-to-refresh, reading one, posting,
 * editing and deleting one's own, and commenting.
 */
public class MessageTest extends AppTestCase {

	/**
	 * Background colours compared against each row's ColorDrawable; read messages get one colour
	 * and unread messages the other.
	 */
	private static final int READ = 0x88FFFFFF, UNREAD = 0x88CCCCCC;

	@Before
	public void signInAnn() {
		signIn();
	}

	/** Opens the project from the project list and Messages from its dashboard. */
	private MessageMainActivity openMessages(String projectName) throws Exception {
		ProjectDashboardActivity dashboard = openProject(projectName);
		dashboard.findViewById(R.id.btnMessage).performClick();
		return next(dashboard, MessageMainActivity.class);
	}

	/** The message rows the list shows, below its pull-to-refresh header. */
	private static List<View> rows(ListView list) {
		// Without a measure and layout pass the ListView creates no child views; a height of 4000
		// is taller than every list here, so all rows are laid out starting from position 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		// Children before getHeaderViewsCount() belong to the pull-to-refresh header, so index 0
		// of the result is always the first message.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static List<String> titles(MessageMainActivity messages) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(messages.getListView())) {
			titles.add(text(row, R.id.txtMessageTitle));
		}
		return titles;
	}

	private static int shade(MessageMainActivity messages, int index) {
		// Fails with a ClassCastException if a row's background is anything other than a plain
		// ColorDrawable.
		return ((ColorDrawable) rows(messages.getListView()).get(index).getBackground()).getColor();
	}

	private static String web(MessageDetailActivity detail) {
		// Reads the HTML last handed to loadDataWithBaseURL, so body, attachments and comments are
		// all checked in one string.
		return shadowOf((WebView) detail.findViewById(R.id.webMessageBody)).getLastLoadDataWithBaseURL().data;
	}

	private MessageDetailActivity tap(MessageMainActivity messages, int index) throws Exception {
		ListView list = messages.getListView();
		View row = rows(list).get(index);
		// getPositionForView includes the header offset, which is the position the activity's
		// click listener receives.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next(messages, MessageDetailActivity.class);
	}

	/** Long-presses the row and picks the context menu's item; false when no menu opens. */
	private boolean longPress(MessageMainActivity messages, int index, int itemId) throws Exception {
		// The latest dialog is taken before and after the long click; if it is the same object, no
		// context menu opened.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		rows(messages.getListView()).get(index).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		if (menu == before) {
			return false;
		}
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The adapter's items are the menu's MenuItems; matching by id keeps the test
			// independent of the menu's order.
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return true;
			}
		}
		// A menu that opens without the requested item fails the test instead of returning false,
		// so a missing menu and a wrong menu are told apart.
		throw new AssertionError("no such item in the context menu");
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private void pullDown(MessageMainActivity messages) throws Exception {
		ListView list = messages.getListView();
		// The list is laid out before touching it, or the touch events would fall on a view with
		// no size.
		rows(list);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Down at y=10, then twelve moves from 60 to 610 in steps of 50, with event times matching
		// y, then up at 610 after 700 ms: a 600-pixel drag that goes well past the header.
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		settle();
	}

	private void postOnTheService(String title) throws IOException {
		// Creates the post directly on the service and expects status 201; the app only learns
		// about it when it reloads.
		assertEquals(201, server("POST", "projects/10/posts.xml",
				"<request><post><category-id>20</category-id><title>" + title + "</title><body>Hi</body></post></request>"));
	}

	private static MessageBean stored(String title) {
		// Searches only the current project's stored messages and returns null when no title
		// matches; a stored message with a null title would throw here.
		for (MessageBean message : Constant.database.getMessages(Constant.currentProject.getProjectId())) {
			if (message.getTitle().equals(title)) {
				return message;
			}
		}
		return null;
	}

	@Test
	public void theListShowsNewestFirstReadApartAndPullingDownReloadsIt() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		assertEquals(asList("Homepage draft", "Kickoff meeting"), titles(messages));
		View row = rows(messages.getListView()).get(1);
		assertEquals("Bob Stone", text(row, R.id.txtMessageBy));
		// The service's date-time is shown in the list's own day-and-time pattern, and the comment
		// count is shown as a bare number.
		assertEquals("Fri, 01 Mar at 09:00", text(row, R.id.txtPostDate));
		assertEquals("2", text(row, R.id.txtTotalComments));
		assertEquals(UNREAD, shade(messages, 0));
		assertEquals(UNREAD, shade(messages, 1));

		// Opening row 1 and coming back marks it as read, so that after the reload it must keep
		// the read shade.
		MessageDetailActivity detail = tap(messages, 1);
		pressBack(detail);
		returnTo(messages, detail);
		postOnTheService("Launch plan");
		// Post 31 is deleted behind the app's back, so the reload has to drop a message the device
		// had already stored.
		assertEquals(200, server("DELETE", "posts/31.xml", null));
		pullDown(messages);

		// After the pull the new post is on top and still unread, the read message keeps its
		// shade, and the header returns to its tap label.
		assertEquals(asList("Launch plan", "Kickoff meeting"), titles(messages));
		assertEquals(UNREAD, shade(messages, 0));
		assertEquals(READ, shade(messages, 1));
		assertEquals(messages.getString(R.string.pull_to_refresh_tap_label),
				text(messages.getListView().getChildAt(0), R.id.pull_to_refresh_text));
		assertEquals(2, Constant.database.getMessages("10").size());
		// The reload also removes the deleted post from the database, not only from the list.
		assertNull(stored("Homepage draft"));
	}

	@Test
	public void aMessageShowsItsBodyAttachmentsAndCommentsAndIsMarkedRead() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		MessageDetailActivity detail = tap(messages, 1);

		assertEquals("Kickoff meeting", text(detail, R.id.txtMessageTitle));
		assertEquals("Bob Stone", text(detail, R.id.txtMessageBy));
		assertEquals("2 comments", text(detail, R.id.txtTotalComments));
		String page = web(detail);
		assertTrue(page, page.contains("Welcome aboard. The brief is attached."));
		// Each attachment gets an icon from the app's assets chosen by file type: the PDF shows
		// pdf.png and the text file shows file.png.
		assertTrue(page, page.matches("(?s).*src=\"file:///android_asset/pdf.png\".*brief.pdf.*"));
		assertTrue(page, page.contains("Thanks, reading it now.") && page.contains("Carol King"));
		assertTrue(page, page.matches("(?s).*Notes on the logo are attached.*file:///android_asset/file.png.*logo-notes.txt.*"));
		for (String icon : new String[] { "doc.png", "file.png", "pdf.png" }) {
			// Opening each icon throws IOException if the asset is missing, which a page that only
			// names the icon would not reveal.
			detail.getAssets().open(icon).close();
		}

		// Opening the detail is enough to mark message 30 as read for person 3 in the database.
		assertTrue(Constant.database.isMessageRead("3", "30"));
		pressBack(detail);
		returnTo(messages, detail);
		// The shade changes without a reload, and only for the row that was opened.
		assertEquals(READ, shade(messages, 1));
		assertEquals(UNREAD, shade(messages, 0));
	}

	@Test
	public void postingAMessageSendsItsCategoryPrivacyAndPeopleToNotify() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		messages.findViewById(R.id.btnAdd).performClick();
		NewMessageActivity compose = next(messages, NewMessageActivity.class);

		((EditText) compose.findViewById(R.id.etxtTitle)).setText("Launch plan");
		((Spinner) compose.findViewById(R.id.spnCategory)).setSelection(2);
		((EditText) compose.findViewById(R.id.etxtBody)).setText("We launch on Monday for \u20ac5.");
		((CheckBox) compose.findViewById(R.id.chkPrivate)).setChecked(true);
		compose.findViewById(R.id.btnSubscription).performClick();
		AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bob Stone", people.getListView().getAdapter().getItem(1).toString());
		// Item 1 of the people dialog is sent to the service as notify value "4".
		shadowOf(people).clickOnItem(1);
		people.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		compose.findViewById(R.id.btnPost).performClick();
		settle();
		returnTo(messages, compose);

		assertEquals(asList("Launch plan", "Homepage draft", "Kickoff meeting"), titles(messages));
		MessageBean posted = stored("Launch plan");
		assertEquals("21", posted.getCategoryId());
		assertTrue(posted.isPrivate());
		// The body is stored wrapped in a paragraph tag, the same form the service's display body
		// uses.
		assertEquals("<p>We launch on Monday for \u20ac5.</p>", posted.getDisplayBody());
		assertEquals("4", stub.field(posted.getMessageId(), "notify"));
	}

	@Test
	public void oneEditsOnesOwnMessageFromTheDetailAndFromTheList() throws Exception {
		postOnTheService("Launch plan");
		MessageMainActivity messages = openMessages("Website Redesign");
		assertEquals(asList("Launch plan", "Homepage draft", "Kickoff meeting"), titles(messages));

		// from the detail: the row keeps its place
		MessageDetailActivity detail = tap(messages, 1);
		// Editing from the detail keeps the row in place, even though the edit happens after a
		// newer post.
		detail.findViewById(R.id.btnEdit).performClick();
		NewMessageActivity edit = next(detail, NewMessageActivity.class);
		assertEquals("Homepage draft", ((EditText) edit.findViewById(R.id.etxtTitle)).getText().toString());
		// The form opens with the message's current title and category already filled in.
		assertEquals(2, ((Spinner) edit.findViewById(R.id.spnCategory)).getSelectedItemPosition());
		((EditText) edit.findViewById(R.id.etxtTitle)).setText("It's the homepage");
		edit.findViewById(R.id.btnPost).performClick();
		settle();
		returnTo(detail, edit);
		assertEquals("It's the homepage", text(detail, R.id.txtMessageTitle));
		assertEquals(detail.getString(R.string.success_message_updated), alert());
		pressBack(detail);
		returnTo(messages, detail);
		assertEquals(asList("Launch plan", "It's the homepage", "Kickoff meeting"), titles(messages));

		// from the list's context menu: the row moves to the top
		assertTrue(longPress(messages, 1, R.id.menu_edit));
		edit = next(messages, NewMessageActivity.class);
		assertEquals("It's the homepage", ((EditText) edit.findViewById(R.id.etxtTitle)).getText().toString());
		((EditText) edit.findViewById(R.id.etxtBody)).setText("Second draft is up.");
		edit.findViewById(R.id.btnPost).performClick();
		settle();
		returnTo(messages, edit);
		assertEquals(asList("It's the homepage", "Launch plan", "Kickoff meeting"), titles(messages));
		assertEquals(messages.getString(R.string.success_message_updated), alert());
		assertEquals("<p>Second draft is up.</p>", stored("It's the homepage").getDisplayBody());
		// The service's copy of post 31 holds the new title as well.
		assertEquals("It's the homepage", stub.field("31", "title"));
	}

	@Test
	public void oneDeletesOnesOwnMessageFromTheListAndFromTheDetail() throws Exception {
		postOnTheService("Launch plan");
		MessageMainActivity messages = openMessages("Website Redesign");

		// The list still holds the new post at row 0, so row 1 is one's own older post.
		assertTrue(longPress(messages, 1, R.id.menu_delete));
		confirm();
		assertEquals(asList("Launch plan", "Kickoff meeting"), titles(messages));
		assertEquals(messages.getString(R.string.success_message_delete), alert());
		assertNull(stored("Homepage draft"));
		// The deletion reaches the service as well as the local database.
		assertNull(stub.field("31", "title"));

		MessageDetailActivity detail = tap(messages, 0);
		detail.findViewById(R.id.btnDelete).performClick();
		confirm();
		returnTo(messages, detail);
		assertEquals(asList("Kickoff meeting"), titles(messages));
		assertEquals(messages.getString(R.string.success_message_delete), alert());
		assertNull(stored("Launch plan"));
		// The post created by postOnTheService is gone from the service under id 100.
		assertNull(stub.field("100", "title"));
	}

	@Test
	public void aCommentIsPostedAndTheCountRises() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		MessageDetailActivity detail = tap(messages, 1);
		((EditText) detail.findViewById(R.id.etxtComment)).setText("Looks good to me.");
		detail.findViewById(R.id.btnPostComment).performClick();
		settle();

		// One comment raises the count everywhere at once: in the detail header, the page, the
		// stored message and the list row.
		assertEquals("3 comments", text(detail, R.id.txtTotalComments));
		assertTrue(web(detail).contains("Looks good to me."));
		assertEquals(3, stored("Kickoff meeting").getCommentCount());
		pressBack(detail);
		returnTo(messages, detail);
		assertEquals("3", text(rows(messages.getListView()).get(1), R.id.txtTotalComments));
	}

	@Test
	public void emptyFieldsShowTheirErrorsAndNothingIsSent() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		messages.findViewById(R.id.btnAdd).performClick();
		NewMessageActivity compose = next(messages, NewMessageActivity.class);
		EditText title = (EditText) compose.findViewById(R.id.etxtTitle);
		EditText body = (EditText) compose.findViewById(R.id.etxtBody);

		// Checks run in order: title, then category (shown as an alert), then body; each click
		// stops at the first failure.
		compose.findViewById(R.id.btnPost).performClick();
		assertEquals(compose.getString(R.string.etxt_error_message_title), title.getError().toString());
		title.setText("Launch plan");
		compose.findViewById(R.id.btnPost).performClick();
		assertEquals(compose.getString(R.string.no_category_selected), alert());
		((Spinner) compose.findViewById(R.id.spnCategory)).setSelection(1);
		compose.findViewById(R.id.btnPost).performClick();
		assertEquals(compose.getString(R.string.etxt_error_message_body), body.getError().toString());
		settle();
		// After all three failures the compose screen is still open, so nothing was sent.
		assertFalse(compose.isFinishing());

		MessageDetailActivity detail = tap(messages, 1);
		// An empty comment only sets a field error; the count and the list stay as they were.
		detail.findViewById(R.id.btnPostComment).performClick();
		settle();
		assertEquals(detail.getString(R.string.etxt_error_comment),
				((EditText) detail.findViewById(R.id.etxtComment)).getError().toString());
		assertEquals("2 comments", text(detail, R.id.txtTotalComments));
		assertEquals(asList("Homepage draft", "Kickoff meeting"), titles(messages));
	}

	@Test
	public void onlyOnesOwnMessagesOfAnActiveProjectCanBeChanged() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		// Row 1 was written by someone else, so no context menu opens, the detail hides edit and
		// delete, and commenting is still allowed.
		assertFalse(longPress(messages, 1, R.id.menu_edit));
		MessageDetailActivity detail = tap(messages, 1);
		assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.panelComment).getVisibility());

		// In the archived project there is no add button and no context menu, and the comment
		// panel is hidden.
		messages = openMessages("Old Intranet");
		assertEquals(asList("Shutdown notes"), titles(messages));
		assertEquals(View.GONE, messages.findViewById(R.id.btnAdd).getVisibility());
		assertFalse(longPress(messages, 0, R.id.menu_edit));
		detail = tap(messages, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.panelComment).getVisibility());
	}

	@Test
	public void aMessageAlreadyDeletedOnTheServiceShowsTheErrorAndStays() throws Exception {
		MessageMainActivity messages = openMessages("Website Redesign");
		// Post 31 is removed on the service first, so deleting it from the app fails.
		assertEquals(200, server("DELETE", "posts/31.xml", null));

		assertTrue(longPress(messages, 0, R.id.menu_delete));
		confirm();
		// The failure is shown as an alert, and the row stays in the list because the service
		// refused the deletion.
		assertEquals(messages.getString(R.string.err_message_delete), alert());
		assertEquals(asList("Homepage draft", "Kickoff meeting"), titles(messages));
	}
}
