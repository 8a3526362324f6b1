/*
 * Tests the projects list and the project dashboard through Robolectric. Rows are read as the
 * texts the ExpandableListView lays out. The day of the last projects fetch is kept in
 * Constant.database as custom data under "SYNC_TIMESTAMP", and a project's own sync day is kept
 * under its id, "10". While either equals today, the screens show the local copy instead of asking
 * the service. A failure leaves the stamp empty so the next visit asks again, and password()
 * switches the credentials to make calls fail.
 */
package com.mellerel.Digicamp.project;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellerel.Digicamp.AppTestCase;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.attachments.FileBean;
import com.mellerel.Digicamp.attachments.FilesActivity;
import com.mellerel.Digicamp.calendar.CalendarActivity;
import com.mellerel.Digicamp.message.CategoryBean;
import com.mellerel.Digicamp.message.MessageBean;
import com.mellerel.Digicamp.message.MessageMainActivity;
import com.mellerel.Digicamp.milestone.MilestoneBean;
import com.mellerel.Digicamp.milestone.MilestoneMainActivity;
import com.mellerel.Digicamp.people.PeopleMainActivity;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.timeentry.TimeEntryActivity;
import com.mellerel.Digicamp.timeentry.TimeEntryBean;
import com.mellerel.Digicamp.todo.TodoBean;
import com.mellerel.Digicamp.todo.TodoMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServiceStub;

/**
 * The projects list, opening a project with its daily sync and dashboard, and Home back
 * to the dashboard.
 */
public class ProjectTest extends AppTestCase {

	/**
	 * Today in the same yyyy-MM-dd form as the stored sync stamps.
	 */
	private final String today = DateUtils.formatDate("yyyy-MM-dd", new Date());

	@Before
	public void signInAnn() {
		signIn();
	}

