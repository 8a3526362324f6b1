/*
 * Shows the open project's milestones in a two-group expandable list, loaded from the local
 * database. Group 0 holds milestones not yet completed and group 1 the completed ones. Tapping a
 * child opens the detail screen, and long-pressing one offers an edit menu. Either way the choice
 * is stored in Constant.currentMilestone, and its group and child positions are kept in fields.
 * When a started activity returns, onActivityResult uses those positions to swap in
 * Constant.newlyCreatedMilestone, or adds a new milestone at the top of group 0. A current project
 * is required: without one the screen finishes in onCreate and again in onResume.
 */
package com.mellerel.Digicamp.milestone;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableListActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class MilestoneMainActivity extends BaseExpandableListActivity {

	private MilestoneExpandableAdapter adapter;
	/**
	 * Group labels, indexed the same way as milestones: label 0 names currentMilestones and label
	 * 1 names completedMilestones.
	 */
	private ArrayList<String> milestoneType;
	/**
	 * Holds currentMilestones at index 0 and completedMilestones at index 1 as the same list
	 * objects, so edits to either field are followed by adapter.notifyDataSetChanged().
	 */
	private ArrayList<ArrayList<MilestoneBean>> milestones;
	private ArrayList<MilestoneBean> currentMilestones;
	private ArrayList<MilestoneBean> completedMilestones;

	/**
	 * Position of the last tapped or long-pressed child, set before another activity starts and
	 * read by updateMilestoneChanges when it returns.
	 */
	private int currentGroupPosition;
	private int currentChildPosition;

	private TextView txtToday;

	// Request Codes
	private static final int NEW_MILESTONE_REQUEST_CODE = 1;
	/**
	 * Request codes tell onActivityResult which started activity is returning.
	 */
	private static final int MILESTONE_DETAIL_REQUEST_CODE = 2;
	private static final int EDIT_MILESTONE_REQUEST_CODE = 4;

	// Result Code
	public static final int RESULT_EDITED = 10;

	/**
	 * True when the selection came from group 0; it picks which list updateMilestoneChanges edits.
	 */
	private boolean isCurrentMilestone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milestone);
		findViews();
		
		TAG = "MILESTONE_MAIN_ACTIVITY";
		mContext = this;
		
		// With no current project there is nothing to list, so the activity closes at once.
		if (Constant.currentProject != null) {
			// The stored credentials are loaded into inherited fields.
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			setHeader(this, R.string.heading_milestone, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + getString(R.string.heading_milestone));
			setInfoVisible(false);
			setAddNewVisible(true);

			// Initialization
			milestoneType = new ArrayList<String>();
			milestones = new ArrayList<ArrayList<MilestoneBean>>();

			currentMilestones = new ArrayList<MilestoneBean>();
			completedMilestones = new ArrayList<MilestoneBean>();

			milestoneType.add("Current");
			milestoneType.add("Completed");

			milestones.add(currentMilestones);
			milestones.add(completedMilestones);

			// Each milestone is sorted into a group by isCompleted(); an empty result leaves both
			// groups empty.
			ArrayList<MilestoneBean> allMilestones = Constant.database.getMilestones(Constant.currentProject.getProjectId());
			for (MilestoneBean milestone : allMilestones) {
				if (milestone.isCompleted()) {
					completedMilestones.add(milestone);
				} else {
					currentMilestones.add(milestone);
				}
			}
			adapter = new MilestoneExpandableAdapter(mContext, milestoneType, milestones);
			setListAdapter(adapter);
			getExpandableListView().collapseGroup(1);

			// Set Today date
			String strToday = DateUtils.formatDateTime(mContext, (new Date()).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			txtToday.setText(getString(R.string.txt_today, strToday));

			// Expand all groups.
			expandAll();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Covers the project being cleared while another screen was in front.
		if (Constant.currentProject == null) {
			finish();
		}
	}

	@Override
	public void findViews() {
		txtToday = (TextView) findViewById(R.id.txtToday);
		// Lets a long-press on a row reach onCreateContextMenu.
		registerForContextMenu(getExpandableListView());
	}

	@Override
	public void btnAddNewClick(View v) {
		super.btnAddNewClick(v);
		Intent newMilestoneIntent = new Intent(mContext, NewMilestoneActivity.class);
		// NewMilestoneActivity handles both create and edit; this extra selects create mode.
		newMilestoneIntent.putExtra(NewMilestoneActivity.EXTRA_MILESTONE_ACTION, NewMilestoneActivity.ACTION_NEW_MILESTONE);
		startActivityForResult(newMilestoneIntent, NEW_MILESTONE_REQUEST_CODE);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The intent carries no extras, so the selection travels through
		// Constant.currentMilestone.
		Constant.currentMilestone = adapter.getChild(groupPosition, childPosition);
		currentGroupPosition = groupPosition;
		currentChildPosition = childPosition;
		// Group 0 is the Current group because currentMilestones was added to milestones first.
		isCurrentMilestone = (currentGroupPosition == 0);

		Intent milestoneDetailIntent = new Intent(mContext, MilestoneDetailActivity.class);
		startActivityForResult(milestoneDetailIntent, MILESTONE_DETAIL_REQUEST_CODE);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		ExpandableListView.ExpandableListContextMenuInfo elcmf = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// A group row (Current or Completed) holds no milestone, so it gets no menu.
		if (ExpandableListView.getPackedPositionType(elcmf.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		// The packed position is unpacked into group and child indexes, for example group 1, child
		// 3 for the fourth completed milestone.
		currentGroupPosition = ExpandableListView.getPackedPositionGroup(elcmf.packedPosition);
		currentChildPosition = ExpandableListView.getPackedPositionChild(elcmf.packedPosition);
		isCurrentMilestone = (currentGroupPosition == 0);
			
		Constant.currentMilestone = adapter.getChild(currentGroupPosition, currentChildPosition);
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.context_menu, menu);
		// The shared context menu is trimmed so that these four actions are not offered here.
		menu.removeItem(R.id.menu_complete);
		menu.removeItem(R.id.menu_delete);
		menu.removeItem(R.id.menu_uncomplete);
		menu.removeItem(R.id.menu_time_entry);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the edit item starts anything; any other item is still reported as handled.
		switch (item.getItemId()) {
			case R.id.menu_edit: {
				Intent editIntent = new Intent(mContext, NewMilestoneActivity.class);
				editIntent.putExtra(NewMilestoneActivity.EXTRA_MILESTONE_ACTION, NewMilestoneActivity.ACTION_EDIT_MILESTONE);
				startActivityForResult(editIntent, EDIT_MILESTONE_REQUEST_CODE);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case NEW_MILESTONE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// Create Milestone
					currentMilestones.add(0, Constant.newlyCreatedMilestone);
					adapter.notifyDataSetChanged();
				}
				break;
			case MILESTONE_DETAIL_REQUEST_CODE:
				if (resultCode == RESULT_EDITED) {
					// Update milestone
					updateMilestoneChanges();
				}
				break;
			case EDIT_MILESTONE_REQUEST_CODE:
				if (resultCode == RESULT_EDITED) {
					updateMilestoneChanges();
					Util.alertbox(mContext, getString(R.string.lt_milestone), getString(R.string.success_milestone_updated));
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces the stored selection with Constant.newlyCreatedMilestone at the same index of the
	 * same group. For example, with group 0, child 2, the old bean is removed and the new one
	 * inserted at index 2, so the row keeps its place. The row stays in its original group even if
	 * its completion changed.
	 */
	private void updateMilestoneChanges() {
		// Read through the adapter before either list is changed, so the saved positions still
		// point at the old bean.
		MilestoneBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
		if (isCurrentMilestone) {
			currentMilestones.remove(bean);
			currentMilestones.add(currentChildPosition, Constant.newlyCreatedMilestone);
		} else {
			completedMilestones.remove(bean);
			completedMilestones.add(currentChildPosition, Constant.newlyCreatedMilestone);
		}
		adapter.notifyDataSetChanged();
	}
}
