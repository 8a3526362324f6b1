package com.mellerel.Digicamp.todo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.milestone.MilestoneBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;

/**
 * This Activity is to add and edit todo or todo-list
 *
 */
public class NewTodoActivity extends BaseActivity
{

	/**
	 * {@link #EXTRA_TODO_ACTION} to intent. It specifies the action for the
	 * newly launched activity.
	 */
	public static final String EXTRA_TODO_ACTION = "EXTRA_TODO_ACTION";

	/**
	 * {@link NewTodoActivity#EXTRA_TODO_ACTION} with this value to the intent.
	 * Open {@link NewTodoActivity} to create a todo
	 */
	public static final int ACTION_NEW_TODO = 10;

	/**
	 * {@link NewTodoActivity#EXTRA_TODO_ACTION} with this value to the intent.
	 * Open {@link NewTodoActivity} to edit a todo
	 */
	public static final int ACTION_EDIT_TODO = 11;

	/**
	 * Either ACTION_NEW_TODO or ACTION_EDIT_TODO, read once in onCreate; it defaults to new when
	 * the intent carries no extra.
	 */
	private int action;

	private EditText etxtTitle;
	private EditText etxtDescription;
	private Spinner spnMilestone;
	private CheckBox chkPrivate;
	private CheckBox chkTrack;

