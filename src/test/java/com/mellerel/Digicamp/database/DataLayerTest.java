/*
 * Feeds hand-written service XML through the project, message, to-do and time-entry parsers, then
 * checks what DigicampProDB returns for the stored rows. The parsers are given no database
 * argument, so parsing and reading both go through the static Constant.database that openDatabase
 * sets before each test. Every parse uses a listener that drops its callbacks, so each assertion
 * can only pass through what the parse wrote to the database. The last two tests leave the
 * database aside and check Util.showError's dialog texts and DateUtils' conversions between
 * patterns.
 */
package com.mellerel.Digicamp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.mellerel.Digicamp.AppTestCase;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.base.IParser;
import com.mellerel.Digicamp.message.MessageBean;
import com.mellerel.Digicamp.message.MessageParser;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.project.ProjectParser;
import com.mellerel.Digicamp.timeentry.TimeEntryBean;
import com.mellerel.Digicamp.timeentry.TimeEntryParser;
import com.mellerel.Digicamp.todo.TodoBean;
import com.mellerel.Digicamp.todo.TodoParser;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Service XML read by the app's parsers into the local database and read back by DigicampProDB.
 */
public class DataLayerTest extends AppTestCase {

	@Before
	public void openDatabase() {
		// signIn runs before the database is created, and the new DigicampProDB goes on the static
		// Constant.database that both the parsers and every read in these tests use.
		signIn();
		Constant.database = new DigicampProDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * Adds the XML declaration and encodes as UTF-8, so each test only writes the body and the
	 * parser reads the same bytes a service reply would give.
	 */
	private static ByteArrayInputStream xml(String text) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Listener whose callbacks do nothing, so the parse results reach the test only through what
	 * was written to Constant.database; call sites give the type explicitly because there is no
	 * argument to infer it from.
	 */
	private static <T> IParser<T> ignore() {
		return new IParser<T>() {
			@Override
			public void onRecordFound(T record) {
			}

			@Override
			public void onComplete(ArrayList<T> records) {
			}
		};
	}

	@Test
	public void projectsAreStoredByStatusAndRecentOnesByLastAccess() {
		// The first reply stores one active and one archived project; the second reply repeats
		// only project 10, and the archived project must still be there afterwards, so a second
		// parse does not clear rows it does not mention.
		new ProjectParser(DataLayerTest.<ProjectBean>ignore()).parse(xml("<projects>"
				+ "<project><id>10</id><name>Site</name><status>active</status><created-on>2024-01-01</created-on>"
				+ "<last-changed-on>2024-02-01T00:00:00Z</last-changed-on><company><id>2</id><name>Globex</name></company></project>"
				+ "<project><id>11</id><name>Intranet</name><status>archived</status><created-on>2023-01-01</created-on>"
				+ "<last-changed-on>2023-02-01T00:00:00Z</last-changed-on><company><id>1</id><name>Acme</name></company></project>"
				+ "</projects>"));
		// fetched again: replaced, not doubled
		new ProjectParser(DataLayerTest.<ProjectBean>ignore()).parse(xml("<projects>"
				+ "<project><id>10</id><name>Site</name><status>active</status><created-on>2024-01-01</created-on>"
				+ "<last-changed-on>2024-02-01T00:00:00Z</last-changed-on><company><id>2</id><name>Globex</name></company></project>"
				+ "</projects>"));

		// Projects come back grouped by status, with the XML value "archived" filed under
		// Status.ARCHIVE, and the company name from the nested company element is kept on each
		// bean.
		HashMap<ProjectBean.Status, ArrayList<ProjectBean>> projects = Constant.database.getProjects("3");
		assertEquals(1, projects.get(ProjectBean.Status.ACTIVE).size());
		ProjectBean site = projects.get(ProjectBean.Status.ACTIVE).get(0);
		assertEquals("Site", site.getName());
		assertEquals("Globex", site.getCompanyName());
		assertEquals("Intranet", projects.get(ProjectBean.Status.ARCHIVE).get(0).getName());
		// The XML carries no owner, yet the rows are found under "3" and not under "4".
		assertTrue(Constant.database.containProjects("3"));
		assertFalse(Constant.database.containProjects("4"));

		// Before any project is marked as recent, the lookup returns null rather than an empty
		// list.
		assertEquals(null, Constant.database.getRecentProjects("3"));
		// Only the ids are recorded, yet the read returns the archived project's full name and
		// status, so recent projects are read together with the stored project rows.
		Constant.database.insertRecentProject("3", "11");
		assertEquals("Intranet", Constant.database.getRecentProjects("3").get(0).getName());
		assertEquals(ProjectBean.Status.ARCHIVE, Constant.database.getRecentProjects("3").get(0).getStatus());
	}

	@Test
	public void messagesComeNewestFirstWithTitlesAsWritten() {
		// The posts carry no project id; the current project is set first, and the parsed messages
		// are then found under "10" and not under "11".
		Constant.currentProject = new ProjectBean();
		Constant.currentProject.setProjectId("10");
		new MessageParser(false, DataLayerTest.<MessageBean>ignore()).parse(xml("<posts>"
				+ post("30", "Kickoff", "2024-03-01T09:00:00Z") + post("31", "It's the draft", "2024-03-04T14:30:00Z")
				+ "</posts>"));

		ArrayList<MessageBean> messages = Constant.database.getMessages("10");
		assertEquals(2, messages.size());
		// The later posted-on value comes first, and the apostrophe in the title survives storing
		// and reading unchanged.
		assertEquals("It's the draft", messages.get(0).getTitle());
		assertEquals("Kickoff", messages.get(1).getTitle());
		assertTrue(Constant.database.getMessages("11").isEmpty());
	}

	private static String post(String id, String title, String postedOn) {
		// The body is escaped HTML inside the XML, as the service sends it; every post has the
		// same author, category and zero counts, so only id, title and date differ.
		return "<post><id>" + id + "</id><title>" + title + "</title><display-body>&lt;p&gt;x&lt;/p&gt;</display-body>"
				+ "<posted-on>" + postedOn + "</posted-on><author-id>3</author-id><author-name>Ann Lee</author-name>"
				+ "<category-id>20</category-id><comments-count>0</comments-count><attachments-count>0</attachments-count>"
				+ "<private>false</private></post>";
	}

	@Test
	public void todoListsAreSplitIntoCompleteAndCurrent() {
		// One list has complete false and one uncompleted item, the other has complete true and
		// none; getTodo("10") must return them under false and true respectively.
		new TodoParser(false, DataLayerTest.<TodoBean>ignore()).parse(xml("<todo-lists>"
				+ todoList("50", "Launch", "false", "1") + todoList("51", "Research", "true", "0") + "</todo-lists>"));

		HashMap<Boolean, ArrayList<TodoBean>> todos = Constant.database.getTodo("10");
		assertEquals("Launch", todos.get(false).get(0).getName());
		assertEquals(1, todos.get(false).size());
		assertEquals("Research", todos.get(true).get(0).getName());
		assertEquals(1, todos.get(true).size());
		assertTrue(Constant.database.containTodos("10"));
	}

	/**
	 * The milestone-id element is always empty here, and the project id is fixed at 10, the
	 * project that getTodo and containTodos query.
	 */
	private static String todoList(String id, String name, String complete, String uncompleted) {
		return "<todo-list><id>" + id + "</id><project-id>10</project-id><name>" + name + "</name><description>d</description>"
				+ "<milestone-id></milestone-id><private>false</private><completed-count>1</completed-count>"
				+ "<uncompleted-count>" + uncompleted + "</uncompleted-count><complete>" + complete + "</complete></todo-list>";
	}

	@Test
	public void timeEntriesOfAProjectAreListed() {
		// Project 10 is stored first, with empty created-on and last-changed-on elements.
		new ProjectParser(DataLayerTest.<ProjectBean>ignore()).parse(xml("<projects><project><id>10</id><name>Site</name>"
				+ "<status>active</status><created-on/><last-changed-on/><company><id>2</id><name>Globex</name></company>"
				+ "</project></projects>"));
		// Both entries belong to person 3, but the second is for project 12, so it must be left
		// out of project 10's list.
		new TimeEntryParser(false, DataLayerTest.<TimeEntryBean>ignore()).parse(xml("<time-entries>"
				+ "<time-entry><id>80</id><project-id>10</project-id><person-id>3</person-id><date>2024-03-04</date>"
				+ "<hours>2.5</hours><description>Wireframes</description><todo-item-id></todo-item-id></time-entry>"
				+ "<time-entry><id>82</id><project-id>12</project-id><person-id>3</person-id><date>2024-03-05</date>"
				+ "<hours>1</hours><description>Elsewhere</description><todo-item-id></todo-item-id></time-entry>"
				+ "</time-entries>"));

		ArrayList<TimeEntryBean> entries = Constant.database.getTimeEntry("3", "10", null);
		assertEquals(1, entries.size());
		assertEquals("Wireframes", entries.get(0).getDescription());
		// Hours come back as the text that was parsed, not as a number.
		assertEquals("2.5", entries.get(0).getHours());
	}

	@Test
	public void noRowIsStoredForAMissingPerson() {
		// A null person for project 10 must not leave a row behind, so getPeople gives null rather
		// than an empty result.
		Constant.database.insertPerson("10", null);
		assertNull(Constant.database.getPeople("10"));
	}

	@Test
	public void showErrorNamesTheFailureAndFallsBackForTheRest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// An authentication failure gets the shared error title plus its own message.
		Util.showError(activity, Errors.ERROR_AUTHENTICATION);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.err_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.err_authentication), shadowOf(dialog).getMessage().toString());

		// Marking a to-do item uncomplete also has its own message.
		Util.showError(activity, Errors.ERROR_TODO_ITEM_MARK_UNCOMPLETE);
		assertEquals(activity.getString(R.string.err_todo_item_mark_uncomplete), alert());

		// A failed people sync has no message of its own and falls back to the general HTTP error
		// text.
		Util.showError(activity, Errors.ERROR_SYNC_PEOPLE);
		assertEquals(activity.getString(R.string.err_http), alert());
	}

	@Test
	public void datesConvertBetweenTheAppsPatternsAndBadInputComesBack() {
		// Each call parses with the first pattern and formats with the second; the service's
		// date-time pattern with literal T and Z also reduces to a plain day.
		assertEquals("Mon, 04 Mar 2024", DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", "2024-03-04"));
		assertEquals("04-03-2024", DateUtils.convertDateToFormat("EEE, dd MMM yyyy", "dd-MM-yyyy", "Mon, 04 Mar 2024"));
		assertEquals("Mar 04", DateUtils.convertDateToFormat("yyyy-MM-dd", "MMM dd", "2024-03-04"));
		assertEquals("04-03-2024", DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MM-yyyy", "2024-03-04T10:00:00Z"));

		// Input that cannot be parsed (the text "null", an empty string or null) comes back
		// unchanged.
		assertEquals("null", DateUtils.convertDateToFormat("yyyy-MM-dd", "MMM dd", "null"));
		assertEquals("", DateUtils.convertDateToFormat("yyyy-MM-dd", "MMM dd", ""));
		assertEquals(null, DateUtils.convertDateToFormat("yyyy-MM-dd", "MMM dd", null));

		Calendar day = Calendar.getInstance();
		// Parsing and formatting round-trip: the day read from the display pattern prints again in
		// the service's date pattern.
		day.setTime(DateUtils.parseDate("EEE, dd MMM yyyy", "Mon, 04 Mar 2024"));
		assertEquals(2024, day.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
		assertEquals("2024-03-04", DateUtils.formatDate("yyyy-MM-dd", day.getTime()));
		// parseDate with null input still returns a Date rather than null, so callers never get
		// null back.
		assertNotNull(DateUtils.parseDate("EEE, dd MMM yyyy", null));
	}
}
