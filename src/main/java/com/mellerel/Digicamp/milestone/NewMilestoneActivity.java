/*
 * Lets the user create a new milestone, or edit Constant.currentMilestone, for the current
 * project. The form holds a title, a due date picked in a date dialog, a responsible person chosen
 * from the project's locally stored people, and a notify flag. onCreate fills the form,
 * imgCalendarClick opens the picker, and btnCreateMilestoneClick validates, builds an XML body and
 * runs a MilestoneTask. The task's callback stores the result in Constant.newlyCreatedMilestone
 * and closes the screen. The due date is held in strDueDate in the display form "EEE, dd MMM yyyy"
 * and is converted on the way in and on the way out.
 */
package com.mellerel.Digicamp.milestone;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewMilestoneActivity extends BaseActivity
{
	/**
	 * These are the values for EXTRA_MILESTONE_ACTION. Any other value leaves the submit button
	 * doing nothing, because btnCreateMilestoneClick only handles these two.
	 */
	public static final int ACTION_NEW_MILESTONE = 10;
	public static final int ACTION_EDIT_MILESTONE = 11;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 100;
	
	/**
	 * Intent extra holding the initial due date as yyyy-MM-dd; it is read only in new-milestone
	 * mode.
	 */
	public static final String EXTRA_MILESTONE_DUE_DATE = "EXTRA_MILESTONE_DUE_DATE"; 
	public static final String EXTRA_MILESTONE_ACTION = "EXTRA_MILESTONE_ACTION";
	
	private Spinner spnResponsible;
	private EditText etxtTitle;
	private CheckBox chkNotify;
	private TextView txtDueDate;

	/**
	 * Due date in display form and the only place the chosen date is kept. onCreateDialog reads it
	 * to seed the picker and generateMilestoneXml reads it for the request.
	 */
	private String strDueDate;
	private int action;
	/**
	 * Project people in spinner order, shifted by one because the prompt sits at spinner position
	 * 0.
	 */
	private ArrayList<PersonBean> responsiblePersons;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_milestone);
		findViews();
		
		mContext = this;
		TAG = "NEW_MILESTONE_ACTIVITY";
		
		// redirect if current project is not set. Current project should always set in this activity
		if (Constant.currentProject == null)
		{
			finish();
		}else
		{
			// A missing extra defaults to creating a new milestone, so edit mode must be requested
			// explicitly.
			action = getIntent().getIntExtra(EXTRA_MILESTONE_ACTION, ACTION_NEW_MILESTONE);
			
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			setHeader(this, R.string.heading_milestone, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + "Calendar" + ((action == ACTION_NEW_MILESTONE) ? " > New Milestone" : " > Edit Milestone"));
			setInfoVisible(true);
			
			// The spinner gets the prompt plus one name per person, e.g. three people give an
			// array of four with the names at positions 1 to 3.
			responsiblePersons = Constant.database.getPeople(Constant.currentProject.getProjectId());
			String[] responsiblePersonNames = new String[responsiblePersons.size() + 1];
			int index = 0;
			
			responsiblePersonNames[index++] = getString(R.string.spn_select_responsible);
			
			for (PersonBean bean : responsiblePersons)
			{
				responsiblePersonNames[index++] = bean.getName();
			}
			
			ArrayAdapter<String> responsiblePersonAdapter = new ArrayAdapter<String>(mContext, R.layout.raw_spinner, R.id.txtSpinnerItem,  responsiblePersonNames);
			spnResponsible.setAdapter(responsiblePersonAdapter);
			
			if (action == ACTION_EDIT_MILESTONE)
			{
				// Edit mode relies on Constant.currentMilestone being set. Its title goes through
				// Html.fromHtml so stored markup or entities show as plain text in the field.
				etxtTitle.setText(Html.fromHtml(Constant.currentMilestone.getTitle()));
				// The deadline is stored as yyyy-MM-dd and reformatted into the display form that
				// the picker and request code later parse.
				strDueDate = DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", Constant.currentMilestone.getDeadLineDate());
				txtDueDate.setText(strDueDate);
				
				Button btnCreateMilestone = (Button)findViewById(R.id.btnCreateMilestone);
				btnCreateMilestone.setText(getString(R.string.btn_update_milestone));
				
				// select responsible party for the current milestone in spinner
				int selectedIndex = -1;
				
				// The responsible person is matched by the responsible party's id, ignoring case. If nothing
				// matches, the spinner stays on the prompt and validate() makes the user pick
				// again.
				for (int i = 0; i < responsiblePersons.size(); i++)
				{
					if (responsiblePersons.get(i).getAuthorId().equalsIgnoreCase(Constant.currentMilestone.getResponsiblePartyId()))
					{
						selectedIndex = i;
						break;
					}
				}
				
				// spinner position 0 is the "select responsible" prompt
				if (selectedIndex != -1)
				{
					spnResponsible.setSelection(selectedIndex + 1);
				}
			}
			else
			{
				// In new mode this extra supplies the initial date. It must be in yyyy-MM-dd for
				// the conversion to produce the display form.
				String passedStrDueDate = getIntent().getStringExtra(EXTRA_MILESTONE_DUE_DATE);
				strDueDate = DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", passedStrDueDate);
				txtDueDate.setText(strDueDate);
			}
		}
	}
	
	@Override
	public void findViews()
	{
		etxtTitle = (EditText)findViewById(R.id.etxtTitle);
		spnResponsible = (Spinner)findViewById(R.id.spnResponsible);
		txtDueDate = (TextView)findViewById(R.id.txtDueDate);
		chkNotify = (CheckBox)findViewById(R.id.chkNotify);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// redirect if current project is not set. Current project should always set in this activity
		if (Constant.currentProject == null)
		{
			finish();
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		Calendar cal = Calendar.getInstance();
		// Seeds the picker with the current due date, so strDueDate must already hold a
		// display-form value when the dialog is first created.
		cal.setTime(DateUtils.parseDate("EEE, dd MMM yyyy", strDueDate));
		
		switch (id)
		{
			case DATE_DIALOG:
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// java.util.Date counts years from 1900 and months from 0, which matches
						// the picker's 0-based month. So year minus 1900 and monthOfYear are
						// passed unchanged, and the time part is local midnight.
						Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
						strDueDate = DateUtils.formatDate("EEE, dd MMM yyyy", date);
						txtDueDate.setText(strDueDate);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.setTitle(R.string.txt_due_date);
				dialog = datePickerDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * Result handler for MilestoneTask; only create, update and error do anything here. Creation
	 * returns RESULT_OK and update returns MilestoneMainActivity.RESULT_EDITED so the caller can
	 * tell them apart. Both hand the milestone over through Constant.newlyCreatedMilestone.
	 */
	private MilestoneTask.MilestoneCallback callback = new MilestoneTask.MilestoneCallback()
	{
		
		@Override
		public void onMilestoneCreated(MilestoneBean milestone)
		{
			Constant.newlyCreatedMilestone = milestone;
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onError(Errors error)
		{
			// The screen stays open on error so the user can correct the input and submit again.
			Util.showError(mContext, error);
		}
		
		@Override
		public void onCompleted()
		{
		}
		
		@Override
		public void onMilestoneUpdated(MilestoneBean update)
		{
			Constant.newlyCreatedMilestone = update;
			setResult(MilestoneMainActivity.RESULT_EDITED);
			finish();
		}
		
		@Override
		public void onMilestoneDeleted(){}
		
		@Override
		public void markedComplete(){}
		
		@Override
		public void markedUncomplete(){}
	};
	
	/**
	 * Validate input controlls on this page
	 * @return true if all the input provided are valid, else false
	 */
	private boolean validate()
	{
		// Checks the title first and the responsible person only when a title is present, so at
		// most one problem is reported per tap.
		boolean result = true;
		// validate title EditText
		if (TextUtils.isEmpty(etxtTitle.getText()))
		{
			etxtTitle.setError(getString(R.string.etxt_error_milestone_title));
			etxtTitle.requestFocus();
			result = false;
		}
		else if (spnResponsible.getSelectedItemPosition() == 0)
		{
			Util.alertbox(mContext, null, getString(R.string.no_resposible_selected));
			result = false;
		}
		
		return result;
	}
	
	/**
	 * This method generates xml request for create / update milestone API
	 * @return xml string for create / update milestone API
	 */
	private String generateMilestoneXml()
	{
		// get the AuthorId of currently selected person
		String strPersonId = responsiblePersons.get(spnResponsible.getSelectedItemPosition() - 1).getAuthorId();
		// get milestone title
		String strTitle = etxtTitle.getText().toString().trim();
		
		// xml for post request body
		XmlBuilder request = XmlBuilder.newRoot("request");
		XmlBuilder milestone = XmlBuilder.newRoot("milestone");
		milestone.addTag("title", strTitle);
		// Converts the display date to dd-MM-yyyy for the request's deadline tag.
		milestone.addTag("deadline", DateUtils.convertDateToFormat("EEE, dd MMM yyyy", "dd-MM-yyyy", strDueDate));
		milestone.addTag("responsible-party", strPersonId);
		// Sent as the text true or false.
		milestone.addTag("notify", Boolean.toString(chkNotify.isChecked()));
		
		// The milestone element is nested inside the request root.
		request.addSubXml(milestone.buildXml());
		
		return request.buildXml();
	}
	
	/** Click callback handler for Create Mile stone button */
	public void btnCreateMilestoneClick(View v)
	{
		if (validate())
		{
			// This runs only after validate passes because generateMilestoneXml subtracts one from
			// the spinner position. For example, position 2 gives responsiblePersons index 1,
			// while position 0 would give index -1.
			String postBody = generateMilestoneXml();
			
			// New milestones are posted under the project id and edits under the milestone id.
			// Both use the same credential order and XML body.
			if (action == ACTION_NEW_MILESTONE)
			{
				MilestoneTask task = new MilestoneTask(mContext, getString(R.string.lt_milestone), getString(R.string.lm_create_milestone), callback, MilestoneTask.MilestoneAction.CREATE_MILESTONE);
				task.execute(company, username, password, Constant.currentProject.getProjectId(), postBody);
			}
			else if (action == ACTION_EDIT_MILESTONE)
			{
				MilestoneTask task = new MilestoneTask(mContext, getString(R.string.lt_milestone), getString(R.string.lm_update_milestone), callback, MilestoneTask.MilestoneAction.EDIT_MILESTONE);
				task.execute(company, username, password, Constant.currentMilestone.getMilestoneId(), postBody);
			}
		}
	}
	
	/** Click callback handler for Cancel button */
	public void btnCancelClick(View v)
	{
		finish();
	}
	
	/** Click callback handler for due date button */
	public void imgCalendarClick(View v)
	{
		// Opens the date picker built in onCreateDialog.
		showDialog(DATE_DIALOG);
	}
}
