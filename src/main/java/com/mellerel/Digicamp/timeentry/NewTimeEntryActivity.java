/*
 * Shows a form for logging a new time entry against the current project or to-do item, or for
 * editing an existing one, taking its starting state from the shared Constant fields and the local
 * database. onCreate reads the action and type extras and checks shouldProceed. It then fills the
 * people spinner with the current user preselected, and either loads the stored entry's date,
 * person, description and hours or defaults the date to today. The chosen date is kept in strDate
 * in "EEE, dd MMM yyyy" form, updated by the date picker and converted to "dd-MM-yyyy" when
 * generateTimeEntryXml builds the XML. btnAddToLogClick validates, builds that XML and runs a post
 * or edit TimeEntryTask, whose callback sets RESULT_OK and closes the screen on success.
 */
package com.mellerel.Digicamp.timeentry;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.todo.TodoItemBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewTimeEntryActivity extends BaseActivity {

	/**
	 * Dialog id passed to showDialog by imgCalendarClick and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 100;
	/**
	 * Values for EXTRA_TIME_ENTRY_ACTION; when the extra is missing, onCreate treats the screen as
	 * a new entry.
	 */
	public static final int ACTION_NEW_TIME_ENTRY = 10;
	public static final int ACTION_EDIT_TIME_ENTRY = 11;
	public static final String EXTRA_TIME_ENTRY_ACTION = "EXTRA_TIME_ENTRY_ACTION";
	public static final String EXTRA_TIME_ENTRY_TYPE = "EXTRA_TIME_ENTRY_TYPE";
	/**
	 * Values for EXTRA_TIME_ENTRY_TYPE; when the extra is missing, onCreate treats the entry as a
	 * project entry.
	 */
	public static final int TIME_ENTRY_TYPE_TODO_ITEM = 20, TIME_ENTRY_TYPE_PROJECT = 21;

	private int action, type;
	/**
	 * Chosen date in "EEE, dd MMM yyyy" display form; onCreateDialog parses it and
	 * generateTimeEntryXml converts it, so onCreate must set it before either runs.
	 */
	private String strDate;
	private TextView txtTodoItemTitle, txtDate;
	private EditText etxtTime, etxtDescription;
	/**
	 * Spinner positions index this list directly, because the spinner's names are built from it in
	 * the same order.
	 */
	private ArrayList<PersonBean> responsiblePersons;
	private Spinner spnPeople;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_time_entry);
		mContext = this;
		TAG = "NEW_TIME_ENTRY";

		findViews();

		action = getIntent().getIntExtra(EXTRA_TIME_ENTRY_ACTION, ACTION_NEW_TIME_ENTRY);
		type = getIntent().getIntExtra(EXTRA_TIME_ENTRY_TYPE, TIME_ENTRY_TYPE_PROJECT);

		// When the Constant field needed for this action and type is null, the activity closes
		// without filling any views.
		if (shouldProceed()) {
			setHeader(this, R.string.heading_time_entry, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_time_entry) + " > " + (action == ACTION_NEW_TIME_ENTRY ? "New" : "Edit"));
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			// Setting adapter of responsible person spinner.
			responsiblePersons = Constant.database.getPeople(Constant.currentProject.getProjectId());
			// i counts the names written so far; currentUserPosition stays 0 when the current user
			// is not in the list, so the first person is selected.
			int i = 0, currentUserPosition = 0;
			String[] personNames = new String[responsiblePersons.size()];

			for (PersonBean personBean : responsiblePersons) {
				personNames[i++] = personBean.getName();
				// i has already been incremented, so i - 1 is the zero-based index; for example, a
				// match on the third person gives i = 3 and position 2.
				if (Constant.user.getAuthorId().equalsIgnoreCase(personBean.getAuthorId())) {
					// Getting position of current user to make it selected by default.
					currentUserPosition = i - 1;
				}
			}
			ArrayAdapter<String> responsiblePersonAdapter = new ArrayAdapter<String>(mContext, R.layout.raw_spinner,
					R.id.txtSpinnerItem, personNames);
			spnPeople.setAdapter(responsiblePersonAdapter);
			spnPeople.setSelection(currentUserPosition);

			if (action == ACTION_EDIT_TIME_ENTRY) {
				((Button) findViewById(R.id.btnAddToLog)).setText(getString(R.string.btn_update));
				if (type == TIME_ENTRY_TYPE_TODO_ITEM) {
					// Looks the to-do item up by the entry's id; if the database returns null, the
					// title and divider are hidden, as for project entries.
					TodoItemBean bean = Constant.database.getSingleTodoItem(Constant.currentTimeEntry.getTodoItemId());
					if (bean != null) {
						txtTodoItemTitle.setText(bean.getContent());
						findViewById(R.id.line).setVisibility(View.VISIBLE);
					} else {
						txtTodoItemTitle.setVisibility(View.GONE);
						findViewById(R.id.line).setVisibility(View.GONE);
					}
				} else {
					txtTodoItemTitle.setVisibility(View.GONE);
					findViewById(R.id.line).setVisibility(View.GONE);
				}
				// The stored date is in "yyyy-MM-dd" and is converted to the display format that
				// strDate must always hold.
				strDate = DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy",
						Constant.currentTimeEntry.getDate());

				txtDate.setText(strDate);

				// personPosition is incremented before the compare, so personPosition - 1 is the
				// match's index; if no person matches, the current user's position from above is
				// kept.
				int personPosition = 0;
				for (PersonBean personBean : responsiblePersons) {
					personPosition++;
					if (Constant.currentTimeEntry.getPersonId().equalsIgnoreCase(personBean.getAuthorId())) {
						currentUserPosition = personPosition - 1;
						break;
					}
				}
				spnPeople.setSelection(currentUserPosition);
				etxtDescription.setText(Constant.currentTimeEntry.getDescription());
				etxtTime.setText(Constant.currentTimeEntry.getHours());
			} else {
				// For new entries the to-do title and divider are shown only for the to-do type,
				// with the title read from Constant.currentTodoItem.
				txtTodoItemTitle.setVisibility(View.VISIBLE);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
				if (type == TIME_ENTRY_TYPE_TODO_ITEM) {
					txtTodoItemTitle.setText(Constant.currentTodoItem.getContent());
					findViewById(R.id.line).setVisibility(View.VISIBLE);
				} else {
					txtTodoItemTitle.setVisibility(View.GONE);
					findViewById(R.id.line).setVisibility(View.GONE);
				}
				// A new entry starts on today's date.
				strDate = DateUtils.formatDate("EEE, dd MMM yyyy", new Date());

				txtDate.setText(strDate);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate check each time the activity returns to the foreground, closing it
		// if the needed Constant field is now null.
		if (!shouldProceed()) {
			finish();
		}
	}

	@Override
	public void findViews() {
		txtTodoItemTitle = (TextView) findViewById(R.id.txtTodoItemTitle);
		txtDate = (TextView) findViewById(R.id.txtDate);
		etxtTime = (EditText) findViewById(R.id.etxtTime);
		etxtDescription = (EditText) findViewById(R.id.etxtDescription);
		spnPeople = (Spinner) findViewById(R.id.spnPeople);
	}

	/**
	 * Only the hours field is required; an empty one gets an error and focus, while the
	 * description may be left blank.
	 */
	private boolean validate() {
		boolean valid = true;

		if (TextUtils.isEmpty(etxtTime.getText())) {
			etxtTime.setError(getString(R.string.etxt_error_time));
			etxtTime.requestFocus();
			valid = false;
		}
		return valid;
	}

	private String generateTimeEntryXml() {
		// Relies on responsiblePersons and the spinner sharing the same order.
		String responsiblePersonId = responsiblePersons.get(spnPeople.getSelectedItemPosition()).getAuthorId();

		XmlBuilder postBuilder = XmlBuilder.newRoot("time-entry");
		postBuilder.addTag("person-id", responsiblePersonId);
		// Converts the display date in strDate to the "dd-MM-yyyy" form written in the XML.
		postBuilder.addTag("date",
				DateUtils.convertDateToFormat("EEE, dd MMM yyyy", "dd-MM-yyyy", strDate));
		postBuilder.addTag("hours", etxtTime.getText().toString());
		postBuilder.addTag("description", etxtDescription.getText().toString());
		// The to-do item id is written only when editing a to-do entry; a new to-do entry is
		// identified instead by the id passed to the task in btnAddToLogClick.
		if (action == ACTION_EDIT_TIME_ENTRY && type == TIME_ENTRY_TYPE_TODO_ITEM) {
			postBuilder.addTag("todo-item-id", Constant.currentTimeEntry.getTodoItemId());
		}
		return postBuilder.buildXml();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Calendar set to the currently selected date.
		Calendar cal = Calendar.getInstance();
		// Parses strDate so that the picker opens on the currently chosen date.
		cal.setTime(DateUtils.parseDate("EEE, dd MMM yyyy", strDate));

		switch (id) {
			case DATE_DIALOG:
				// create a new Date Picker Dialog using the constructor allowing
				// to set the default year, month and date to be selected
				dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

					// called when the user sets a date.
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

						// Date's constructor counts years from 1900, so 1900 is subtracted from
						// the picker's full year; months are zero-based in both, so the month
						// passes unchanged.
						Date date = new Date(selectedYear - 1900, selectedMonth, selectedDay);
						strDate = DateUtils.formatDate("EEE, dd MMM yyyy", date);
						txtDate.setText(strDate);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dialog.setTitle(R.string.txt_date);

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * showDialog calls onCreateDialog only the first time for a given id and reuses that dialog
	 * afterwards, so its starting date is taken from strDate at the first show.
	 */
	public void imgCalendarClick(View v) {
		showDialog(DATE_DIALOG);
	}

	/**
	 * Callback listener for posting and updating a time entry.
	 */
	private TimeEntryTask.TimeEntryCallback callback = new TimeEntryTask.TimeEntryCallback() {

		@Override
		public void onTimeEntryFound(TimeEntryBean timeEntry) {
		}

		@Override
		public void onError(Errors error) {
			// On failure the error is shown and the form stays open, so the user can retry.
			Util.showError(mContext, error);
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onTimeEntryPosted(TimeEntryBean timeEntry) {
			// Both the post and the update paths close with RESULT_OK, which TimeEntryActivity
			// uses to reload its list and show a success message.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onTimeEntryDeleted() {
		}

		@Override
		public void onTimeEntryUpdated(TimeEntryBean timeEntry) {
			setResult(RESULT_OK);
			finish();
		}
	};

	public void btnAddToLogClick(View v) {
		if (validate()) {
			String timeEntryXml = generateTimeEntryXml();
			if (action == ACTION_NEW_TIME_ENTRY) {

				// Posting a new time entry
				String id;
				TimeEntryTask postTimeEntryTask = new TimeEntryTask(mContext, getString(R.string.lt_time_entry),
						getString(R.string.lm_create_time_enrty), callback, TimeEntryTask.TimeEntryAction.POST_TIME_ENTRY);

				// The id passed to the task is the to-do item id for to-do entries and the project
				// id otherwise.
				if (type == TIME_ENTRY_TYPE_TODO_ITEM) {
					id = Constant.currentTodoItem.getTodoItemId();
				} else {
					id = Constant.currentProject.getProjectId();
				}
				if (type == TIME_ENTRY_TYPE_PROJECT) {
					postTimeEntryTask.setTimeEntryType(TimeEntryTask.TimeEntryType.TYPE_PROJECT);
				} else {
					postTimeEntryTask.setTimeEntryType(TimeEntryTask.TimeEntryType.TYPE_TODO_ITEM);
				}
				postTimeEntryTask.execute(company, username, password, id, timeEntryXml);
			} else {

				// Editing existing time entry
				TimeEntryTask editTimeEntryTask = new TimeEntryTask(mContext, getString(R.string.lt_time_entry),
						getString(R.string.lm_update_time_entry), callback, TimeEntryTask.TimeEntryAction.EDIT_TIME_ENTRY);

				if (type == TIME_ENTRY_TYPE_PROJECT) {
					editTimeEntryTask.setTimeEntryType(TimeEntryTask.TimeEntryType.TYPE_PROJECT);
				} else {
					editTimeEntryTask.setTimeEntryType(TimeEntryTask.TimeEntryType.TYPE_TODO_ITEM);
				}
				// Edits are sent with the entry's own id rather than a project or to-do id.
				editTimeEntryTask.execute(company, username, password, Constant.currentTimeEntry.getTimeEntryId(), timeEntryXml);
			}
		}
	}

	/**
	 * Closes without calling setResult, so the caller receives the default cancelled result and
	 * does not reload.
	 */
	public void btnCancelClick(View v) {
		finish();
	}

	/**
	 * A new entry needs Constant.currentTodoItem or Constant.currentProject, depending on its
	 * type; an edit needs Constant.currentTimeEntry; any other action value passes.
	 */
	private boolean shouldProceed() {
		boolean proceed = true;

		if (action == ACTION_NEW_TIME_ENTRY) {
			if (type == TIME_ENTRY_TYPE_TODO_ITEM && Constant.currentTodoItem == null) {
				proceed = false;
			} else if (type == TIME_ENTRY_TYPE_PROJECT && Constant.currentProject == null) {
				proceed = false;
			}
		} else if (action == ACTION_EDIT_TIME_ENTRY) {
			if (Constant.currentTimeEntry == null) {
				proceed = false;
			}
		}
		return proceed;
	}
}