	/** The texts of the list's rows as the screen shows them: group titles and the expanded groups' projects. */
	private static List<String> rows(ExpandableListView list) {
		// The list creates its row views only on layout, so it is measured and laid out at 480 by
		// 4000. That height lets every row exist as a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row, group or project, is read as a plain TextView.
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static void tap(ExpandableListView list, String name) {
		List<String> texts = rows(list);
		// lastIndexOf picks the lowest listing when a name appears twice: in ["Recent", "Website
		// Redesign", "Active", "Website Redesign", "Archived"] it taps position 3, under Active.
		int position = texts.lastIndexOf(name);
		assertTrue(name + " is not listed", position >= 0);
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void projectsAreGroupedFromTheServiceThenFromTheLocalCopyAndRefreshReloadsThem() throws Exception {
		// The controller is kept so the activity can later be paused and resumed.
		ActivityController<ProjectMainActivity> controller = Robolectric.buildActivity(ProjectMainActivity.class).setup();
		settle();
		ProjectMainActivity projects = controller.get();
		ExpandableListView list = projects.getExpandableListView();
		// the day's first visit asks the service; Archived starts collapsed
		assertEquals(asList("Active", "Website Redesign", "Archived"), rows(list));
		assertEquals(today, Constant.database.getCustomData("SYNC_TIMESTAMP"));
		// Archived is group 1 while there is no Recent group.
		list.expandGroup(1);
		assertEquals(asList("Active", "Website Redesign", "Archived", "Old Intranet"), rows(list));

		// an opened project is listed under Recent when the list shows again
		tap(list, "Website Redesign");
		assertEquals(ProjectDashboardActivity.class.getName(), shadowOf(projects).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming rebuilds the list, which now has Recent first.
		controller.pause().resume();
		assertEquals(asList("Recent", "Website Redesign", "Active", "Website Redesign", "Archived"), rows(list));

		// later the same day the local copy is shown, which still has the name of an earlier fetch
		ProjectBean renamed = Constant.database.getProjects("3").get(ProjectBean.Status.ACTIVE).get(0);
		renamed.setName("Website (old name)");
		Constant.database.insertProject("3", renamed);
		// A new visit on the same day shows the local copy's name, so the service is not asked.
		projects = start(ProjectMainActivity.class, null);
		list = projects.getExpandableListView();
		assertEquals(asList("Recent", "Website (old name)", "Active", "Website (old name)", "Archived"), rows(list));

		// Refresh asks the service whatever the stamp says and restores the service's name.
		projects.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals(asList("Recent", "Website Redesign", "Active", "Website Redesign", "Archived"), rows(list));
		assertNull(alert());
	}

	@Test
	public void theServiceIsAskedAgainAfterAFailureOrOnALaterDayAndAFailedRefreshKeepsTheList() throws Exception {
		password("wrong");
		ProjectMainActivity projects = start(ProjectMainActivity.class, null);
		assertEquals(projects.getString(R.string.err_project_get), alert());
		assertEquals(asList("Active", "Archived"), rows(projects.getExpandableListView()));
		// An empty stamp after the failure makes the next visit ask the service again.
		assertEquals("", Constant.database.getCustomData("SYNC_TIMESTAMP"));

		// the next visit asks again
		password(ServiceStub.PASSWORD);
		projects = start(ProjectMainActivity.class, null);
		assertEquals(asList("Active", "Website Redesign", "Archived"), rows(projects.getExpandableListView()));

		// a local copy of an earlier day is fetched again
		ProjectBean renamed = Constant.database.getProjects("3").get(ProjectBean.Status.ACTIVE).get(0);
		renamed.setName("Website (old name)");
		Constant.database.insertProject("3", renamed);
		// A stamp from an earlier day counts as stale, so the renamed copy is fetched again.
		Constant.database.insertCustomData("SYNC_TIMESTAMP", "2000-01-01");
		projects = start(ProjectMainActivity.class, null);
		assertEquals(asList("Active", "Website Redesign", "Archived"), rows(projects.getExpandableListView()));
		assertEquals(today, Constant.database.getCustomData("SYNC_TIMESTAMP"));

		// a failed refresh shows the error and keeps the list
		ShadowDialog.reset();
		password("wrong");
		projects = start(ProjectMainActivity.class, null);
		// No alert, because the same-day copy is shown without a call to the service.
		assertNull(alert());
		projects.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals(projects.getString(R.string.err_project_get), alert());
		assertEquals(asList("Active", "Website Redesign", "Archived"), rows(projects.getExpandableListView()));
	}

	@Test
	public void openingAProjectSyncsItForTheDayAndItsDashboardOpensEachArea() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		assertEquals("Website Redesign", text(dashboard, R.id.txtHeading));
		assertEquals("Projects > Website Redesign", text(dashboard, R.id.txtBreadCrumb));

		ProgressDialog progress = null;
		// Keeps the last ProgressDialog shown, which is the sync's.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		assertEquals(dashboard.getString(R.string.lt_sync_for_day), shadowOf(progress).getTitle().toString());
		assertEquals(dashboard.getString(R.string.lm_sync_attachment), shadowOf(progress).getMessage().toString());
		assertFalse(shadowOf(progress).isCancelable());
		// The progress dialog cannot be cancelled and is gone once the sync ends.
		assertFalse(progress.isShowing());
		assertNull(alert());

		// the seven steps stored the project in the local database
		assertEquals(today, Constant.database.getCustomData("10"));
		List<String> titles = new ArrayList<String>();
		for (MessageBean message : Constant.database.getMessages("10")) {
			titles.add(message.getTitle());
		}
		assertEquals(asList("Homepage draft", "Kickoff meeting"), titles);
		HashMap<Boolean, ArrayList<TodoBean>> todos = Constant.database.getTodo("10");
		assertEquals("Launch tasks", todos.get(false).get(0).getName());
		assertEquals("Research", todos.get(true).get(0).getName());
		List<String> categories = new ArrayList<String>();
		for (CategoryBean category : Constant.database.getCategories("10")) {
			categories.add(category.getCategory());
		}
		assertEquals(asList("General", "Design"), categories);
		List<String> people = new ArrayList<String>();
		for (PersonBean person : Constant.database.getPeople("10")) {
			people.add(person.getName());
		}
		assertEquals(asList("Ann Lee", "Bob Stone", "Carol King"), people);
		List<String> milestones = new ArrayList<String>();
		for (MilestoneBean milestone : Constant.database.getMilestones("10")) {
			milestones.add(milestone.getTitle());
		}
		// containsAll plus size, because the order of milestones is not asserted.
		assertTrue(milestones.containsAll(asList("Beta launch", "Design sign-off")) && milestones.size() == 2);
		TimeEntryBean entry = Constant.database.getTimeEntry("3", "10", null).get(0);
		assertEquals("Homepage wireframes", entry.getDescription());
		List<String> files = new ArrayList<String>();
		for (FileBean day : Constant.database.getFiles("10")) {
			files.add(day.getAttachments().get(0).getName());
		}
		assertEquals(asList("logo-notes.txt", "brief.pdf"), files);

		// a button to each area
		Object[][] areas = { { R.id.btnMessage, MessageMainActivity.class }, { R.id.btnTodo, TodoMainActivity.class },
				{ R.id.btnMilestone, MilestoneMainActivity.class }, { R.id.btnCalendar, CalendarActivity.class },
				{ R.id.btnPeople, PeopleMainActivity.class }, { R.id.btnTime, TimeEntryActivity.class }, { R.id.btnFile, FilesActivity.class } };
		for (Object[] area : areas) {
			dashboard.findViewById((Integer) area[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent from its own click.
			assertEquals(((Class<?>) area[1]).getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aFailedSyncShowsTheErrorAndRunsAgainAtTheNextOpeningThenNotAgainThatDay() throws Exception {
		// The list loads with good credentials, so only the project's sync fails.
		ProjectMainActivity projects = start(ProjectMainActivity.class, null);
		password("wrong");
		ProjectDashboardActivity dashboard = openProject(projects, "Website Redesign");
		assertEquals(dashboard.getString(R.string.err_http), alert());
		// A failed sync leaves no stamp and stores no categories.
		assertEquals("", Constant.database.getCustomData("10"));
		assertNull(Constant.database.getCategories("10"));

		ShadowDialog.reset();
		password(ServiceStub.PASSWORD);
		openProject("Website Redesign");
		assertNull(alert());
		assertEquals(today, Constant.database.getCustomData("10"));
		assertEquals(2, Constant.database.getCategories("10").size());

		// synced today: the next opening does not ask the service
		password("wrong");
		dashboard = openProject("Website Redesign");
		// No alert, because the project already synced today and the service is not asked.
		assertNull(alert());
		// and its menu offers no refresh
		RoboMenu menu = new RoboMenu(dashboard);
		// The menu is built through onCreateOptionsMenu on a RoboMenu so its items can be looked
		// up.
		dashboard.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_refresh));
		assertNotNull(menu.findItem(R.id.menu_logout));
	}

	@Test
	public void homeFromAProjectScreenReturnsToItsDashboard() throws Exception {
		ProjectDashboardActivity dashboard = openProject("Website Redesign");
		// The dashboard hides Home, and the screens opened from it show it.
		assertEquals(View.GONE, dashboard.findViewById(R.id.btnHome).getVisibility());
		dashboard.findViewById(R.id.btnPeople).performClick();
		PeopleMainActivity people = next(dashboard, PeopleMainActivity.class);
		View home = people.findViewById(R.id.btnHome);
		assertEquals(View.VISIBLE, home.getVisibility());

		home.performClick();
		// Peeked, not taken, so next() can still start the dashboard from this intent.
		Intent intent = shadowOf(people).peekNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ProjectDashboardActivity again = next(people, ProjectDashboardActivity.class);
		// Under CLEAR_TOP the dashboard is not finishing and still shows its project.
		assertFalse(again.isFinishing());
		assertEquals("Website Redesign", text(again, R.id.txtHeading));
	}
}