	/**
	 * Milestones of the current project in spinner order; a spinner position p greater than 0 maps
	 * to milestones.get(p - 1).
	 */
	private ArrayList<MilestoneBean> milestones;
	/**
	 * Filled just before an edit task runs, so that onTodoUpdated can publish it through
	 * Constant.updatedTodo.
	 */
	private TodoBean updatedBean;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_todo);
		// findViews must run before any view field is used below.
		findViews();

		mContext = this;
		TAG = "NEW_TODO_ACTIVITY";

		if(null != Constant.currentProject)
		{
			action = this.getIntent().getIntExtra(EXTRA_TODO_ACTION, ACTION_NEW_TODO);

			// Credentials are kept on the base class and passed as the first three arguments of
			// each task's execute call.
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			setHeader(this, R.string.heading_todo, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName()
					+ " > " + getString(R.string.heading_todo) + (action == ACTION_NEW_TODO ? " > New" : " > Edit"));

			setInfoVisible(true);

			milestones = Constant.database.getMilestones(Constant.currentProject.getProjectId());

			// One slot more than the milestone count, for the leading "None" entry; with three
			// milestones the array holds four labels.
			String milestoneData[] = new String[milestones.size() + 1];

			int pos = 0;
			milestoneData[pos++] = "None";

			for(MilestoneBean bean : milestones)
			{
				// The prefix shows completion state; a completed milestone titled "Beta" appears
				// as "COMPLETED - Beta".
				milestoneData[pos++] = (bean.isCompleted() ? "COMPLETED - " : "NOT COMPLETED - ")
										+ bean.getTitle();
			}

			ArrayAdapter<String> milestoneAdapter = new ArrayAdapter<String>(mContext,
					R.layout.raw_spinner, R.id.txtSpinnerItem, milestoneData);

			spnMilestone.setAdapter(milestoneAdapter);

			if(action == ACTION_EDIT_TODO)
			{
				etxtTitle.setText(Constant.currentTodo.getName());

				// The stored description is treated as HTML and shown as styled text.
				etxtDescription.setText(Html.fromHtml(Constant.currentTodo.getDescription()));

				chkPrivate.setChecked(Constant.currentTodo.isPrivate());

				Button btnCreate = (Button)findViewById(R.id.btnCreate);
				btnCreate.setText(getString(R.string.btn_update));

				int milestoneSelectIndex = 0;
				for(int index = 0; index < milestones.size(); index++)
				{
					if(milestones.get(index).getMilestoneId().equalsIgnoreCase(Constant.currentTodo.getMilestoneId()))
					{
						milestoneSelectIndex = index + 1;
						break;
					}
				}

				spnMilestone.setSelection(milestoneSelectIndex);
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// If the shared current project became null while the screen was in the background, it
		// closes on return.
		if(null == Constant.currentProject)
		{
			finish();
		}
	}

	@Override
	public void findViews()
	{
		etxtTitle = (EditText)findViewById(R.id.etxtTitle);
		etxtDescription = (EditText)findViewById(R.id.etxtDescription);
		spnMilestone = (Spinner)findViewById(R.id.spnMilestone);
		chkPrivate = (CheckBox)findViewById(R.id.chkPrivate);
		chkTrack = (CheckBox)findViewById(R.id.chkTrack);
	}

	/**
	 * Checks the title, then the description, and stops at the first empty one, setting an error
	 * message and focus on it. Returns false if either field is empty.
	 */
	private boolean validate()
	{
		boolean isValid = true;

		if(TextUtils.isEmpty(etxtTitle.getText()))
		{
			etxtTitle.setError(getString(R.string.etxt_error_todo_title));
			etxtTitle.requestFocus();
			isValid = false;
		}
		else if(TextUtils.isEmpty(etxtDescription.getText()))
		{
			etxtDescription.setError(getString(R.string.etxt_error_todo_description));
			etxtDescription.requestFocus();
			isValid = false;
		}

		return isValid;
	}

	private TodoTask.TodoCallback callback = new TodoTask.TodoCallback()
	{
		@Override
		public void onTodoUpdated()
		{
			// Exposes the edited values to whichever screen reads Constant.updatedTodo after
			// receiving RESULT_OK.
			Constant.updatedTodo = updatedBean;

			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onTodoPosted(TodoBean todo)
		{
			Constant.newlyPostedTodo = todo;

			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onTodoFound(TodoBean todo)
		{

		}

		@Override
		public void onTodoDeleted()
		{

		}

		@Override
		public void onError(Errors error)
		{
			// After an error the activity stays open, so the user can change the form and try
			// again.
			Util.showError(mContext, error);
		}

		@Override
		public void onCompleted()
		{

		}
	};

	private String generateTodoXml()
	{
		String milestoneId = null;

		if(spnMilestone.getSelectedItemPosition() != 0)
		{
			milestoneId = milestones.get(spnMilestone.getSelectedItemPosition() - 1).getMilestoneId();
		}

		String title = etxtTitle.getText().toString().trim();
		String desc = etxtDescription.getText().toString().trim();
		String isPrivate = chkPrivate.isChecked() ? "true" : "false";
		String tracked = chkTrack.isChecked() ? "true" : "false";

		XmlBuilder postBuilder = XmlBuilder.newRoot("todo-list");
		postBuilder.addTag("name", title);
		postBuilder.addTag("description", desc);
		if(null != milestoneId)
		{
			postBuilder.addTag("milestone-id", milestoneId);
		}
		postBuilder.addTag("private", isPrivate);
		postBuilder.addTag("tracked", tracked);

		return postBuilder.buildXml();
	}

	public void btnCreateClick(View v)
	{
		if(validate())
		{
			String todoXml  = generateTodoXml();

			if(action == ACTION_NEW_TODO)
			{
				TodoTask createTodoTask = new TodoTask(mContext,
										getString(R.string.lt_todo),
										getString(R.string.lm_create_todo),
										callback,
										TodoTask.TodoAction.POST_TODO);

				createTodoTask.execute(company, username, password,
										Constant.currentProject.getProjectId(),
										todoXml);
			}
			else if(action == ACTION_EDIT_TODO)
			{
				updatedBean = new TodoBean();
				updatedBean.setCompleteCount(Constant.currentTodo.getCompleteCount());
				updatedBean.setCompleted(Constant.currentTodo.isCompleted());
				updatedBean.setDescription(etxtDescription.getText().toString());
				// spinner position 0 is "None", so milestones are shifted by one
				if(spnMilestone.getSelectedItemPosition() != 0)
					updatedBean.setMilestoneId(milestones.get(spnMilestone.getSelectedItemPosition() - 1).getMilestoneId());
				updatedBean.setName(etxtTitle.getText().toString());
				updatedBean.setPrivate(chkPrivate.isChecked());
				updatedBean.setProjectId(Constant.currentTodo.getProjectId());
				updatedBean.setTodoId(Constant.currentTodo.getTodoId());
				updatedBean.setUncompleteCount(Constant.currentTodo.getUncompleteCount());

				TodoTask editTodoTask = new TodoTask(mContext,
										getString(R.string.lt_todo),
										getString(R.string.lm_edit_todo),
										callback,
										TodoTask.TodoAction.EDIT_TODO);

				editTodoTask.execute(company, username, password,
										updatedBean.getTodoId(),
										todoXml);
			}
		}
	}

	/**
	 * Closes without setting a result.
	 */
	public void btnCancelClick(View v)
	{
		finish();
	}

}
