/*
 * Shows the hub screen for the project held in Constant.currentProject and starts one project sync
 * per calendar day. onCreate compares the date stored under the project id with today's
 * "yyyy-MM-dd" string and runs a SyncTask when they differ. The task's callback writes today's
 * date back on success, so the next visit that day skips the sync. The button handlers each open
 * one module screen, and the activity closes itself whenever no current project is set.
 */
package com.mellerel.Digicamp.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.attachments.FilesActivity;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.calendar.CalendarActivity;
import com.mellerel.Digicamp.message.MessageMainActivity;
import com.mellerel.Digicamp.milestone.MilestoneMainActivity;
import com.mellerel.Digicamp.people.PeopleMainActivity;
import com.mellerel.Digicamp.timeentry.TimeEntryActivity;
import com.mellerel.Digicamp.todo.TodoMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.util.Date;

public class ProjectDashboardActivity extends BaseActivity {
	
	/**
	 * On success, stores today's date under the project id so onCreate can tell the project was
	 * already synced today; on failure nothing is stored, so the next onCreate tries again.
	 */
	private SyncTask.SyncCallback callback = new SyncTask.SyncCallback() {
		
		@Override
		public void onSyncCompleted() {
			String date = DateUtils.formatDate("yyyy-MM-dd", new Date());
			Constant.database.insertCustomData(Constant.currentProject.getProjectId(), date);
		}
		
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
	};
	@Override
	public void btnInfoClick(View v) {
		super.btnInfoClick(v);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_dashboard);
		findViews();
		
		mContext = this;
		TAG = "PROJECT_DASHBOARD_ACTIVITY";
		
		// Without a current project there is nothing to show or sync, so the activity closes at
		// once.
		if (Constant.currentProject == null) {
			finish();
		} else {
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			
			setHeader(this, Constant.currentProject.getName(), true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName());
			setHomeVisible(false);
			
			// The sync runs only when a date is already stored and it is a different day; a
			// project with no stored date starts no sync here.
			String prevDate = Constant.database.getCustomData(Constant.currentProject.getProjectId());
			String currentDate = DateUtils.formatDate("yyyy-MM-dd", new Date());
			
			if (prevDate != null && !prevDate.equals(currentDate)) {
				SyncTask task = new SyncTask(mContext, getString(R.string.lt_sync_for_day), getString(R.string.lm_sync), callback);
				// The four arguments are company, user, password and project id, read from
				// preferences just above.
				task.execute(company, username, password, Constant.currentProject.getProjectId());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ProjectMainActivity.onResume clears the current project, so this check also closes the
		// dashboard if the shared project was reset while it was in the background.
		if (Constant.currentProject == null) {
			finish();
		}
	}
	
	public void findViews() {
		
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The dashboard has no list to reload, so the inherited refresh entry is taken out of the
		// menu; returning true still shows the remaining items.
		menu.removeItem(R.id.menu_refresh);
		
		return true;
	}
	
	/**
	 * Each button handler starts its module screen with a bare intent and passes no extras.
	 */
	public void btnMessageClick(View v) {
		Intent intent = new Intent(mContext, MessageMainActivity.class);
		startActivity(intent);
	}
	
	public void btnTodoClick(View v) {
		Intent intent = new Intent(mContext, TodoMainActivity.class);
		startActivity(intent);
	}

	public void btnMilestoneClick(View v) {
		Intent intent = new Intent(mContext, MilestoneMainActivity.class);
		startActivity(intent);
	}
	
	public void btnCalendarClick(View v) {
		Intent intent = new Intent(mContext, CalendarActivity.class);
		startActivity(intent);
	}
	
	public void btnPeopleClick(View v) {
		Intent intent = new Intent(mContext, PeopleMainActivity.class);
		startActivity(intent);
	}
	
	public void btnTimeClick(View v) {
		Intent intent = new Intent(mContext, TimeEntryActivity.class);
		startActivity(intent);
	}
	
	public void btnFileClick(View v) {
		Intent intent = new Intent(mContext, FilesActivity.class);
		startActivity(intent);
	}
}
