package com.mellerel.Digicamp.todo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;

/**
 * This activity is to add and edit todo-item.
 *
 */
public class NewTodoItemActivity extends BaseActivity
{

	/**
	 * {@link #EXTRA_TODO_ITEM_ACTION} to intent. It specifies the action for the
	 * newly launched activity.
	 */
	public static final String EXTRA_TODO_ITEM_ACTION = "EXTRA_TODO_ITEM_ACTION";

	/**
	 * {@link NewTodoItemActivity#EXTRA_TODO_ITEM_ACTION} with this value to the intent.
	 * Open {@link NewTodoItemActivity} to create a todo-item
	 */
	public static final int ACTION_NEW_TODO_ITEM = 10;

	/**
	 * {@link NewTodoItemActivity#EXTRA_TODO_ITEM_ACTION} with this value to the intent.
	 * Open {@link NewTodoItemActivity} to edit a todo-item
	 */
	public static final int ACTION_EDIT_TODO_ITEM = 11;

	/**
	 * ACTION_NEW_TODO_ITEM or ACTION_EDIT_TODO_ITEM from the intent; it defaults to new when no
	 * extra is present.
	 */
	private int action;

	private EditText etxtDescription;
	private Spinner spnResponsible;
	private CheckBox chkNotify;

	/**
	 * People of the current project; a spinner position p of 2 or more maps to
	 * responsiblePersons.get(p - 2). It stays null until onCreate loads it, which the selection
	 * listener checks for.
	 */
	private ArrayList<PersonBean> responsiblePersons;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_todo_item);

		findViews();

		mContext = this;
		TAG = "NEW_TODO_ITEM_ACTIVITY";

		if(null != Constant.currentTodo)
		{
			action = this.getIntent().getIntExtra(EXTRA_TODO_ITEM_ACTION, ACTION_NEW_TODO_ITEM);

			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			setHeader(this, R.string.heading_todo_item, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName()
					+ " > " + getString(R.string.heading_todo) + " > Items"
					+ (action == ACTION_NEW_TODO_ITEM ? " > New" : " > Edit"));

			setInfoVisible(true);

			responsiblePersons = Constant.database.getPeople(Constant.currentProject.getProjectId());

			// Two extra slots, for the prompt and "Anyone"; with four people the array holds six
			// labels.
			String responsiblePersonData[] = new String[responsiblePersons.size() + 2];

			int pos = 0;
			responsiblePersonData[pos++] = getString(R.string.spn_select_responsible);
			responsiblePersonData[pos++] = "Anyone";

			for(PersonBean bean : responsiblePersons)
			{
				responsiblePersonData[pos++] = bean.getName();
			}

			ArrayAdapter<String> responsiblePersonAdapter = new ArrayAdapter<String>(mContext,
					R.layout.raw_spinner, R.id.txtSpinnerItem, responsiblePersonData);

			spnResponsible.setAdapter(responsiblePersonAdapter);

			if(action == ACTION_EDIT_TODO_ITEM)
			{
				// The stored item content is treated as HTML and shown as styled text.
				etxtDescription.setText(Html.fromHtml(Constant.currentTodoItem.getContent()));

				Button btnAddItem = (Button)findViewById(R.id.btnAddItem);
				btnAddItem.setText(getString(R.string.btn_update));

				// Stays 0, the prompt, when no person is the responsible party, so validate will ask
				// for a choice before saving.
				int personSelectIndex = 0;
				for(int index = 0; index < responsiblePersons.size(); index++)
				{
					// A match at list index 1 selects spinner position 3.
					if(responsiblePersons.get(index).getAuthorId().equalsIgnoreCase(Constant.currentTodoItem.getResponsiblePartyId()))
					{
						personSelectIndex = index + 2;
						break;
					}
				}

				spnResponsible.setSelection(personSelectIndex);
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

		if(null == Constant.currentTodo)
		{
			finish();
		}
	}

	@Override
	public void findViews()
	{
		etxtDescription = (EditText)findViewById(R.id.etxtDescription);
		spnResponsible = (Spinner)findViewById(R.id.spnResponsible);
		chkNotify = (CheckBox)findViewById(R.id.chkNotify);

		// Shows the notify checkbox only when a named person other than the signed-in user
		// (Constant.user) is chosen. The prompt, "Anyone" and the user themself all hide it.
		spnResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// the first two entries are the prompt and "Anyone"
				if(null != responsiblePersons && position >= 2)
				{
					PersonBean person = responsiblePersons.get(position - 2);
					// Compares author ids exactly with equals, whereas the preselection in
					// onCreate ignores case.
					if(!person.getAuthorId().equals(Constant.user.getAuthorId()))
					{
						chkNotify.setVisibility(View.VISIBLE);
					}
					else
					{
						chkNotify.setVisibility(View.GONE);
					}
				}
				else
				{
					chkNotify.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	/**
	 * The description must be non-empty, and then the spinner must be moved off the prompt; only
	 * the first failure is reported. An empty description gets a field error, while a missing
	 * choice gets an alert box. "Anyone" at position 1 passes.
	 */
	private boolean validate()
	{
		boolean isValid = true;

		if(TextUtils.isEmpty(etxtDescription.getText()))
		{
			etxtDescription.setError(getString(R.string.etxt_error_todo_description));
			etxtDescription.requestFocus();
			isValid = false;
		}
		else if(spnResponsible.getSelectedItemPosition() == 0)
		{
			Util.alertbox(mContext, null, getString(R.string.no_resposible_selected));
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Only update, post and error do anything; the other callbacks are no-ops.
	 */
	private TodoItemTask.TodoItemCallback callback = new TodoItemTask.TodoItemCallback()
	{

		@Override
		public void onTodoItemUpdated(TodoItemBean updatedBean)
		{
			// Replaces the shared current item with the updated bean returned by the task, so the
			// calling screen sees the new values.
			Constant.currentTodoItem = updatedBean;

			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onTodoItemPosted(TodoItemBean todoItem)
		{
			Constant.newlyPostedTodoItem = todoItem;

			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onTodoItemFound(TodoItemBean todoItem)
		{

		}

		@Override
		public void onTodoItemDeleted()
		{

		}

		@Override
		public void onError(Errors error)
		{
			// After an error the activity stays open, so the user can retry.
			Util.showError(mContext, error);
		}

		@Override
		public void onCompleted()
		{

		}

		@Override
		public void markedComplete()
		{

		}

		@Override
		public void markedUncomplete()
		{

		}
	};

	private String generateTodoItemXml()
	{
		String responsiblePersonId = null;

		if(spnResponsible.getSelectedItemPosition() > 1)
		{
			responsiblePersonId = responsiblePersons.get(spnResponsible.getSelectedItemPosition() - 2).getAuthorId();
		}

		String desc = etxtDescription.getText().toString().trim();

		XmlBuilder postBuilder = XmlBuilder.newRoot("todo-item");
		postBuilder.addTag("content", desc);
		if(null != responsiblePersonId)
		{
			postBuilder.addTag("responsible-party", responsiblePersonId);
		}

		// notify is "true" only when the box is both visible and checked, so a tick left over from
		// an earlier selection is ignored once the box is hidden.
		postBuilder.addTag("notify", (chkNotify.getVisibility() == View.VISIBLE && chkNotify.isChecked()) ? "true" : "false");

		return postBuilder.buildXml();
	}

	public void btnAddItemClick(View v)
	{
		if(validate())
		{
			String todoXml = generateTodoItemXml();

			if(action == ACTION_NEW_TODO_ITEM)
			{
				TodoItemTask createTodoItemTask = new TodoItemTask(mContext,
						getString(R.string.lt_todo_item),
						getString(R.string.lm_create_todo_item),
						callback,
						TodoItemTask.TodoItemAction.POST_TODO_ITEM);

				createTodoItemTask.execute(company, username, password,
						Constant.currentTodo.getTodoId(),
						todoXml);
			}
			else if(action == ACTION_EDIT_TODO_ITEM)
			{
				TodoItemTask editTodoItemTask = new TodoItemTask(mContext,
						getString(R.string.lt_todo_item),
						getString(R.string.lm_edit_todo_item),
						callback,
						TodoItemTask.TodoItemAction.EDIT_TODO_ITEM);

				editTodoItemTask.execute(company, username, password,
						Constant.currentTodoItem.getTodoItemId(),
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
