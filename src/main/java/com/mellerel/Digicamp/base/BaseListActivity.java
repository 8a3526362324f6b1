/*
 * Supplies the shared behaviour for list screens: a header and footer that each screen shows or
 * hides, the options menu, navigation buttons and a donation reminder. onCreate removes the title
 * bar and creates the shared database in Constant if none exists yet. onResume then reads stored
 * flags and may show the reminder dialog. Subclasses must call setHeader with showDefaultItems
 * true before any header setter, because header, pb and txtBreadCrumb are only looked up there.
 * Menu items and header buttons route to overridable hooks such as onRefresh or btnAddNewClick,
 * which do nothing here.
 */
package com.mellerel.Digicamp.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

/**
 * Base Class of List like Project, Milestone, etc
 */
public abstract class BaseListActivity extends ListActivity implements IUi {
	protected String TAG = "BaseListActivity";
	
	/**
	 * Application context taken in onCreate. It is used for every intent started here and for
	 * building the donation dialog.
	 */
	protected Context mContext;
    protected View header, footer;
    protected ProgressBar pb;

    protected Dialog donateDialog;
    
    protected TextView txtBreadCrumb;
    
    protected String username;
    protected String password;
    protected String company;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before any content is set, so subclasses set their
        // layout only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mContext = this.getApplicationContext();
        
		// Constant.database is static and created lazily, so the first screen opened creates it
		// and every later screen reuses it.
		if (Constant.database == null) {
			Constant.database = new DigicampProDB(mContext);
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (!(mContext instanceof DonationActivity)) {
    		showDonationDialogIfNecessary(1);
    	}
    }
    
