/*
 * Signs the seeded user in before each test, then walks the app's account-level screens through
 * the base class's start and next helpers. Those helpers wait for the background calls to the
 * service to finish, so the assertions can read lists, texts and preferences. The tests cover the
 * company list and a company's details from the projects menu and from one project, a refused
 * login, log out, and the global dashboard with and without a signed-in user.
 */
package com.mellerel.Digicamp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mellerel.Digicamp.company.CompanyDetailActivity;
import com.mellerel.Digicamp.company.CompanyMainActivity;
import com.mellerel.Digicamp.dashboard.DashboardActivity;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The companies, log out and the global dashboard.
 */
public class AccountScreensTest extends AppTestCase {

	@Before
	public void signInAnn() {
		signIn();
	}

	/**
	 * Returns the row texts in adapter order; each item is cast to String, so this only fits
	 * adapters holding strings.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	/**
	 * Builds the options menu the screen would show so a test can check which items it holds;
	 * findItem returns null for an item the screen does not offer.
	 */
	private static RoboMenu menu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void theAccountsCompaniesAndOneCompanysDetails() throws Exception {
		ProjectMainActivity projects = start(ProjectMainActivity.class, null);
		projects.onOptionsItemSelected(new RoboMenuItem(R.id.menu_company));
		CompanyMainActivity companies = next(projects, CompanyMainActivity.class);
		assertEquals(asList("Acme Inc", "Globex Corp"), rows(companies.getListView()));
		assertEquals("Companies", text(companies, R.id.txtBreadCrumb));
		// The companies screen offers no menu entry leading to itself.
		assertNull(menu(companies).findItem(R.id.menu_company));

		// Position 1 selects the second row, and the detail screen then shows that company, Globex
		// Corp.
		companies.getListView().performItemClick(null, 1, 1);
		CompanyDetailActivity detail = next(companies, CompanyDetailActivity.class);
		assertEquals("Globex Corp", text(detail, R.id.txtCompanyName));
		assertEquals("9 Harbour Road", text(detail, R.id.txtAddress1));
		// text returns "" for a hidden view, so this passes whether the second address line is
		// empty or hidden.
		assertEquals("", text(detail, R.id.txtAddress2));
		assertEquals("Portsmouth", text(detail, R.id.txtCity));
		assertEquals("NH", text(detail, R.id.txtState));
		assertEquals("USA", text(detail, R.id.txtCountry));
		assertEquals("http://globex.example", text(detail, R.id.txtWebsite));
		assertEquals("Companies > Detail", text(detail, R.id.txtBreadCrumb));
	}

	@Test
	public void aProjectsCompaniesAndAServerFailure() throws Exception {
		// from the dashboard of the archived project, whose people all work for Acme
		ProjectDashboardActivity dashboard = openProject("Old Intranet");
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_company));
		CompanyMainActivity companies = next(dashboard, CompanyMainActivity.class);
		assertEquals(asList("Acme Inc"), rows(companies.getListView()));
		assertEquals("Projects > Old Intranet > Companies", text(companies, R.id.txtBreadCrumb));
		// The empty-list view stays hidden while the list has rows.
		assertEquals(View.GONE, companies.findViewById(android.R.id.empty).getVisibility());

		// the service refuses: the error shows, and so does the empty list
		password("wrong");
		// A fresh screen is started so its load runs with the changed password, and settle lets
		// the failing request finish and its alert appear before the checks.
		companies = start(CompanyMainActivity.class, null);
		assertEquals("Error", shadowOf(lastAlert()).getTitle().toString());
		assertEquals(0, companies.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, companies.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void logOutClearsTheStoredLoginAndShowsTheLoginScreen() throws Exception {
		ProjectMainActivity projects = start(ProjectMainActivity.class, null);
		projects.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));

		// The intent is peeked rather than taken, so next can still take the same intent
		// afterwards.
		Intent intent = shadowOf(projects).peekNextStartedActivity();
		// FLAG_ACTIVITY_CLEAR_TOP makes the login screen open by clearing the screens above it
		// from the back stack.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		LoginActivity login = next(projects, LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.etxtUsername)).getText().toString());
		assertNull(Constant.user);
		// Every stored login value is emptied, checked key by key, with the key as the assertion
		// message so a failure names it.
		for (String key : asList("COMPANY", "USER", "PASS", "AUTHOR_ID", "FIRST_NAME", "LAST_NAME", "TITLE", "AVATAR_URL")) {
			assertEquals(key, "", Util.getPreferenceValue(login, key));
		}
		assertEquals("NO", Util.getPreferenceValue(login, "REMEMBER_ME"));

		// the next launch asks for the login again
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper's clock three seconds on, past the wait the splash screen makes
		// before choosing its next screen, so that screen has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGlobalDashboardSaysWorkIsInProgressAndOpensTheProjects() throws Exception {
		DashboardActivity dashboard = start(DashboardActivity.class, null);
		assertEquals(dashboard.getString(R.string.heading_dashboard), text(dashboard, R.id.txtHeading));

		dashboard.findViewById(R.id.btnDashboard).performClick();
		assertEquals("Work in progress...", alert());

		dashboard.findViewById(R.id.btnProject).performClick();
		ProjectMainActivity projects = next(dashboard, ProjectMainActivity.class);
		assertFalse(projects.isFinishing());
		// The first child of the first group is a project loaded from the service, which shows the
		// list has been filled.
		assertEquals("Website Redesign", ((ProjectBean) projects.getExpandableListAdapter().getChild(0, 0)).getName());
	}

	@Test
	public void theGlobalDashboardClosesWithoutASignedInUser() throws Exception {
		// Cleared after signIn has run, so the preferences still hold the login but no user is
		// held in memory.
		Constant.user = null;
		DashboardActivity dashboard = start(DashboardActivity.class, null);
		assertTrue(dashboard.isFinishing());
	}
}
