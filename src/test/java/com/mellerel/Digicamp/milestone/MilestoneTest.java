/*
 * Drives the milestone list, detail, form and calendar screens through Robolectric. Each test
 * signs in, opens a project's dashboard and clicks its way to a screen, then checks three things:
 * what the screen shows, the local copy in Constant.database and the XML that server() returns for
 * a milestone. Helpers find list rows and calendar cells by title or date instead of by position.
 * The form's result is handed back to the screen that opened it with receiveResult, which is how
 * onActivityResult runs here. settle() after a click lets the posted work finish before anything
 * is asserted.
 */
package com.mellerel.Digicamp.milestone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerel.Digicamp.AppTestCase;
import com.mellerel.Digicamp.LoginActivity;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.calendar.CalendarActivity;
import com.mellerel.Digicamp.calendar.CalendarAdapter;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.util.Api;
import com.mellerel.Digicamp.util.ApiRequester;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServiceStub;

/**
 * Milestones and the calendar, from the project's dashboard, against the stub.
 */
public class MilestoneTest extends AppTestCase {

	/**
	 * Every test starts from a signed-in session, because opening a project needs one.
	 */
	@Before
	public void signInAnn() {
		signIn();
	}

	/**
	 * The dashboard's milestone button starts the list, and next() yields the activity of that
	 * class that the click started.
	 */
	private MilestoneMainActivity openList() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		dashboard.findViewById(R.id.btnMilestone).performClick();
		return next(dashboard, MilestoneMainActivity.class);
	}

	/**
	 * The project is a parameter because the archived-project test opens "Old Intranet" instead of
	 * "Website Redesign".
	 */
	private CalendarActivity openCalendar(String project) throws Exception {
		ProjectDashboardActivity dashboard = openProject(project);
		dashboard.findViewById(R.id.btnCalendar).performClick();
		return next(dashboard, CalendarActivity.class);
	}

	/**
	 * Packed (group, child) positions are turned into the flat position the list uses, where group
	 * headers and children share one numbering. With both groups expanded and one child each, (1,
	 * 0) is flat 3: header 0, its child, header 1, then this child.
	 */
	private static void click(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// A null view and id 0 are enough to fire the list's item-click listener.
		list.performItemClick(null, flat, 0);
	}

	/** Position of the row with the title in the group, or -1. */
	private static int row(MilestoneMainActivity list, int group, String title) {
		ExpandableListAdapter adapter = list.getExpandableListView().getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// Every child of the adapter is cast to MilestoneBean, so the title compared is the
			// bean's own and not the text on screen.
			if (title.equals(((MilestoneBean) adapter.getChild(group, c)).getTitle())) {
				return c;
			}
		}
		return -1;
	}

	private static String rowText(MilestoneMainActivity list, int group, int child) {
		// A fresh child view is built with no convertView and no parent, so the text can be read
		// whether or not the group is expanded or scrolled into view.
		View view = list.getExpandableListView().getExpandableListAdapter().getChildView(group, child, false, null, null);
		// Title and description are joined with " | " so one assertion covers both, as in "Beta
		// launch | Mon, 15 Apr 2024 - Ann Lee".
		return ((TextView) view.findViewById(R.id.txtTodoName)).getText() + " | " + ((TextView) view.findViewById(R.id.txtTodoDescription)).getText();
	}

	private MilestoneDetailActivity openDetail(MilestoneMainActivity list, int group, String title) throws Exception {
		// The row is looked up by title, so the test does not depend on where the adapter places
		// it.
		click(list.getExpandableListView(), group, row(list, group, title));
		return next(list, MilestoneDetailActivity.class);
	}

	/** Fills the form; person is the spinner's label, date null to leave the date as it is. */
	private static void fill(NewMilestoneActivity form, String title, String person, Date date) {
		((EditText) form.findViewById(R.id.etxtTitle)).setText(title);
		// The spinner is matched on its label. There is no break, so the last equal item wins, and
		// with no match the current selection stays.
		Spinner spinner = (Spinner) form.findViewById(R.id.spnResponsible);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(person)) {
				spinner.setSelection(i);
			}
		}
		if (date != null) {
			// The calendar icon opens a DatePickerDialog, and getLatestDialog picks up that
			// instance.
			form.findViewById(R.id.imgCalendar).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH and updateDate are both zero-based, so the month passes through
			// unchanged: 2024-05-20 becomes (2024, 4, 20).
			picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			// The positive button delivers the date, and idling the main looper runs whatever the
			// dialog posted before the form is read.
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks the form's button and hands its result back to the caller, as Android does when it finishes. */
	private void submit(Activity caller, NewMilestoneActivity form) throws Exception {
		// The caller's pending intent is peeked before the click, because receiveResult needs the
		// very intent the caller started for a result.
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		form.findViewById(R.id.btnCreateMilestone).performClick();
		settle();
		// The message is the failure text shown when the form did not finish after its button.
		assertTrue("the form stays open", form.isFinishing());
		// The result code comes from the form and no data Intent is passed, so the caller receives
		// only the code.
		shadowOf(caller).receiveResult(intent, shadowOf(form).getResultCode(), null);
		settle();
	}

	private static Date day(String yyyyMMdd) {
		// Parses the pattern's text into a Date for fill().
		return DateUtils.parseDate("yyyy-MM-dd", yyyyMMdd);
	}

	private static MilestoneBean stored(String projectId, String title) {
		// Scans the project's locally stored milestones and returns the first one with the title,
		// or null. The tests pass "10" for Website Redesign.
		for (MilestoneBean bean : Constant.database.getMilestones(projectId)) {
			if (title.equals(bean.getTitle())) {
				return bean;
			}
		}
		return null;
	}

	// calendar helpers

	private static View monthButton(CalendarActivity calendar, boolean next) {
		// The previous and next buttons are found as siblings of the month label, at indices 0 and
		// 2 of its parent, so the layout must keep that order.
		return ((ViewGroup) calendar.findViewById(R.id.txtDate).getParent()).getChildAt(next ? 2 : 0);
	}

	private static void goTo(CalendarActivity calendar, String month) {
		// The loop only steps backward, so the month must be the current one or earlier. It stops
		// after 600 steps, fifty years, so an unreachable month fails at the assertion instead of
		// looping forever.
		for (int i = 0; i < 600 && !text(calendar, R.id.txtDate).equals(month); i++) {
			monthButton(calendar, false).performClick();
		}
		assertEquals(month, text(calendar, R.id.txtDate));
	}

	private static int cell(CalendarActivity calendar, String yyyyMMdd) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridCalendar);
		CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
		// The grid's adapter items are dates. Each is formatted as yyyy-MM-dd and compared with
		// the wanted day.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (DateUtils.formatDate("yyyy-MM-dd", adapter.getItem(i)).equals(yyyyMMdd)) {
				return i;
			}
		}
		// A missing day fails the test here instead of returning an index that is out of range.
		throw new AssertionError("no cell for " + yyyyMMdd);
	}

	/** The day's milestone count as its cell shows it, "" when it shows none. */
	private static String count(CalendarActivity calendar, String yyyyMMdd) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridCalendar);
		// The cell's view is built straight from the adapter, so it does not matter what the grid
		// has laid out.
		View view = grid.getAdapter().getView(cell(calendar, yyyyMMdd), null, grid);
		TextView count = (TextView) view.findViewById(R.id.txtEventCount);
		// Also checks that the cell shows the day of the month without a leading zero:
		// "2024-06-09".substring(8) is "09", parseInt gives 9 and the label must read "9".
		assertEquals(String.valueOf(Integer.parseInt(yyyyMMdd.substring(8))), ((TextView) view.findViewById(R.id.txtCalDate)).getText().toString());
		// A hidden count reads as "", which is what free days are compared against.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private static void tap(CalendarActivity calendar, String yyyyMMdd) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridCalendar);
		// Fires the grid's item-click listener for the cell holding that date.
		grid.performItemClick(null, cell(calendar, yyyyMMdd), 0);
	}

	@Test
	public void theListShowsCurrentAndCompletedMilestonesFromTheSyncAndToday() throws Exception {
		MilestoneMainActivity list = openList();
		ExpandableListAdapter adapter = list.getExpandableListView().getExpandableListAdapter();
		// The fixture's project has one current milestone and one completed one, each in its own
		// group.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Current", adapter.getGroup(0));
		assertEquals("Completed", adapter.getGroup(1));
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("Beta launch | Mon, 15 Apr 2024 - Ann Lee", rowText(list, 0, 0));
		assertEquals("Design sign-off | Sun, 10 Mar 2024 - Carol King", rowText(list, 1, 0));
		// Compared with the clock's current date, formatted in Locale.US.
		assertEquals("Today: " + new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date()), text(list, R.id.txtToday));
	}

	// From the list: the add button passes no due date
	@Test
	public void theListsAddButtonCreatesAMilestoneOnceADateIsPicked() throws Exception {
		MilestoneMainActivity list = openList();
		list.findViewById(R.id.btnAdd).performClick();
		NewMilestoneActivity form = next(list, NewMilestoneActivity.class);
		// Checks that the form opened with no due date.
		assertEquals("", text(form, R.id.txtDueDate));

		fill(form, "Content freeze", "Bob Stone", day("2024-05-20"));
		// The picked date is shown in the "EEE, dd MMM yyyy" form.
		assertEquals("Mon, 20 May 2024", text(form, R.id.txtDueDate));
		((CheckBox) form.findViewById(R.id.chkNotify)).setChecked(true);
		submit(list, form);

		// The new milestone becomes row 0 of Current, ahead of Beta launch.
		assertEquals(0, row(list, 0, "Content freeze"));
		assertEquals("Content freeze | Mon, 20 May 2024 - Bob Stone", rowText(list, 0, 0));
		MilestoneBean created = stored("10", "Content freeze");
		assertEquals("2024-05-20", created.getDeadLineDate());
		// Bob Stone is stored by his id "4", not by his name.
		assertEquals("4", created.getResponsiblePartyId());
		// The server keeps the deadline in yyyy-MM-dd form.
		assertTrue(server("milestones/" + created.getMilestoneId() + ".xml").contains("<deadline>2024-05-20</deadline>"));
	}

	// From the calendar: the tapped day is the due date
	@Test
	public void aFreeDayOfTheCalendarCreatesAMilestoneDueThatDay() throws Exception {
		CalendarActivity calendar = openCalendar("Website Redesign");
		// The 20th of the current month is always in the month the calendar opens on, and the test
		// expects it to hold no milestone.
		String day = DateUtils.formatDate("yyyy-MM-", new Date()) + "20";
		assertEquals("", count(calendar, day));
		tap(calendar, day);
		NewMilestoneActivity form = next(calendar, NewMilestoneActivity.class);
		// The tapped day reaches the form and is shown in the same display format as a picked
		// date.
		assertEquals(DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", day), text(form, R.id.txtDueDate));

		// A null date leaves the tapped day as the due date.
		fill(form, "Launch party", "Carol King", null);
		submit(calendar, form);

		assertEquals("1", count(calendar, day));
		MilestoneBean created = stored("10", "Launch party");
		assertEquals(day, created.getDeadLineDate());
		// Carol King is sent by her id "5".
		assertTrue(server("milestones/" + created.getMilestoneId() + ".xml").contains("<responsible-party-id>5</responsible-party-id>"));
	}

	// A log-out while the milestone is posted closes the calendar once the form returns
	@Test
	public void aLogOutDuringThePostClosesTheCalendarWhenTheFormReturns() throws Exception {
		CalendarActivity calendar = openCalendar("Website Redesign");
		tap(calendar, DateUtils.formatDate("yyyy-MM-", new Date()) + "20");
		NewMilestoneActivity form = next(calendar, NewMilestoneActivity.class);
		fill(form, "Launch party", "Carol King", null);
		// The create click is followed by the log-out without settle() in between, so the post is
		// still pending when the session ends.
		form.findViewById(R.id.btnCreateMilestone).performClick();
		// The handler is called directly with a RoboMenuItem, with no menu inflated.
		form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
		settle();
		// Back from the log-in screen returns to the calendar
		pressBack(next(form, LoginActivity.class));
		returnTo(calendar, form);
		assertTrue(calendar.isFinishing());
	}

	// From the list's long-press menu: an unchanged responsible party stays
	@Test
	public void editingFromTheListReplacesTheRowAndKeepsTheResponsibleParty() throws Exception {
		MilestoneMainActivity list = openList();
		ExpandableListView view = list.getExpandableListView();
		// Design sign-off: created by Bob, Carol is responsible
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// its group's row holds no milestone: no menu
		assertFalse(view.showContextMenuForChild(view.getChildAt(flat - 1 - view.getFirstVisiblePosition())));
		view.showContextMenuForChild(view.getChildAt(flat - view.getFirstVisiblePosition()));
		// The long-press menu shows up as an AlertDialog.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Edit is the only item left: deleting stays switched off
		assertEquals(1, menu.getListView().getAdapter().getCount());
		assertEquals(list.getString(R.string.menu_edit), menu.getListView().getAdapter().getItem(0).toString());
		// Item 0 is Edit, which opens the form filled from the milestone.
		shadowOf(menu).clickOnItem(0);
		NewMilestoneActivity form = next(list, NewMilestoneActivity.class);
		assertEquals("Design sign-off", text(form, R.id.etxtTitle));
		assertEquals("Sun, 10 Mar 2024", text(form, R.id.txtDueDate));
		assertEquals("Carol King", ((Spinner) form.findViewById(R.id.spnResponsible)).getSelectedItem());

		((EditText) form.findViewById(R.id.etxtTitle)).setText("Design approved");
		submit(list, form);

		assertEquals(list.getString(R.string.success_milestone_updated), alert());
		assertEquals("Design approved | Sun, 10 Mar 2024 - Carol King", rowText(list, 1, 0));
		// Design sign-off is milestone 71 on the server.
		String xml = server("milestones/71.xml");
		assertTrue(xml, xml.contains("<title>Design approved</title>") && xml.contains("<responsible-party-id>5</responsible-party-id>"));
		assertEquals("5", stored("10", "Design approved").getResponsiblePartyId());
	}

	// From the detail screen
	@Test
	public void editingFromTheDetailRendersItAndBackReplacesTheRow() throws Exception {
		MilestoneMainActivity list = openList();
		MilestoneDetailActivity detail = openDetail(list, 0, "Beta launch");
		detail.findViewById(R.id.btnEdit).performClick();
		NewMilestoneActivity form = next(detail, NewMilestoneActivity.class);
		fill(form, "Public beta", "Bob Stone", day("2024-04-22"));
		// The detail screen is the caller here, so it receives the form's result.
		submit(detail, form);

		assertEquals("Public beta", text(detail, R.id.txtMilestoneTitle));
		assertEquals("Bob Stone", text(detail, R.id.txtResponsibleParty));
		assertEquals("Mon, 22 Apr 2024", text(detail, R.id.txtDeadline));
		assertEquals(detail.getString(R.string.success_milestone_updated), alert());
		// Opening the form again shows the new title, so the detail now holds the edited
		// milestone.
		detail.findViewById(R.id.btnEdit).performClick();
		assertEquals("Public beta", text(next(detail, NewMilestoneActivity.class), R.id.etxtTitle));

		// This is the intent the list used to start the detail, and it is needed to hand the
		// detail's result back to the list.
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		// Back is sent as a key event so that the detail sets its result code before the list
		// receives it.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(list).receiveResult(intent, shadowOf(detail).getResultCode(), null);
		assertEquals("Public beta | Mon, 22 Apr 2024 - Bob Stone", rowText(list, 0, 0));
		// Beta launch is milestone 70 on the server.
		assertTrue(server("milestones/70.xml").contains("<deadline>2024-04-22</deadline>"));
	}

	@Test
	public void theDetailsCheckboxMarksTheMilestoneCompleteAndUncomplete() throws Exception {
		MilestoneDetailActivity detail = openDetail(openList(), 0, "Beta launch");
		CheckBox status = (CheckBox) detail.findViewById(R.id.chkStatus);
		assertEquals("Not completed", status.getText().toString());

		// Each click posts the new state. The label, the local copy and the server are then
		// checked for both directions.
		status.performClick();
		settle();
		assertEquals("Completed", status.getText().toString());
		assertTrue(stored("10", "Beta launch").isCompleted());
		assertTrue(server("milestones/70.xml").contains("<completed>true</completed>"));

		status.performClick();
		settle();
		assertEquals("Not completed", status.getText().toString());
		assertFalse(stored("10", "Beta launch").isCompleted());
		assertTrue(server("milestones/70.xml").contains("<completed>false</completed>"));
	}

	@Test
	public void theDetailShowsTheCommentsAndPostsOne() throws Exception {
		MilestoneDetailActivity detail = openDetail(openList(), 0, "Beta launch");
		WebView web = (WebView) detail.findViewById(R.id.webMilestoneComments);
		assertEquals("1 comments", text(detail, R.id.txtTotalComments));
		// The comments reach the WebView through loadDataWithBaseURL, whose last call the shadow
		// records.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("On track."));

		((EditText) detail.findViewById(R.id.etxtComment)).setText("Dates confirmed");
		detail.findViewById(R.id.btnPostComment).performClick();
		settle();
		assertEquals("2 comments", text(detail, R.id.txtTotalComments));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("On track.") && html.contains("Dates confirmed"));
		assertTrue(server("milestones/70.xml").contains("<comments-count>2</comments-count>"));
		// A freshly started list and detail still show 2, so the new count was stored locally and
		// not only drawn on the screen.
		assertEquals("2 comments", text(openDetail(start(MilestoneMainActivity.class, null), 0, "Beta launch"), R.id.txtTotalComments));
	}

	// The month grid, previous / next month, a day's milestones opening their detail
	@Test
	public void theCalendarCountsMilestonesByDayAndOpensOne() throws Exception {
		CalendarActivity calendar = openCalendar("Website Redesign");
		// The calendar opens on the current month, formatted in the default locale.
		assertEquals(new SimpleDateFormat("MMMM, yyyy").format(new Date()), text(calendar, R.id.txtDate));
		goTo(calendar, "March, 2024");
		assertEquals("1", count(calendar, "2024-03-10"));
		assertEquals("", count(calendar, "2024-03-11"));
		monthButton(calendar, true).performClick();
		assertEquals("April, 2024", text(calendar, R.id.txtDate));
		assertEquals("1", count(calendar, "2024-04-15"));

		tap(calendar, "2024-04-15");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// A day with milestones opens a chooser that lists their titles. The positive button is
		// visible here, unlike for the archived project.
		assertEquals("Beta launch", chooser.getListView().getAdapter().getItem(0));
		assertEquals(View.VISIBLE, chooser.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		shadowOf(chooser).clickOnItem(0);
		MilestoneDetailActivity detail = next(calendar, MilestoneDetailActivity.class);
		assertEquals("Beta launch", text(detail, R.id.txtMilestoneTitle));
		assertEquals("Mon, 15 Apr 2024", text(detail, R.id.txtDeadline));
	}

	// The refresh menu item reloads the milestones from the service
	@Test
	public void theRefreshMenuReloadsTheCalendarFromTheService() throws Exception {
		CalendarActivity calendar = openCalendar("Website Redesign");
		goTo(calendar, "April, 2024");
		// Bob adds a milestone on the service after the day's sync
		ApiRequester.POST(Api.getCreateMilestone(ServiceStub.COMPANY, "10"), ServiceStub.USER, ServiceStub.PASSWORD,
				"<request><milestone><title>Press release</title><deadline>15-04-2024</deadline>"
						+ "<responsible-party>4</responsible-party></milestone></request>");
		// Still 1, because the calendar reads the local copy.
		assertEquals("1", count(calendar, "2024-04-15"));

		calendar.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals("2", count(calendar, "2024-04-15"));
		// The refresh stores the responsible party's name, resolved from id 4.
		assertEquals("Bob Stone", stored("10", "Press release").getResponsiblePartyName());
	}

	@Test
	public void theFormShowsTheErrorOfAnEmptyTitleOrAMissingResponsible() throws Exception {
		MilestoneMainActivity list = openList();
		list.findViewById(R.id.btnAdd).performClick();
		NewMilestoneActivity form = next(list, NewMilestoneActivity.class);
		// An empty title is rejected in the form itself, through the EditText's error.
		fill(form, "", "Ann Lee", day("2024-05-20"));
		form.findViewById(R.id.btnCreateMilestone).performClick();
		assertEquals(form.getString(R.string.etxt_error_milestone_title), ((EditText) form.findViewById(R.id.etxtTitle)).getError().toString());

		// Choosing the spinner's prompt label leaves no person selected, and the null date keeps
		// 2024-05-20.
		fill(form, "Content freeze", form.getString(R.string.spn_select_responsible), null);
		form.findViewById(R.id.btnCreateMilestone).performClick();
		settle();
		assertEquals(form.getString(R.string.no_resposible_selected), alert());
		assertFalse(form.isFinishing());
		assertNull(stored("10", "Content freeze"));
	}

	@Test
	public void aServerFailureShowsItsErrorAndUndoesTheCheckbox() throws Exception {
		MilestoneMainActivity list = openList();
		// Wrong credentials are set only after the list has loaded, so only the later posts fail.
		password("wrong");
		list.findViewById(R.id.btnAdd).performClick();
		NewMilestoneActivity form = next(list, NewMilestoneActivity.class);
		fill(form, "Content freeze", "Ann Lee", day("2024-05-20"));
		form.findViewById(R.id.btnCreateMilestone).performClick();
		settle();
		assertEquals(form.getString(R.string.err_milestone_post), alert());
		assertFalse(form.isFinishing());
		assertNull(stored("10", "Content freeze"));

		// The detail still opens from the local copy while the service refuses.
		MilestoneDetailActivity detail = openDetail(list, 0, "Beta launch");
		CheckBox status = (CheckBox) detail.findViewById(R.id.chkStatus);
		status.performClick();
		settle();
		assertEquals(detail.getString(R.string.err_milestone_mark_complete), alert());
		// The failed post puts the checkbox, its label and the stored state back to not completed.
		assertFalse(status.isChecked());
		assertEquals("Not completed", status.getText().toString());
		assertFalse(stored("10", "Beta launch").isCompleted());

		((EditText) detail.findViewById(R.id.etxtComment)).setText("");
		// An empty comment is rejected before anything is posted.
		detail.findViewById(R.id.btnPostComment).performClick();
		assertEquals(detail.getString(R.string.etxt_error_comment), ((EditText) detail.findViewById(R.id.etxtComment)).getError().toString());
	}

	@Test
	public void anArchivedProjectIsLockedAndDeletingStaysOff() throws Exception {
		// Old Intranet is the archived project, with a milestone on 2023-06-30.
		CalendarActivity calendar = openCalendar("Old Intranet");
		goTo(calendar, "June, 2023");
		assertEquals("1", count(calendar, "2023-06-30"));
		// On a locked project a free day shows the alert and no form is started.
		tap(calendar, "2023-06-29");
		assertEquals(calendar.getString(R.string.dm_project_locked), alert());
		assertNull(shadowOf(calendar).getNextStartedActivity());

		tap(calendar, "2023-06-30");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser hides its positive button for the locked project.
		assertEquals(View.GONE, chooser.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		shadowOf(chooser).clickOnItem(0);
		MilestoneDetailActivity detail = next(calendar, MilestoneDetailActivity.class);
		assertFalse(detail.findViewById(R.id.chkStatus).isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.panelComment).getVisibility());
		// completed: no edit; deleting is switched off
		assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
	}
}
