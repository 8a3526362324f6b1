/*
 * Exercises a project's to-do lists, their items with comments, and its time log, with Ann signed
 * in before each test. Helpers near the top open the screens, find rows in the two-level lists by
 * title, and flatten a row's visible texts into one string joined by '|'. Others long-press rows,
 * pick from the menu that opens, and fill forms. Each test then checks what the screen shows, what
 * the stub service holds as read back through server, and what Constant.database keeps for the
 * next visit. The failure tests first change the password or delete records on the service.
 */
package com.mellerel.Digicamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.timeentry.NewTimeEntryActivity;
import com.mellerel.Digicamp.timeentry.TimeEntryActivity;
import com.mellerel.Digicamp.timeentry.TimeEntryBean;
import com.mellerel.Digicamp.todo.NewTodoActivity;
import com.mellerel.Digicamp.todo.NewTodoItemActivity;
import com.mellerel.Digicamp.todo.TodoBean;
import com.mellerel.Digicamp.todo.TodoItemActivity;
import com.mellerel.Digicamp.todo.TodoItemBean;
import com.mellerel.Digicamp.todo.TodoItemDetailActivity;
import com.mellerel.Digicamp.todo.TodoMainActivity;
import com.mellerel.Digicamp.util.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * To-do lists and items with their comments and the time log, run from
 * the project's dashboard against the stub.
 */
public class TodoAndTimeTest extends AppTestCase {

	/** How the item screens show the service's timestamps, in the device's time zone. */
	private static final String SHOWN_DATE = "\\w{3}, \\d\\d \\w{3} at \\d\\d:\\d\\d";

	// --- navigation ---

	@Before
	public void signInAnn() {
		signIn();
	}

	/**
	 * Each open helper starts again from a project's dashboard, so a test reaches a screen only
	 * through the taps a user would make.
	 */
	private TodoMainActivity openTodos(String project) throws Exception {
		ProjectDashboardActivity dashboard = openProject(project);
		dashboard.findViewById(R.id.btnTodo).performClick();
		return next(dashboard, TodoMainActivity.class);
	}

	/**
	 * openItems always goes through Website Redesign, so the title must be one of that project's
	 * lists.
	 */
	private TodoItemActivity openItems(String list) throws Exception {
		TodoMainActivity todos = openTodos("Website Redesign");
		tap(todos.getExpandableListView(), list);
		return next(todos, TodoItemActivity.class);
	}

	private TimeEntryActivity openTime(String project) throws Exception {
		ProjectDashboardActivity dashboard = openProject(project);
		dashboard.findViewById(R.id.btnTime).performClick();
		return next(dashboard, TimeEntryActivity.class);
	}

	/**
	 * The visibility check matters because performClick fires the listener even on a hidden view,
	 * and the read-only tests depend on hidden buttons.
	 */
	private static void click(Activity screen, int button) {
		View view = screen.findViewById(button);
		assertEquals("button shown", View.VISIBLE, view.getVisibility());
		view.performClick();
	}

	// --- lists on screen ---

	private static String title(Object bean) {
		return bean instanceof TodoBean ? ((TodoBean) bean).getName() : ((TodoItemBean) bean).getContent();
	}

