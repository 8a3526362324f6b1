/*
 * Lists the signed-in user's projects in expandable groups and opens the dashboard for the project
 * that is tapped. onCreate uses the local database copy when it was synced today, and otherwise
 * fetches from the server with ProjectTask, whose callback adds each project to the visible lists
 * as it arrives. onResume clears the current project and puts a "Recent" group at index 0, ahead
 * of "Active" and "Archived". onRefresh refetches everything but redraws only once the task
 * completes.
 */
package com.mellerel.Digicamp.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProjectMainActivity extends BaseExpandableListActivity {
	
	private ArrayList<String> projectType;
	private ArrayList<ArrayList<ProjectBean>> projects;
	
	/**
	 * These two lists are the same objects stored in projects, so the callback can append to them
	 * and the adapter sees the change after notifyDataSetChanged.
	 */
	private ArrayList<ProjectBean> activeProjects;
	private ArrayList<ProjectBean>  archiveProjects;
	
	private ProjectExpandableAdapter adapter;
	/**
	 * True only while the initial fetch from onCreate is running; it decides whether onComplete
	 * records the sync date, which the refresh path never does.
	 */
	private boolean isSyncing;
	
	private ProjectTask.ProjectCallback callback = new ProjectTask.ProjectCallback() {
		
		@Override
		public void onError(Errors error) {
			isSyncing = false;
			Util.showError(mContext, error);
		}
		
		@Override
		public void onComplete() {
			if (isSyncing) {
				//sync complete for user.
				isSyncing = false;
				String date = DateUtils.formatDate("yyyy-MM-dd", new Date());
				Constant.database.insertCustomData("SYNC_TIMESTAMP", date);
			}
			// The last group is "Archived" whether or not "Recent" was inserted in front, so
			// archived projects start collapsed.
			getExpandableListView().collapseGroup(adapter.getGroupCount() -1);
		}

		@Override
		public void onArchiveProject(ProjectBean archiveProject) {
			archiveProjects.add(archiveProject);
			adapter.notifyDataSetChanged();
			// notifyDataSetChanged can leave newly filled groups collapsed, so every group is
			// expanded again, and onComplete later collapses the archived one.
			expandAll();
		}

		@Override
		public void onActiveProject(ProjectBean activeProject) {
			activeProjects.add(activeProject);
			adapter.notifyDataSetChanged();
			expandAll();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project);
		findViews();
		
		mContext = this;
		TAG = "PROJECT_MAIN_ACTIVITY";
		
		setHeader(this, R.string.heading_project, true);
		setHomeVisible(false);
		setInfoVisible(false);
		setBreadCrumbVisible(false);
		setProjectVisible(false);
		
		if (Constant.user == null) {
			finish();
		} else {
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			
			// Three cases: no local projects means fetch; local projects with a stored date that
			// is not today also means fetch; otherwise the database copy is shown. A missing
			// SYNC_TIMESTAMP with local projects present counts as up to date.
			if (Constant.database.containProjects(Constant.user.getAuthorId())) {
				//user has local copy of project.
				String prevDate = Constant.database.getCustomData("SYNC_TIMESTAMP");
				String currentDate = DateUtils.formatDate("yyyy-MM-dd", new Date());
				
				if (prevDate != null && !prevDate.equals(currentDate)) {
					//last sync was not today, refetch projects.
					isSyncing = true;
					// An empty adapter is installed before the fetch so the callback's add calls
					// have lists to append to.
					setAdapter(new ArrayList<ProjectBean>(), new ArrayList<ProjectBean>());
					new ProjectTask(mContext, getString(R.string.lt_project), getString(R.string.lm_project), callback)
						.execute(company, username, password);
				} else {
					//use the local copy.
					HashMap<ProjectBean.Status, ArrayList<ProjectBean>> map = Constant.database.getProjects(Constant.user.getAuthorId());
					// Assumes the database map holds a list for both statuses, because setAdapter
					// copies each list.
					setAdapter(map.get(ProjectBean.Status.ACTIVE), map.get(ProjectBean.Status.ARCHIVE));
				}
			} else {
				//no local projects, fetch them.
				isSyncing = true;
				setAdapter(new ArrayList<ProjectBean>(), new ArrayList<ProjectBean>());
				new ProjectTask(mContext, getString(R.string.lt_project), getString(R.string.lm_project), callback)
					.execute(company, username, password);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Coming back here means no project is selected, which also makes a dashboard still on the
		// back stack close itself on resume.
		Constant.currentProject = null;
		
		if (Constant.user == null) {
			finish();
		} else {
			addOrUpdateRecentSection();
		}
	}
	
	public void findViews() {
		
	}
	
	/**
	 * Rebuilds the adapter from copies of the given lists, so the caller's lists are not changed
	 * later. The result always has exactly two groups, and any "Recent" group has to be added
	 * again afterwards.
	 */
	private void setAdapter(ArrayList<ProjectBean> activeProjects, ArrayList<ProjectBean> archiveProjects) {
		projectType = new ArrayList<String>();
		projects = new ArrayList<ArrayList<ProjectBean>>();
		
		projectType.add("Active");
		projectType.add("Archived");
		
		this.activeProjects = new ArrayList<ProjectBean>(activeProjects);
		this.archiveProjects = new ArrayList<ProjectBean>(archiveProjects);
		projects.add(this.activeProjects);
		projects.add(this.archiveProjects);
		
		adapter = new ProjectExpandableAdapter(mContext, projectType, projects);
		setListAdapter(adapter);
		expandAll();
		getExpandableListView().collapseGroup(adapter.getGroupCount() -1);
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		
		// Projects are collected into local lists and shown only in onComplete, so on failure the
		// current list stays as it was.
		final ArrayList<ProjectBean> activeProjects = new ArrayList<ProjectBean>();
		final ArrayList<ProjectBean> archiveProjects = new ArrayList<ProjectBean>();
		ProjectTask task = new ProjectTask(mContext, getString(R.string.lt_project), getString(R.string.lm_project), new ProjectTask.ProjectCallback() {
			
			@Override
			public void onError(Errors error) {
				Util.showError(mContext, error);
			}
			
			@Override
			public void onComplete() {
				// setAdapter drops the "Recent" group, so it is added back straight after.
				setAdapter(activeProjects, archiveProjects);
				addOrUpdateRecentSection();
				getExpandableListView().collapseGroup(adapter.getGroupCount() -1);
			}

			@Override
			public void onArchiveProject(ProjectBean archiveProject) {
				archiveProjects.add(archiveProject);
			}

			@Override
			public void onActiveProject(ProjectBean activeProject) {
				activeProjects.add(activeProject);
			}
		});
		task.execute(company, username, password);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// The positions are adapter positions, so with "Recent" present, group 0 is the recent
		// list and Active and Archived move to 1 and 2.
		Constant.currentProject = adapter.getChild(groupPosition, childPosition);
		Constant.database.insertRecentProject(Constant.user.getAuthorId(), Constant.currentProject.getProjectId());
		Intent intent = new Intent(mContext, ProjectDashboardActivity.class);
		startActivity(intent);
		return true;
	}
	
	/**
	 * Group count 3 means "Recent" is already at index 0, so it is removed before a fresh copy
	 * goes in, which keeps one Recent group across repeated resumes. With no recent list from the
	 * database, the adapter is left unchanged.
	 */
	private void addOrUpdateRecentSection() {
		ArrayList<ProjectBean> recentProjects = Constant.database.getRecentProjects(Constant.user.getAuthorId());
		if (recentProjects != null) {
			if (adapter.getGroupCount() == 3) {
				adapter.removeSection(0);
			}
			adapter.addSection(0, "Recent", recentProjects);
			adapter.notifyDataSetChanged();
			expandAll();
			getExpandableListView().collapseGroup(adapter.getGroupCount() -1);
		}
	}
}
