/*
 * Lists the current project's time entries from the local database together with a total-hours
 * line, and lets the user add, edit or delete entries. onCreate closes the screen when there is no
 * current project; otherwise it loads the list through setAdapter. A long press stores the chosen
 * entry in Constant.currentTimeEntry, which the edit and delete paths then read. Edit and add open
 * NewTimeEntryActivity for a result and reload the list on RESULT_OK. Refresh and delete run a
 * TimeEntryTask whose shared callback reloads the list on completion and removes a deleted entry
 * from the database.
 */
package com.mellerel.Digicamp.timeentry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellerel.Digicamp.HelpActivity;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;

public class TimeEntryActivity extends BaseListActivity {

	/**
	 * onActivityResult uses these request codes to choose between the "updated" and "created"
	 * success messages.
	 */
	private static final int EDIT_TIME_ENTRY_REQUEST_CODE = 10, ADD_TIME_ENTRY_REQUEST_CODE = 11;
	TimeEntryAdapter adapter;
	private TextView txtEmpty, txtTotalHours;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time);
		mContext = this;
		TAG = "TIME_ENTRY_ACTIVITY";

		findViews();

		if (Constant.currentProject == null) {
			finish();
		} else {
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			setHeader(this, R.string.heading_time_entry, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_time_entry));
			// New entries can be added only to active projects; the context menu applies the same
			// rule.
			setAddNewVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
			setInfoVisible(false);
			setAdapter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constant.currentProject == null) {
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// For a project that is not active nothing is inflated, so the long-press menu has no
		// items.
		if (Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			// Stores the pressed entry in the shared field before the menu appears; the edit
			// intent, the delete call and onTimeEntryDeleted all read it.
			Constant.currentTimeEntry = adapter.getItem(position);
			getMenuInflater().inflate(R.menu.context_menu, menu);
			// The shared menu resource also carries items meant for other lists, so those items
			// are removed here.
			menu.removeItem(R.id.menu_complete);
			menu.removeItem(R.id.menu_uncomplete);
			menu.removeItem(R.id.menu_time_entry);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_edit:
				Intent intent = new Intent(mContext, NewTimeEntryActivity.class);
				intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_ACTION, NewTimeEntryActivity.ACTION_EDIT_TIME_ENTRY);
				// An entry with a non-blank to-do item id is edited as a to-do entry, so
				// NewTimeEntryActivity shows its title and sends its to-do id.
				if (Constant.currentTimeEntry.getTodoItemId() != null && Constant.currentTimeEntry.getTodoItemId().trim().length() != 0) {
					intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_TYPE, NewTimeEntryActivity.TIME_ENTRY_TYPE_TODO_ITEM);
				} else {
					intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_TYPE, NewTimeEntryActivity.TIME_ENTRY_TYPE_PROJECT);
				}
				startActivityForResult(intent, EDIT_TIME_ENTRY_REQUEST_CODE);
				break;
			case R.id.menu_delete:
				new AlertDialog.Builder(mContext).setTitle(R.string.lt_time_entry).setMessage(R.string.confirm_delete)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Making call to delete time-entry
								TimeEntryTask deleteTimeEntryTask = new TimeEntryTask(mContext, getString(R.string.lt_time_entry),
										getString(R.string.lm_delete_time_entry), callback, TimeEntryTask.TimeEntryAction.DELETE_TIME_ENTRY);
								// Deletes the entry on the server only; the local row is removed
								// when the callback's onTimeEntryDeleted runs.
								deleteTimeEntryTask.execute(company, username, password, Constant.currentTimeEntry.getTimeEntryId());
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// no functionality
							}
						}).create().show();
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();

		// Making call to get time-entry list from server
		TimeEntryTask refreshTask = new TimeEntryTask(mContext, getString(R.string.lt_time_entry), getString(R.string.lm_time_entry), callback,
				TimeEntryTask.TimeEntryAction.GET_ALL_TIME_ENTRY);
		refreshTask.setRefresh(true);
		// Fetches all entries for the current project; the list is rebuilt from the database in
		// onCompleted.
		refreshTask.execute(company, username, password, Constant.currentProject.getProjectId());
	}

	@Override
	public void findViews() {
		// Registering the list here is what makes a long press call onCreateContextMenu.
		registerForContextMenu(getListView());
		txtEmpty = (TextView) findViewById(android.R.id.empty);
		txtTotalHours = (TextView) findViewById(R.id.txtTotalHours);
	}

	private void setAdapter() {
		// Queries the database with the current user's author id and the project id.
		ArrayList<TimeEntryBean> data = Constant.database.getTimeEntry(Constant.user.getAuthorId(), Constant.currentProject.getProjectId(), null);
		// A null result shows the empty text with a total of "0.0", while an empty list still
		// shows the list, and the adapter formats its total as "0.00".
		if (data != null) {
			adapter = new TimeEntryAdapter(mContext, data);
			setListAdapter(adapter);
			txtEmpty.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			txtTotalHours.setText(getString(R.string.txt_total_hours, adapter.getTotalHours()));
		} else {
			txtEmpty.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			txtTotalHours.setText(getString(R.string.txt_total_hours, "0.0"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case EDIT_TIME_ENTRY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					setAdapter();
					Util.alertbox(mContext, getString(R.string.lt_time_entry), getString(R.string.success_time_entry_updated));
					// The shared entry is cleared only after a successful edit; after a cancel it
					// keeps the last pressed entry.
					Constant.currentTimeEntry = null;
				}
				break;
			case ADD_TIME_ENTRY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					setAdapter();
					Util.alertbox(mContext, getString(R.string.lt_time_entry), getString(R.string.success_time_entry_created));
				}
				break;
		}
	}

	@Override
	public void btnAddNewClick(View v) {
		super.btnAddNewClick(v);
		Intent intent = new Intent(mContext, NewTimeEntryActivity.class);
		intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_ACTION, NewTimeEntryActivity.ACTION_NEW_TIME_ENTRY);
		// Entries added from this screen are always project entries, never to-do entries.
		intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_TYPE, NewTimeEntryActivity.TIME_ENTRY_TYPE_PROJECT);
		startActivityForResult(intent, ADD_TIME_ENTRY_REQUEST_CODE);
	}

	/**
	 * Callback listener to get list of time-logs
	 */
	private TimeEntryTask.TimeEntryCallback callback = new TimeEntryTask.TimeEntryCallback() {

		@Override
		public void onTimeEntryFound(TimeEntryBean timeEntry) {
		}

		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}

		@Override
		public void onCompleted() {
			// Whenever the task reports completion, the list and total are rebuilt from the
			// database.
			setAdapter();
		}

		@Override
		public void onTimeEntryPosted(TimeEntryBean timeEntry) {
		}

		@Override
		public void onTimeEntryDeleted() {
			// Removes the local row using the ids of the entry stored at long press, then shows
			// the success message.
			Constant.database.deleteTimeEntry(Constant.currentTimeEntry.getProjectId(), Constant.currentTimeEntry.getTimeEntryId());
			Util.alertbox(mContext, getString(R.string.lt_time_entry), getString(R.string.success_time_entry_deleted));
		}

		@Override
		public void onTimeEntryUpdated(TimeEntryBean timeEntry) {
		}
	};

	/**
	 * Opens the help screen at its time-entry section.
	 */
	public void btnSeeingLessHoursClick(View v) {
		Intent intent = new Intent(mContext, HelpActivity.class);
		intent.putExtra(HelpActivity.EXTRA_HELP_INDEX, HelpActivity.IDX_TIME);
		startActivity(intent);
	}
}
