/*
 * Gives expandable-list screens the same shared behaviour as the plain base activity: a title-less
 * window, the shared database in Constant, a switchable header and footer, the common menu, header
 * navigation and a donation reminder checked on every resume. expandAll opens every group of the
 * list adapter the subclass has set. The header fields header, pb and txtBreadCrumb are filled
 * only by setHeader with showDefaultItems true, so that call must come before any header setter.
 * The reminder dialog reads three stored values, and its buttons write two of them back, which
 * decides whether later resumes show it again.
 */
package com.mellerel.Digicamp.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellerel.Digicamp.DonationActivity;
import com.mellerel.Digicamp.HelpActivity;
import com.mellerel.Digicamp.LoginActivity;
import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.company.CompanyMainActivity;
import com.mellerel.Digicamp.database.DigicampProDB;
import com.mellerel.Digicamp.project.ProjectDashboardActivity;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseExpandableListActivity extends ExpandableListActivity implements IUi {

	/**
	 * Not static, so a subclass may replace this log tag with its own.
	 */
	protected String TAG = "BaseExpandableListActivity";

	// shared variables
	protected Context mContext;

	// objects to store user information
	protected String username;
	protected String password;
	protected String company;
	
	/**
	 * Remain null until setHeader is called with showDefaultItems true; the visibility and
	 * breadcrumb setters depend on them.
	 */
	protected ProgressBar pb;
	protected TextView txtBreadCrumb;
	protected View header, footer;
	
	/**
	 * Created lazily on the first resume that needs it, then reused, so each listener is attached
	 * only once per activity instance.
	 */
	protected Dialog donateDialog;

	/**
	 * The window feature request has to come before content is added, so a subclass calls
	 * super.onCreate before setContentView. Constant.database is built once, on the application
	 * context, and shared by every later activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get application context
		mContext = getApplicationContext();

		// create database instance
		if (Constant.database == null) {
			Constant.database = new DigicampProDB(mContext);
		}
	}

	/**
	 * @param notUsed
	 *            - not used
	 */
	protected void showDonationDialogIfNecessary(int notUsed) {
		// yyyy-MM-dd strings sort as their dates do, so this pattern must stay the same as the one
		// used when saving the next reminder date.
		String now = DateUtils.formatDate("yyyy-MM-dd", new Date());
		String reminderDate = Constant.database
				.getCustomData("DONATION_NEXT_REMINDER_DATE");

		// Boolean.valueOf returns true only for "true" in any case; a missing or other value reads
		// as false, so reminders stay off until DONATION_REMINDER_STATUS holds "true".
		boolean donationStatus = Boolean.valueOf(Constant.database
				.getCustomData("DONATION_STATUS"));

		// check whether user has selected the option 'Never remind me'
		boolean donationReminderStatus = Boolean.valueOf(Constant.database
				.getCustomData("DONATION_REMINDER_STATUS"));

		// The dialog appears only while no donation is recorded, reminders are enabled, and the
		// reminder date is blank, today or already past.
		if (!donationStatus && donationReminderStatus
				&& (reminderDate.trim().length() == 0 || now.compareTo(reminderDate) >= 0)) {

			// create dialog only if not already created
			if (donateDialog == null) {
				LayoutInflater factory = getLayoutInflater();
				LinearLayout donateView = (LinearLayout) factory.inflate(
						R.layout.donation_reminder_dialog, null);

				Button btnDonate = (Button) donateView
						.findViewById(R.id.btnDonate);
				// Only opens DonationActivity and closes the dialog; no value is stored, so the
				// next resume runs the same check again.
				btnDonate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onDonateClick();
						donateDialog.dismiss();
					}
				});

				Button btnRemindMeLater = (Button) donateView
						.findViewById(R.id.btnRemindMeLater);
				btnRemindMeLater.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Set next reminder date (+ 15 days)
						Calendar cal = Calendar.getInstance();
						// Calendar.add carries over month and year ends. A tap on day D stores
						// D+15; from D+1 to D+14 the compare is negative and nothing shows, and on
						// D+15 the dialog returns.
						cal.add(Calendar.DATE, 15);
						String nextReminderDate = DateUtils.formatDate(
								"yyyy-MM-dd", cal.getTime());
						Constant.database.insertCustomData(
								"DONATION_NEXT_REMINDER_DATE",
								nextReminderDate);
						donateDialog.dismiss();
					}
				});

				Button btnNeverRemindMe = (Button) donateView
						.findViewById(R.id.btnNeverRemindMe);

				btnNeverRemindMe.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// With "false" stored, donationReminderStatus is false on every later
						// check, which keeps the dialog hidden.
						Constant.database.insertCustomData(
								"DONATION_REMINDER_STATUS", "false");
						donateDialog.dismiss();
					}
				});

				// Full width, content height, centred, with the standard dialog animation on a
				// translucent, title-less window.
				donateDialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				LayoutParams winParams = donateDialog.getWindow()
						.getAttributes();
				winParams.width = LayoutParams.MATCH_PARENT;
				winParams.height = LayoutParams.WRAP_CONTENT;
				winParams.gravity = Gravity.CENTER;
				winParams.windowAnimations = android.R.style.Animation_Dialog;
				donateDialog.getWindow().setAttributes(winParams);

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				donateDialog.setContentView(donateView, params);

				donateDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				// The back key cannot close it; only the three buttons call dismiss.
				donateDialog.setCancelable(false);
			}
			// Shown on every resume that meets the condition, whether the dialog was just built or
			// kept from before.
			donateDialog.show();
		}
	}
	
	/**
	 * Each return to the screen repeats the check, so a due reminder keeps appearing until one of
	 * the two reminder buttons changes the stored values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// show donation dialog if necessary
		if (!(mContext instanceof DonationActivity)) {
			showDonationDialogIfNecessary(1);
		}
	}
	
	/**
	 * Expands all group items at a time
	 */
	public void expandAll() {
		// The adapter must extend BaseExpandableListAdapter or this cast throws
		// ClassCastException; with no adapter set it is null and nothing is expanded.
		BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) getExpandableListAdapter();
		ExpandableListView listView = getExpandableListView();
		
		if (adapter != null) {
			// The group count is read once; for three groups the loop expands groups 0, 1 and 2.
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++)
				listView.expandGroup(i);
		}
	}

	@Override
	public void setHeader(Activity activity, int heading, boolean showDefaultItems) {
		String headTitle = getString(heading);
		setHeader(activity, headTitle, showDefaultItems);
	}
	
	/**
	 * When shown, the heading is set and project, add, edit, delete and the progress bar are
	 * hidden, so subclasses switch on what they need afterwards; home and info keep their layout
	 * visibility. When not shown, the header stub is hidden and header is left unset.
	 */
	@Override
	public void setHeader(Activity activity, String heading, boolean showDefaultItems) {
		if (showDefaultItems) {
			// Inflate default header items
			activity.findViewById(R.id.vsHeader).setVisibility(View.VISIBLE);
			header = findViewById(R.id.header);
			TextView txtHeading = (TextView) header.findViewById(R.id.txtHeading);
			
			txtHeading.setText(heading);
			
			txtBreadCrumb = (TextView) header.findViewById(R.id.txtBreadCrumb);
			pb = (ProgressBar) header.findViewById(R.id.pb);
			
			// Hide all optional header items by default
			setProjectVisible(false);
			setAddNewVisible(false);
			setEditVisible(false);
			setDeleteVisible(false);
			setProgressVisible(false);
		} else {
			activity.findViewById(R.id.vsHeader).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Display or hide the progressbar in header. 
	 * Visibility is GONE by default
	 * @param visible - to show/hide progress bar
	 */
	public void setProgressVisible(boolean visible) {
		pb.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Set breadcrumb in header
	 * @param breadCrumb - text
	 */
	public void setBreadCrumb(String breadCrumb) {
		txtBreadCrumb.setText(breadCrumb);
	}
	
	/**
	 * @return breadCrumb - text
	 */
	public String getBreadCrumb() {
		return txtBreadCrumb.getText().toString();
	}
	
	/**
	 * Display the breadcrumb in header.
	 * @param visible - to show/hide breadcrumb
	 */
	public void setBreadCrumbVisible(boolean visible) {
		txtBreadCrumb.setVisibility(visible? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The footer view is looked up only when shown; otherwise its stub is hidden and footer is not
	 * assigned.
	 */
	@Override
	public void setFooter(Activity activity, boolean showDefaultItems) {
		if (showDefaultItems) {
			// Inflate default footer items
			activity.findViewById(R.id.vsFooter).setVisibility(View.VISIBLE);
			footer = findViewById(R.id.footer);
		} else {
			activity.findViewById(R.id.vsFooter).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);

		return true;
	}

	/**
	 * Returns true for every item, including ones this switch does not list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			onRefresh();
			break;
		case R.id.menu_company:
			onCompanyClick();
			break;
		case R.id.menu_logout:
			onLogout();
			break;
		case R.id.menu_donate:
			onDonateClick();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * cleanUp runs first. CLEAR_TOP together with SINGLE_TOP finishes the activities above an
	 * existing LoginActivity and delivers this intent to it rather than starting another instance.
	 */
	protected void onLogout() {
		Constant.cleanUp(mContext);

		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * Empty hook called from the refresh menu item; override it to reload the list.
	 */
	protected void onRefresh() {
		
	}
	
	protected void onCompanyClick() {
		Intent intent = new Intent(mContext, CompanyMainActivity.class);
		startActivity(intent);
	}

	protected void onDonateClick() {
		Intent intent = new Intent(mContext, DonationActivity.class);
		startActivity(intent);
	}

	/*
	 * Standard buttons actions
	 */

	public void btnInfoClick(View view) {
		Intent intent = new Intent(mContext, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * setFlags leaves only CLEAR_TOP, so a dashboard already in the task has the activities above
	 * it closed instead of being stacked again.
	 */
	public void btnHomeClick(View view) {
		Intent intent = new Intent(this, ProjectDashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void btnProjectClick(View view) {
		Intent intent = new Intent(this, ProjectMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Empty handlers for header buttons that setHeader hides; a subclass that shows a button
	 * overrides its handler.
	 */
	public void btnAddNewClick(View view) {
	}

	public void btnEditClick(View view) {
	}

	public void btnDeleteClick(View view) {
	}

	/**
	 * GONE rather than INVISIBLE, here and in the other visibility setters, so hidden buttons take
	 * no space in the header.
	 */
	public void setHomeVisible(boolean value) {
		header.findViewById(R.id.btnHome)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setInfoVisible(boolean value) {
		header.findViewById(R.id.btnInfo)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setAddNewVisible(boolean value) {
		header.findViewById(R.id.btnAdd)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setEditVisible(boolean value) {
		header.findViewById(R.id.btnEdit)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setDeleteVisible(boolean value) {
		header.findViewById(R.id.btnDelete)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setProjectVisible(boolean value) {
		header.findViewById(R.id.btnProject)
				.setVisibility(value ? View.VISIBLE : View.GONE);
	}

}
