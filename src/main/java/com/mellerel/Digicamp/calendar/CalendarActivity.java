/*
 * Shows the current project's milestones on a month grid and lets the user step between months,
 * open a day's milestones, or add a milestone for a tapped day. The CalendarAdapter is filled from
 * the local database at start-up, after a server refresh completes, and after a child screen
 * reports a change. Shared state lives in Constant: the current project gates every action here,
 * and a chosen milestone reaches the detail screen through Constant.currentMilestone. Credentials
 * read in onCreate are reused by onRefresh.
 */
package com.mellerel.Digicamp.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.milestone.MilestoneBean;
import com.mellerel.Digicamp.milestone.MilestoneDetailActivity;
import com.mellerel.Digicamp.milestone.MilestoneTask;
import com.mellerel.Digicamp.milestone.NewMilestoneActivity;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarActivity extends BaseActivity {

	private CalendarAdapter adapter;
	/**
	 * Header label pattern: the full month name, a comma, then the four-digit year, taken from the
	 * adapter's current calendar.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MMMM, yyyy");

	private GridView calendar;
	private TextView txtDate;

	private static final int NEW_MILESTONE_REQUEST_CODE = 1;
	private static final int MILESTONE_DETAIL_REQUEST_CODE = 2;
	private static final int EDIT_MILESTONE_REQUEST_CODE = 4;
	/**
	 * Result codes checked when the detail screen returns; either one makes this screen reload the
	 * grid.
	 */
	public static final int RESULT_EDITED = 10;
	public static final int RESULT_DELETED = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar);
		// Views must be bound first, because the adapter and the date label are set on them below.
		findViews();

		mContext = this;
		TAG = "CalendarActivity";

		// Without a current project there is nothing to show, so the screen closes before any view
		// setup or database access.
		if (Constant.currentProject == null) {
			finish();
		} else {
			setHeader(this, R.string.heading_calendar, true);
			setBreadCrumb(getString(R.string.heading_project) + " > "
					+ Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_calendar));
			// The stored credentials are kept in fields so the server refresh in onRefresh can
			// send them.
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			adapter = new CalendarAdapter(this);
			calendar.setAdapter(adapter);
			calendar.setOnItemClickListener(calendarItemListener);

			// The first fill comes from the local database only; no server call is made here.
			ArrayList<MilestoneBean> allMilestones = Constant.database
					.getMilestones(Constant.currentProject.getProjectId());
			adapter.setMilestones(allMilestones);

			txtDate.setText(format.format(adapter.getCurrentCalendar().getTime()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Closes the screen if the current project was cleared while it was in the background.
		if (Constant.currentProject == null) {
			finish();
			return;
		}
	}

	@Override
	public void findViews() {
		calendar = (GridView) findViewById(R.id.gridCalendar);
		txtDate = (TextView) findViewById(R.id.txtDate);
	}

	// Shows the day's milestones, or opens a new milestone for that day when there are none
	private AdapterView.OnItemClickListener calendarItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Date date = adapter.getItem(position);
			final ArrayList<MilestoneBean> milestones = adapter
					.getMilestones(date);
			// A null list means the tapped day has no milestones.
			if (milestones != null) {
				String[] strMilestones = new String[milestones.size()];
				int i = 0;
				// Titles are copied in list order, so a dialog item index maps straight back to
				// the same bean in milestones.
				for (MilestoneBean bean : milestones) {
					strMilestones[i++] = bean.getTitle();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.heading_milestone));
				builder.setItems(strMilestones,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int position) {
								// The chosen bean is handed to the detail screen through shared
								// state, not through the intent.
								Constant.currentMilestone = milestones
										.get(position);
								Intent intent = new Intent(mContext,
										MilestoneDetailActivity.class);
								startActivityForResult(intent,
										MILESTONE_DETAIL_REQUEST_CODE);
							}
						});

				// Adding is offered only for active projects; other projects can still browse the
				// day's milestones.
				if (Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
					builder.setPositiveButton("Add New",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											NewMilestoneActivity.class);
									intent.putExtra(
											NewMilestoneActivity.EXTRA_MILESTONE_ACTION,
											NewMilestoneActivity.ACTION_NEW_MILESTONE);
									// The tapped day goes to the new-milestone screen as text in
									// year-month-day form, so that screen can preset the due date.
									intent.putExtra(
											"EXTRA_MILESTONE_DUE_DATE",
											DateUtils.formatDate("yyyy-MM-dd",
													date));
									startActivityForResult(intent,
											NEW_MILESTONE_REQUEST_CODE);
								}
							});
				}
				AlertDialog alert = builder.create();
				alert.show();
			} else if (Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
				Intent intent = new Intent(mContext,
						NewMilestoneActivity.class);
				intent.putExtra(NewMilestoneActivity.EXTRA_MILESTONE_ACTION,
						NewMilestoneActivity.ACTION_NEW_MILESTONE);
				intent.putExtra("EXTRA_MILESTONE_DUE_DATE",
						DateUtils.formatDate("yyyy-MM-dd", date));
				startActivityForResult(intent, NEW_MILESTONE_REQUEST_CODE);
			} else {
				// An empty day on a project that is not active has nothing to show and no adding
				// allowed, so a locked-project message appears instead.
				Util.alertbox(mContext,
						getString(R.string.heading_calendar),
						getString(R.string.dm_project_locked));
			}
		}
	};

	public void btnPrevClick(View v) {
		// The adapter moves its own month; the label is then refreshed from the adapter's calendar
		// so the two stay in step.
		adapter.prevMonth();
		txtDate.setText(format.format(adapter.getCurrentCalendar().getTime()));
	}

	public void btnNextClick(View v) {
		adapter.nextMonth();
		txtDate.setText(format.format(adapter.getCurrentCalendar().getTime()));
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Fetches the project's milestones from the server. Only onError and onCompleted act; the
		// other callbacks are left empty.
		MilestoneTask refreshMilestoneTask = new MilestoneTask(mContext, getString(R.string.lt_milestone), getString(R.string.lm_milestone), new MilestoneTask.MilestoneCallback() {

            @Override
            public void markedComplete() {

            }

            @Override
            public void markedUncomplete() {

            }
                        
            @Override
            public void onMilestoneCreated(MilestoneBean bean) {
                
            }

            @Override
            public void onMilestoneUpdated(MilestoneBean bean) {
                
            }
            
            @Override
            public void onMilestoneDeleted() {
                
            }

            @Override
            public void onError(Errors error) {
                Util.showError(mContext, error);
            }
            
            @Override
            public void onCompleted() {
                // Once the task finishes, the grid is reloaded from the local database and does
                // not use the task's result directly.
                ArrayList<MilestoneBean> allMilestones = Constant.database
                        .getMilestones(Constant.currentProject.getProjectId());
                adapter.setMilestones(allMilestones);
            }

        }, MilestoneTask.MilestoneAction.GET_MILESTONE);
	    // Marks this run as a refresh rather than a first load.
	    refreshMilestoneTask.setRefresh(true);
	    // The arguments go in this order: company, user, password, then the project id.
	    refreshMilestoneTask.execute(company, username, password, Constant.currentProject.getProjectId());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases reload the whole grid from the local database. Any other result code leaves
		// the grid unchanged. The result comes before onResume, which closes this screen when the
		// current project was cleared (a log-out), so there is then no grid to reload.
		if (Constant.currentProject == null) {
			return;
		}
		switch (requestCode) {
		case NEW_MILESTONE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				ArrayList<MilestoneBean> allMilestones = Constant.database
						.getMilestones(Constant.currentProject.getProjectId());
				adapter.setMilestones(allMilestones);
			}
			break;
		case MILESTONE_DETAIL_REQUEST_CODE:
			if (resultCode == RESULT_EDITED || resultCode == RESULT_DELETED) {
				ArrayList<MilestoneBean> allMilestones = Constant.database
						.getMilestones(Constant.currentProject.getProjectId());
				adapter.setMilestones(allMilestones);
			}
		default:
			break;
		}
		// The superclass is called after the switch, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