    protected void showDonationDialogIfNecessary(int timeStamp) {
        // show donation dialog if necessary
        String currentDateTime = DateUtils.formatDate("yyyy-MM-dd", new Date());
        // An empty stored value means no reminder date has been set, which makes the dialog
        // eligible right away.
        String donationNextReminderDate = Constant.database.getCustomData("DONATION_NEXT_REMINDER_DATE");

        // Boolean.valueOf is true only for the text "true" (any case), so a missing or other value
        // reads as false. The dialog therefore appears only when the reminder status is stored as
        // true and the donation status is not.
        boolean donationStatus = Boolean.valueOf(Constant.database.getCustomData("DONATION_STATUS"));
        boolean donationReminderStatus = Boolean.valueOf(Constant.database.getCustomData("DONATION_REMINDER_STATUS"));

        if (!donationStatus && (donationReminderStatus)) {
            // Both dates use the zero-padded yyyy-MM-dd form, so plain string comparison matches
            // date order; for example month 09 sorts before month 10. The dialog shows on the
            // stored reminder day and on any day after it.
            if (donationNextReminderDate.trim().length() == 0 || currentDateTime.compareTo(donationNextReminderDate) >= 0) {
                // The dialog is built once per activity instance and reused; later resumes only
                // show it again.
                if (donateDialog == null) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.donation_reminder_dialog, null);

                    Button btnDonate = (Button) ll.findViewById(R.id.btnDonate);
                    btnDonate.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onDonateClick();
                            donateDialog.dismiss();
                        }
                    });

                    Button btnRemindMeLater = (Button) ll.findViewById(R.id.btnRemindMeLater);
                    btnRemindMeLater.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Today plus 15 days is stored as the next reminder date. Resumes
                            // before that day skip the dialog, and it returns on that day.
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DATE, 15);

                            String reminderDate = DateUtils.formatDate("yyyy-MM-dd", calendar.getTime());
                            Constant.database.insertCustomData("DONATION_NEXT_REMINDER_DATE", reminderDate);

                            donateDialog.dismiss();
                        }
                    });

                    Button btnNeverRemindMe = (Button) ll.findViewById(R.id.btnNeverRemindMe);
                    btnNeverRemindMe.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Storing false makes the outer reminder-status check fail on every
                            // later resume, so the dialog stops appearing.
                            Constant.database.insertCustomData("DONATION_REMINDER_STATUS", "false");

                            donateDialog.dismiss();
                        }
                    });

                    // Gives a translucent window without a title bar; the attributes below stretch
                    // it to full width and centre it.
                    donateDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

                    WindowManager.LayoutParams attr = donateDialog.getWindow().getAttributes();
                    attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attr.gravity = Gravity.CENTER;
                    attr.windowAnimations = android.R.style.Animation_Dialog;
                    donateDialog.getWindow().setAttributes(attr);

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    donateDialog.setContentView(ll, lp);
                    donateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                    // Back cannot close the dialog, so only one of the three buttons dismisses it.
                    donateDialog.setCancelable(false);
                }

                donateDialog.show();
            }
        }
	}

	@Override
	public void setHeader(Activity activity, int headerRes, boolean showDefaultItems) {
    	// Resolves the string resource and delegates to the text overload, so both overloads
    	// behave the same.
    	String title = getString(headerRes);
    	setHeader(activity, title, showDefaultItems);
	}

	@Override
	public void setHeader(Activity activity, String headerTitle, boolean showDefaultItems) {
		if (showDefaultItems)
        {
            activity.findViewById(R.id.vsHeader).setVisibility(View.VISIBLE);

            header = findViewById(R.id.header);

            TextView txtHeading = (TextView) header.findViewById(R.id.txtHeading);
            txtHeading.setText(headerTitle);
            
            txtBreadCrumb = (TextView) header.findViewById(R.id.txtBreadCrumb);

            pb = (ProgressBar) header.findViewById(R.id.pb);
            
            // Every action button and the progress bar start hidden; a subclass turns on what it
            // needs after this call.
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
	 * Throws if setHeader was not called with showDefaultItems true, since pb is only assigned
	 * there.
	 */
	public void setProgressVisible(boolean visible) {
		pb.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Needs txtBreadCrumb, which only setHeader with showDefaultItems true assigns.
	 */
	public void setBreadCrumb(String breadCrumb) {
		txtBreadCrumb.setText(breadCrumb);
	}
	
	public String getBreadCrumb() {
		return txtBreadCrumb.getText().toString();
	}
	
	public void setBreadCrumbVisible(boolean visible) {
		txtBreadCrumb.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    @Override
    public void setFooter(Activity activity, boolean hasFooter) {
		if (hasFooter) {
			activity.findViewById(R.id.vsFooter).setVisibility(View.VISIBLE);
			
			// footer is assigned only on this branch, so it stays null on screens that hide the
			// footer.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by the final return, including ids not matched here.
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
        }
        
        return true;
    }

    protected void onLogout()
    {
        // Clears the shared state in Constant before returning to the login screen.
        Constant.cleanUp(mContext);
        
        Intent intent = new Intent(this, LoginActivity.class);
        // With these two flags an existing LoginActivity on the back stack is reused, and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * Hook for the refresh menu item; it does nothing unless a subclass overrides it.
     */
    protected void onRefresh()
    {
    }

    protected void onCompanyClick()
    {
        Intent intent = new Intent(mContext, CompanyMainActivity.class);
        startActivity(intent);
    }

    protected void onDonateClick() {
        Intent intent = new Intent(mContext, DonationActivity.class);
        startActivity(intent);
    }

    public void btnInfoClick(View v)
    {
        Intent intent = new Intent(mContext, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * CLEAR_TOP finishes any screens above an existing dashboard instead of stacking a second one.
     */
    public void btnHomeClick(View v) {
        Intent intent = new Intent(this, ProjectDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void btnProjectClick(View v) {
        Intent intent = new Intent(this, ProjectMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * Empty click hooks for the header add, edit and delete buttons; subclasses override the ones
     * they make visible.
     */
    public void btnAddNewClick(View v) {}

    public void btnEditClick(View v) {}

    public void btnDeleteClick(View v) {}
    
    /**
     * This and the following visibility setters need header, which only setHeader with
     * showDefaultItems true assigns.
     */
    public void setHomeVisible(boolean visible) {
    	header.findViewById(R.id.btnHome).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setInfoVisible(boolean visible) {
    	header.findViewById(R.id.btnInfo).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setAddNewVisible(boolean visible) {
    	header.findViewById(R.id.btnAdd).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setEditVisible(boolean visible) {
    	header.findViewById(R.id.btnEdit).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setDeleteVisible(boolean visible) {
    	header.findViewById(R.id.btnDelete).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setProjectVisible(boolean visible) {
    	header.findViewById(R.id.btnProject).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