	/**
	 * Reads titles from the adapter, so it sees every child of the group even when the group is
	 * collapsed or scrolled out of view.
	 */
	private static List<String> group(ExpandableListView list, int group) {
		List<String> titles = new ArrayList<String>();
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
			titles.add(title(list.getExpandableListAdapter().getChild(group, c)));
		}
		return titles;
	}

	/**
	 * The row showing the list or item, its group opened first as a user would.
	 */
	private static View row(ExpandableListView list, String title) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// indexOf takes the first child with that title, so with duplicate titles the first
			// match wins.
			int c = group(list, g).indexOf(title);
			if (c >= 0) {
				// Expanding, selecting the flat position and idling 100 ms lets the list lay out
				// and scroll until the row is drawn; getChildAt counts drawn children only, hence
				// the subtraction of the first visible position.
				list.expandGroup(g);
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				list.setSelection(flat);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return list.getChildAt(flat - list.getFirstVisiblePosition());
			}
		}
		// A title found in no group fails the test at once instead of returning null.
		throw new AssertionError("no row " + title);
	}

	/**
	 * The group heading must be on screen; otherwise getChildAt gives null.
	 */
	private static View groupRow(ExpandableListView list, int group) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private void tap(ExpandableListView list, String title) throws Exception {
		View row = row(list, title);
		// getPositionForView supplies the row's flat position, the value a real tap passes to the
		// click listener.
		list.performItemClick(row, list.getPositionForView(row), 0);
		settle();
	}

	/**
	 * The visible texts of a row, joined with '|'.
	 */
	private static String text(View view) {
		// Hidden text views count as empty and the separator goes only between non-empty parts, so
		// a row whose responsible name is hidden reads "Set up staging server|0" with no empty
		// slot.
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		}
		StringBuilder text = new StringBuilder();
		// Views that are neither TextView nor ViewGroup, such as images, add nothing to the text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = text(((ViewGroup) view).getChildAt(i));
			text.append(text.length() > 0 && child.length() > 0 ? "|" : "").append(child);
		}
		return text.toString();
	}

	/**
	 * Long-presses the row and picks the entry from the menu that opens; returns the menu's entries
	 * (none when no menu opens).
	 */
	private List<String> longPress(View row, String entry) throws Exception {
		List<String> entries = new ArrayList<String>();
		// performLongClick reports whether a handler took the press; when none did, no menu is
		// read and the empty list returned is how tests show a row offers no actions.
		if (row.performLongClick()) {
			// The menu is taken from the most recent dialog, read as an AlertDialog list, with
			// entries in display order.
			ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				entries.add(menu.getAdapter().getItem(i).toString());
			}
			// When a menu does open for a call passing null, this assertion fails, which catches a
			// menu on a row meant to have none.
			assertTrue(entry + " offered in " + entries, entries.contains(entry));
			// The entry is picked by its position in the menu, matching the order read above.
			menu.performItemClick(null, entries.indexOf(entry), 0);
			settle();
		}
		return entries;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Items are matched with equals, so the entry must be the exact string shown; idling after
	 * setSelection delivers the selection callback, which can change other fields such as the
	 * notify box.
	 */
	private static void choose(Activity screen, int spinner, String entry) {
		Spinner view = (Spinner) screen.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (entry.equals(view.getItemAtPosition(i))) {
				view.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + entry);
	}

	/**
	 * The cast to String works only for spinners whose adapter holds strings.
	 */
	private static String chosen(Activity screen, int spinner) {
		return (String) ((Spinner) screen.findViewById(spinner)).getSelectedItem();
	}

	// --- the service's answers ---

	private static void assertHas(String xml, String... parts) {
		// Plain substring checks, so each part must match the service's XML exactly, empty
		// elements such as <milestone-id></milestone-id> included.
		for (String part : parts) {
			assertTrue(part + " in " + xml, xml.contains(part));
		}
	}

	// --- to-do lists ---

	@Test
	public void listsShowCurrentAndCompletedAndRefreshReloadsThem() throws Exception {
		TodoMainActivity todos = openTodos("Website Redesign");
		ExpandableListView list = todos.getExpandableListView();
		// Group 0 holds the current lists and group 1 the completed ones, and only the current
		// group opens expanded.
		assertEquals(Arrays.asList("Launch tasks"), group(list, 0));
		assertEquals(Arrays.asList("Research"), group(list, 1));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		assertEquals("Launch tasks|Everything before the beta", text(row(list, "Launch tasks")));

		// The list is added on the service directly, so it can appear only after the refresh
		// reloads from there.
		server("POST", "projects/10/todo_lists.xml", "<todo-list><name>Press kit</name><description>For the launch</description></todo-list>");
		todos.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		// The list view is read again after the refresh so the checks use whatever view the screen
		// now has.
		list = todos.getExpandableListView();
		assertEquals(Arrays.asList("Launch tasks", "Press kit"), group(list, 0));
		assertEquals(Arrays.asList("Research"), group(list, 1));
		// Stored lists are keyed by project id 10 and split by the completed flag: two current and
		// one completed.
		assertEquals(2, Constant.database.getTodo("10").get(false).size());
		assertEquals(1, Constant.database.getTodo("10").get(true).size());
	}

	@Test
	public void creatingAListPutsItAtTheTopOfCurrent() throws Exception {
		TodoMainActivity todos = openTodos("Website Redesign");
		click(todos, R.id.btnAdd);
		NewTodoActivity form = next(todos, NewTodoActivity.class);
		type(form, R.id.etxtTitle, "Press kit");
		type(form, R.id.etxtDescription, "Logos and photos");
		// Milestone entries carry their state as a prefix; this one must make the service store
		// milestone id 70.
		choose(form, R.id.spnMilestone, "NOT COMPLETED - Beta launch");
		((CheckBox) form.findViewById(R.id.chkPrivate)).setChecked(true);
		((CheckBox) form.findViewById(R.id.chkTrack)).setChecked(true);
		form.findViewById(R.id.btnCreate).performClick();
		settle();
		returnTo(todos, form);

		assertEquals("The to-do list was created.", alert());
		// A new list goes to the top of the current group, ahead of the existing one.
		assertEquals(Arrays.asList("Press kit", "Launch tasks"), group(todos.getExpandableListView(), 0));
		// Constant.newlyPostedTodo holds the list just created, and its id is used to read the
		// record back from the service.
		String id = Constant.newlyPostedTodo.getTodoId();
		assertHas(server("todo_lists/" + id + ".xml"), "<name>Press kit</name>", "<description>Logos and photos</description>",
				"<milestone-id>70</milestone-id>", "<private>true</private>");
		assertEquals(2, Constant.database.getTodo("10").get(false).size());
	}

	@Test
	public void editingACompletedListShowsTheEditInItsRow() throws Exception {
		TodoMainActivity todos = openTodos("Website Redesign");
		// a group's row holds no list: no menu
		assertEquals(Arrays.asList(), longPress(groupRow(todos.getExpandableListView(), 1), null));
		longPress(row(todos.getExpandableListView(), "Research"), "Edit");
		NewTodoActivity form = next(todos, NewTodoActivity.class);
		assertEquals("Research", text(form, R.id.etxtTitle));
		assertEquals("Done before design", text(form, R.id.etxtDescription));
		// Research has no milestone, so the spinner shows None and the saved list carries an empty
		// milestone-id.
		assertEquals("None", chosen(form, R.id.spnMilestone));
		type(form, R.id.etxtTitle, "Market research");
		form.findViewById(R.id.btnCreate).performClick();
		settle();
		returnTo(todos, form);

		ExpandableListView list = todos.getExpandableListView();
		assertEquals(Arrays.asList("Market research"), group(list, 1));
		assertEquals("Market research|Done before design", text(row(list, "Market research")));
		assertHas(server("todo_lists/51.xml"), "<name>Market research</name>", "<milestone-id></milestone-id>");
		// A freshly started lists screen shows the edit survived in what it loads, not only in the
		// rows updated in place.
		assertEquals(Arrays.asList("Market research"), group(start(TodoMainActivity.class, null).getExpandableListView(), 1));
	}

	@Test
	public void deletingAListRemovesItWithItsItems() throws Exception {
		// Two hours go on item 63 of the other list, so the total checked at the end is these 2
		// plus the project's 2.5, which gives 4.50.
		server("POST", "todo_items/63/time_entries.xml", "<time-entry><date>2024-03-06</date><hours>2</hours><description>Survey notes</description></time-entry>");
		TodoMainActivity todos = openTodos("Website Redesign");
		// Opening Research loads its items and their time, which the final total relies on.
		tap(todos.getExpandableListView(), "Research");
		next(todos, TodoItemActivity.class);
		// For a list the menu offers only Edit and Delete, and the long press goes to the lists
		// screen kept from before.
		assertEquals(Arrays.asList("Edit", "Delete"), longPress(row(todos.getExpandableListView(), "Launch tasks"), "Delete"));
		confirm();

		assertEquals("The to-do list was deleted.", alert());
		assertEquals(Arrays.asList(), group(todos.getExpandableListView(), 0));
		// server gives the string 404 for a record the stub no longer has, so the list and its
		// item 61 are both gone.
		assertEquals("404", server("todo_lists/50.xml"));
		assertEquals("404", server("todo_items/61.xml"));
		assertFalse(Constant.database.containTodoItems("50"));
		// the time logged on the other list's item stays in the log
		assertEquals("Total hours: 4.50", text(start(TimeEntryActivity.class, null), R.id.txtTotalHours));
	}

	// --- to-do items ---

	@Test
	public void aListShowsItsItemsWithResponsibleAndComments() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		assertEquals("Launch tasks", text(items, R.id.txtTodoName));
		assertEquals("Everything before the beta", text(items, R.id.txtTodoDescription));
		ExpandableListView list = items.getExpandableListView();
		// Group 0 holds the open items and group 1 the completed one.
		assertEquals(Arrays.asList("Write homepage copy", "Pick colour palette"), group(list, 0));
		assertEquals(Arrays.asList("Set up staging server"), group(list, 1));
		// Rows read content, responsible name and comment count; the staging item has no
		// responsible party, so its hidden name drops out and only content and 0 remain.
		assertEquals("Pick colour palette|Ann Lee|1", text(row(list, "Pick colour palette")));
		assertEquals("Set up staging server|0", text(row(list, "Set up staging server")));
		// kept for the next visit
		assertEquals(2, Constant.database.getTodoItem("50").get(false).size());
	}

	@Test
	public void addingAnItemAppendsItToCurrent() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		click(items, R.id.btnAdd);
		NewTodoItemActivity form = next(items, NewTodoItemActivity.class);
		type(form, R.id.etxtDescription, "Order business cards");
		// Choosing a real person shows the notify box; choosing Anyone hides it, as the
		// empty-fields test checks.
		choose(form, R.id.spnResponsible, "Carol King");
		CheckBox notify = (CheckBox) form.findViewById(R.id.chkNotify);
		assertEquals(View.VISIBLE, notify.getVisibility());
		notify.setChecked(true);
		form.findViewById(R.id.btnAddItem).performClick();
		settle();
		returnTo(items, form);

		assertEquals("The to-do item was added.", alert());
		ExpandableListView list = items.getExpandableListView();
		// A new item is appended at the end of the open group, unlike a new list, which goes to
		// the top.
		assertEquals(Arrays.asList("Write homepage copy", "Pick colour palette", "Order business cards"), group(list, 0));
		assertEquals("Order business cards|Carol King|0", text(row(list, "Order business cards")));
		String id = Constant.newlyPostedTodoItem.getTodoItemId();
		// Carol King is person 5 on the service.
		assertHas(server("todo_items/" + id + ".xml"), "<content>Order business cards</content>", "<responsible-party-id>5</responsible-party-id>");
		assertEquals(3, Constant.database.getTodoItem("50").get(false).size());
	}

	@Test
	public void editingAnItemFromItsMenuAndFromItsDetail() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		ExpandableListView list = items.getExpandableListView();
		// a group's row holds no item: no menu
		assertEquals(Arrays.asList(), longPress(groupRow(list, 0), null));
		longPress(row(list, "Write homepage copy"), "Edit");
		NewTodoItemActivity form = next(items, NewTodoItemActivity.class);
		assertEquals("Write homepage copy", text(form, R.id.etxtDescription));
		// the item's responsible party, not its author (Ann), is preselected and kept
		assertEquals("Bob Stone", chosen(form, R.id.spnResponsible));
		type(form, R.id.etxtDescription, "Write homepage and about copy");
		form.findViewById(R.id.btnAddItem).performClick();
		settle();
		returnTo(items, form);
		assertEquals("The to-do item was updated.", alert());
		assertEquals(Arrays.asList("Write homepage and about copy", "Pick colour palette"), group(list, 0));
		assertEquals("Write homepage and about copy|Bob Stone|0", text(row(list, "Write homepage and about copy")));
		// The service still holds Bob Stone's id 4, so the preselected responsible party was sent
		// unchanged.
		assertHas(server("todo_items/60.xml"), "<content>Write homepage and about copy</content>", "<responsible-party-id>4</responsible-party-id>");

		tap(list, "Write homepage and about copy");
		TodoItemDetailActivity detail = next(items, TodoItemDetailActivity.class);
		// The created date is read before the edit and compared after it, so editing must leave it
		// unchanged.
		String created = text(detail, R.id.txtTodoItemCreatedDate);
		assertTrue(created, created.matches(SHOWN_DATE));
		click(detail, R.id.btnEdit);
		form = next(detail, NewTodoItemActivity.class);
		choose(form, R.id.spnResponsible, "Carol King");
		type(form, R.id.etxtDescription, "Write all page copy");
		form.findViewById(R.id.btnAddItem).performClick();
		settle();
		returnTo(detail, form);
		assertEquals("The to-do item was updated.", alert());
		assertEquals("Write all page copy", text(detail, R.id.txtTodoItemTitle));
		assertEquals("Carol King", text(detail, R.id.txtResponsibleParty));
		assertEquals(created, text(detail, R.id.txtTodoItemCreatedDate));

		// Back goes through onKeyDown, and the items screen must then show the edit made on the
		// detail screen.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(items, detail);
		// The same list view read before the detail opened must now carry the new row, so it was
		// refreshed in place.
		assertEquals("Write all page copy|Carol King|0", text(row(list, "Write all page copy")));
		assertHas(server("todo_items/60.xml"), "<content>Write all page copy</content>", "<responsible-party-id>5</responsible-party-id>");
	}

	@Test
	public void deletingAnItemFromItsMenuAndFromItsDetail() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		ExpandableListView list = items.getExpandableListView();
		// Deleting item 60 from its menu leaves only Pick colour palette open; item 62 is then
		// deleted from its detail screen, emptying the completed group.
		longPress(row(list, "Write homepage copy"), "Delete");
		confirm();
		assertEquals("The to-do item was deleted.", alert());
		assertEquals(Arrays.asList("Pick colour palette"), group(list, 0));

		tap(list, "Set up staging server");
		TodoItemDetailActivity detail = next(items, TodoItemDetailActivity.class);
		click(detail, R.id.btnDelete);
		confirm();
		// The detail screen closes after the confirmed delete, so the alert and the group are
		// checked back on the items screen.
		returnTo(items, detail);
		assertEquals("The to-do item was deleted.", alert());
		assertEquals(Arrays.asList(), group(list, 1));

		assertEquals("404", server("todo_items/60.xml"));
		assertEquals("404", server("todo_items/62.xml"));
		// The local database must drop both items too, which getSingleTodoItem shows by returning
		// null.
		assertNull(Constant.database.getSingleTodoItem("60"));
		assertNull(Constant.database.getSingleTodoItem("62"));
	}

	@Test
	public void markingAnItemCompleteAndUncompleteMovesItAcross() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		ExpandableListView list = items.getExpandableListView();
		// An open item's menu ends with Mark complete and a completed item's with Mark uncomplete.
		assertEquals(Arrays.asList("Edit", "Delete", "Log time", "Mark complete"), longPress(row(list, "Pick colour palette"), "Mark complete"));
		assertEquals("The to-do item was marked complete.", alert());
		assertEquals(Arrays.asList("Write homepage copy"), group(list, 0));
		// A newly completed item goes to the top of the completed group, and a reopened one to the
		// top of the open group.
		assertEquals(Arrays.asList("Pick colour palette", "Set up staging server"), group(list, 1));
		assertHas(server("todo_items/61.xml"), "<completed>true</completed>");
		assertTrue(Constant.database.getSingleTodoItem("61").isCompleted());

		assertEquals(Arrays.asList("Edit", "Delete", "Log time", "Mark uncomplete"), longPress(row(list, "Set up staging server"), "Mark uncomplete"));
		assertEquals("The to-do item was marked uncomplete.", alert());
		assertEquals(Arrays.asList("Set up staging server", "Write homepage copy"), group(list, 0));
		assertEquals(Arrays.asList("Pick colour palette"), group(list, 1));
		assertHas(server("todo_items/62.xml"), "<completed>false</completed>");
		assertFalse(Constant.database.getSingleTodoItem("62").isCompleted());
	}

	@Test
	public void anItemShowsItsCommentsAndTakesANewOne() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		tap(items.getExpandableListView(), "Pick colour palette");
		TodoItemDetailActivity detail = next(items, TodoItemDetailActivity.class);
		assertEquals("Pick colour palette", text(detail, R.id.txtTodoItemTitle));
		assertEquals("Ann Lee", text(detail, R.id.txtResponsibleParty));
		assertTrue(text(detail, R.id.txtTodoItemCreatedDate).matches(SHOWN_DATE));
		assertEquals("1 comments", text(detail, R.id.txtTotalComments));
		WebView comments = (WebView) detail.findViewById(R.id.webTodoComments);
		// The comments are read from the HTML last loaded into the web view, not from a text view.
		assertHas(shadowOf(comments).getLastLoadDataWithBaseURL().data, "Bob Stone", "Two options are ready.");

		type(detail, R.id.etxtComment, "Going with blue");
		detail.findViewById(R.id.btnPostComment).performClick();
		settle();
		// The count rises from 1 to 2 and the web view is reloaded with both the old and the new
		// comment.
		assertEquals("2 comments", text(detail, R.id.txtTotalComments));
		assertHas(shadowOf(comments).getLastLoadDataWithBaseURL().data, "Two options are ready.", "Ann Lee", "Going with blue");
		// The service stores the body wrapped in a paragraph, so the read-back XML shows it
		// escaped as &lt;p&gt;.
		assertHas(server("todo_items/61/comments.xml"), "<body>&lt;p&gt;Going with blue&lt;/p&gt;</body>");
		assertEquals(2, Constant.database.getSingleTodoItem("61").getCommentCount());
	}

	@Test
	public void loggingTimeOnAnItemPostsItToTheItem() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		longPress(row(items.getExpandableListView(), "Pick colour palette"), "Log time");
		NewTimeEntryActivity form = next(items, NewTimeEntryActivity.class);
		assertEquals("Pick colour palette", text(form, R.id.txtTodoItemTitle));
		assertEquals("Ann Lee", chosen(form, R.id.spnPeople));
		type(form, R.id.etxtTime, "0.75");
		type(form, R.id.etxtDescription, "Palette review");
		// the background work may start before execute() returns; here it runs at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		form.findViewById(R.id.btnAddToLog).performClick();
		settle();

		// On success the form finishes; time on an item goes to that item's own time_entries path,
		// with person 3 for Ann.
		assertTrue(form.isFinishing());
		assertHas(server("todo_items/61/time_entries.xml"), "<hours>0.75</hours>", "<description>Palette review</description>",
				"<person-id>3</person-id>");
		// Entries are fetched for person 3 in project 10, and the first one is the new entry, tied
		// to the item's content.
		TimeEntryBean logged = Constant.database.getTimeEntry("3", "10", null).get(0);
		assertEquals("Pick colour palette", logged.getTodoItemContent());
		assertEquals("0.75", logged.getHours());
	}

	@Test
	public void emptyFieldsShowTheirErrorsAndAnyoneLeavesTheItemOpenToAll() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		click(items, R.id.btnAdd);
		NewTodoItemActivity itemForm = next(items, NewTodoItemActivity.class);
		// An empty description is refused on the field before anything is posted, with no settle
		// needed.
		itemForm.findViewById(R.id.btnAddItem).performClick();
		assertEquals("Enter a description.", ((EditText) itemForm.findViewById(R.id.etxtDescription)).getError().toString());
		type(itemForm, R.id.etxtDescription, "Book the venue");
		itemForm.findViewById(R.id.btnAddItem).performClick();
		// With a description but no choice in the responsible spinner, an alert asks for one and
		// the form stays open.
		assertEquals("Please select who is responsible.", alert());
		assertFalse(itemForm.isFinishing());
		// Anyone is accepted: it hides the notify box and sends an empty responsible-party-id.
		choose(itemForm, R.id.spnResponsible, "Anyone");
		assertEquals(View.GONE, itemForm.findViewById(R.id.chkNotify).getVisibility());
		itemForm.findViewById(R.id.btnAddItem).performClick();
		settle();
		assertTrue(itemForm.isFinishing());
		assertHas(server("todo_items/" + Constant.newlyPostedTodoItem.getTodoItemId() + ".xml"), "<content>Book the venue</content>",
				"<responsible-party-id></responsible-party-id>");

		TodoMainActivity todos = start(TodoMainActivity.class, null);
		click(todos, R.id.btnAdd);
		NewTodoActivity listForm = next(todos, NewTodoActivity.class);
		listForm.findViewById(R.id.btnCreate).performClick();
		settle();
		assertEquals("Enter a name for the list.", ((EditText) listForm.findViewById(R.id.etxtTitle)).getError().toString());
		assertFalse(listForm.isFinishing());
		// Splitting on the opening tag gives one more piece than there are lists, so two lists
		// give three pieces; the count staying at 2 shows the blank form posted nothing.
		assertEquals(2, server("projects/10/todo_lists.xml").split("<todo-list>").length - 1);
	}

	@Test
	public void aServerFailureShowsItsErrorAndLeavesTheItemWhereItWas() throws Exception {
		TodoItemActivity items = openItems("Launch tasks");
		ExpandableListView list = items.getExpandableListView();
		// someone else deleted the item meanwhile
		server("DELETE", "todo_items/61.xml", null);
		longPress(row(list, "Pick colour palette"), "Mark complete");
		// The failed update leaves the item open on screen and not completed in the database; the
		// delete that follows fails for the same reason.
		assertEquals("The to-do item could not be marked complete.", alert());
		assertEquals(Arrays.asList("Write homepage copy", "Pick colour palette"), group(list, 0));
		assertFalse(Constant.database.getSingleTodoItem("61").isCompleted());

		longPress(row(list, "Pick colour palette"), "Delete");
		confirm();
		assertEquals("The to-do item could not be deleted.", alert());
		assertEquals(Arrays.asList("Write homepage copy", "Pick colour palette"), group(list, 0));
	}

	@Test
	public void anArchivedProjectIsReadOnly() throws Exception {
		// The archived project gets a list, an item and a time entry on the service, so its
		// read-only screens have rows to press.
		server("POST", "projects/11/todo_lists.xml", "<todo-list><name>Handover</name><description>Before shutdown</description></todo-list>");
		// new records get ids from 100 on
		server("POST", "todo_lists/100/todo_items.xml", "<todo-item><content>Export the wiki</content></todo-item>");
		server("POST", "projects/11/time_entries.xml", "<time-entry><person-id>3</person-id><date>30-06-2023</date><hours>2</hours>"
				+ "<description>Export</description></time-entry>");

		TodoMainActivity todos = openTodos("Old Intranet");
		// Every screen of the archived project hides its add button and offers no long-press menu,
		// and the item detail hides edit, delete and the comment panel.
		assertEquals(View.GONE, todos.findViewById(R.id.btnAdd).getVisibility());
		ExpandableListView lists = todos.getExpandableListView();
		assertEquals(Arrays.asList(), longPress(row(lists, "Handover"), null));
		tap(lists, "Handover");
		TodoItemActivity items = next(todos, TodoItemActivity.class);
		assertEquals(View.GONE, items.findViewById(R.id.btnAdd).getVisibility());
		assertEquals(Arrays.asList(), longPress(row(items.getExpandableListView(), "Export the wiki"), null));
		tap(items.getExpandableListView(), "Export the wiki");
		TodoItemDetailActivity detail = next(items, TodoItemDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.panelComment).getVisibility());

		TimeEntryActivity time = start(TimeEntryActivity.class, null);
		assertEquals(View.GONE, time.findViewById(R.id.btnAdd).getVisibility());
		// A time row reads description, month and day, author and hours; the date 30-06-2023 shows
		// as Jun 30.
		assertEquals("Export|Jun 30|by Ann Lee|2", text(time.getListView().getChildAt(0)));
		assertEquals(Arrays.asList(), longPress(time.getListView().getChildAt(0), null));
	}

	// --- time ---

	@Test
	public void theTimeLogShowsEntriesWithTheirTotalAndExplainsMissingHours() throws Exception {
		TimeEntryActivity time = openTime("Website Redesign");
		// At first only the project's own entry shows: 2.5 hours, giving a total of 2.50.
		assertEquals(1, time.getListView().getCount());
		assertEquals("Homepage wireframes|Mar 04|by Ann Lee|2.5", text(time.getListView().getChildAt(0)));
		assertEquals("Total hours: 2.50", text(time, R.id.txtTotalHours));

		click(time, R.id.btnSeeingLessHours);
		HelpActivity help = next(time, HelpActivity.class);
		// The help button opens the help page at its time section.
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webHelp)).getLastLoadedUrl().endsWith("help.html#time"));

		// Bob's time on an item shows once the item's list has been opened
		TodoMainActivity todos = start(TodoMainActivity.class, null);
		tap(todos.getExpandableListView(), "Launch tasks");
		next(todos, TodoItemActivity.class);
		time = start(TimeEntryActivity.class, null);
		// After Launch tasks is opened, Bob's 1 hour on Pick colour palette joins the log, lifting
		// the total from 2.50 to 3.50 and listing first as a to-do entry with its list in
		// brackets.
		assertEquals(2, time.getListView().getCount());
		assertEquals(" TO-DO  Pick colour palette|(Launch tasks)|Palette options|Mar 05|by Bob Stone|1", text(time.getListView().getChildAt(0)));
		assertEquals("Total hours: 3.50", text(time, R.id.txtTotalHours));
	}

	@Test
	public void loggingTimeOnTheProjectAddsItToTheLog() throws Exception {
		TimeEntryActivity time = openTime("Website Redesign");
		click(time, R.id.btnAdd);
		NewTimeEntryActivity form = next(time, NewTimeEntryActivity.class);
		assertEquals(View.GONE, form.findViewById(R.id.txtTodoItemTitle).getVisibility());
		assertEquals("Ann Lee", chosen(form, R.id.spnPeople));
		type(form, R.id.etxtTime, "1.5");
		type(form, R.id.etxtDescription, "Client call");
		form.findViewById(R.id.btnAddToLog).performClick();
		settle();
		returnTo(time, form);

		assertEquals("The time was logged.", alert());
		assertEquals(2, time.getListView().getCount());
		assertEquals("Total hours: 4.00", text(time, R.id.txtTotalHours));
		assertHas(server("projects/10/time_entries.xml"), "<hours>1.5</hours><description>Client call</description><todo-item-id></todo-item-id>");
	}

	@Test
	public void editingATimeEntryUpdatesTheLog() throws Exception {
		TimeEntryActivity time = openTime("Website Redesign");
		assertEquals(Arrays.asList("Edit", "Delete"), longPress(time.getListView().getChildAt(0), "Edit"));
		NewTimeEntryActivity form = next(time, NewTimeEntryActivity.class);
		// The form shows the date with its weekday, while the service keeps it as 2024-03-04.
		assertEquals("Mon, 04 Mar 2024", text(form, R.id.txtDate));
		assertEquals("2.5", text(form, R.id.etxtTime));
		assertEquals("Homepage wireframes", text(form, R.id.etxtDescription));
		type(form, R.id.etxtTime, "3");
		form.findViewById(R.id.btnAddToLog).performClick();
		settle();
		returnTo(time, form);

		assertEquals("The time entry was updated.", alert());
		// The extra 100 ms of looper time lets the list redraw the updated row before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Homepage wireframes|Mar 04|by Ann Lee|3", text(time.getListView().getChildAt(0)));
		assertEquals("Total hours: 3.00", text(time, R.id.txtTotalHours));
		assertHas(server("time_entries/80.xml"), "<date>2024-03-04</date><hours>3</hours>");
	}

	@Test
	public void deletingATimeEntryEmptiesTheLog() throws Exception {
		TimeEntryActivity time = openTime("Website Redesign");
		longPress(time.getListView().getChildAt(0), "Delete");
		confirm();

		assertEquals("The time entry was deleted.", alert());
		assertEquals(View.VISIBLE, time.findViewById(android.R.id.empty).getVisibility());
		assertEquals("Total hours: 0.0", text(time, R.id.txtTotalHours));
		assertEquals("404", server("time_entries/80.xml"));
		// With its only entry gone, the database returns null for person 3 in project 10 rather
		// than an empty list.
		assertNull(Constant.database.getTimeEntry("3", "10", null));
	}

	@Test
	public void aMissingTimeShowsItsErrorAndServerFailuresNameWhatFailed() throws Exception {
		TimeEntryActivity time = openTime("Website Redesign");
		click(time, R.id.btnAdd);
		NewTimeEntryActivity form = next(time, NewTimeEntryActivity.class);
		// Adding with no hours is refused on the field, and the form stays open.
		form.findViewById(R.id.btnAddToLog).performClick();
		assertEquals("Enter the hours.", ((EditText) form.findViewById(R.id.etxtTime)).getError().toString());
		assertFalse(form.isFinishing());

		// the password was changed elsewhere, so the service now refuses the stored one
		password("changed");
		// A freshly started time screen is refreshed with the refused password; the alert shows
		// and the 2.50 already loaded stays.
		time = start(TimeEntryActivity.class, null);
		time.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals("The time entries could not be loaded.", alert());
		assertEquals("Total hours: 2.50", text(time, R.id.txtTotalHours));

		click(time, R.id.btnAdd);
		form = next(time, NewTimeEntryActivity.class);
		type(form, R.id.etxtTime, "1");
		form.findViewById(R.id.btnAddToLog).performClick();
		settle();
		assertEquals("The time entry could not be saved.", alert());
		assertFalse(form.isFinishing());
		// Two time-entry tags split into three pieces, giving 2, so the refused save stored no
		// further entry.
		assertEquals(2, server("projects/10/time_entries.xml").split("<time-entry>").length - 1);
	}
}
