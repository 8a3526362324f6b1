/*
 * Lets the user compose a new message for the current project or edit the current one, then sends
 * it as XML through a MessageTask. onCreate reads the action extra, loads the project's people and
 * categories from Constant.database, fills the category spinner behind a prompt entry, and in edit
 * mode fills the fields from Constant.currentMessage. A multi-choice dialog records which people
 * to notify, one flag per person. The post button validates the form, builds the XML from the
 * fields and those flags, and the callback leaves the result in Constant and finishes with
 * RESULT_OK.
 */
package com.mellerel.Digicamp.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;

public class NewMessageActivity extends BaseActivity {
	/**
	 * Values for EXTRA_MESSAGE_ACTION; if the extra is absent onCreate falls back to
	 * ACTION_NEW_MESSAGE.
	 */
	public static final int ACTION_NEW_MESSAGE = 10, ACTION_EDIT_MESSAGE = 11;
	public static final String EXTRA_MESSAGE_ACTION = "EXTRA_MESSAGE_ACTION";
	
	private static final int DIALOG_SUBSCRIPTION = 1;
	private EditText etxtTitle, etxtBody;
	private Spinner spnCategory;
	private CheckBox chkPrivate;
	
	private int action;
	/**
	 * Parallel to people: entry i says whether people.get(i) is notified; filled with false in
	 * onCreate, flipped by the subscription dialog and read by index in generateMessageXml.
	 */
	private ArrayList<Boolean> subscriptionIndexes;
	private ArrayList<PersonBean> people;
	private ArrayList<CategoryBean> categories;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message);
		findViews();
		
		mContext = this;
		TAG = "NEW_MESSAGE_ACTIVITY";
		
		// Without a current project there is nothing to load, so the screen closes at once;
		// onResume repeats the same check.
		if (Constant.currentProject == null) {
			finish();
		} else {
			action = getIntent().getIntExtra(EXTRA_MESSAGE_ACTION, ACTION_NEW_MESSAGE);
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			
			setHeader(this, R.string.heading_message, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + getString(R.string.heading_message) + (action == ACTION_NEW_MESSAGE ? " > Compose" : " > Edit"));
			setInfoVisible(true);
			
			people = Constant.database.getPeople(Constant.currentProject.getProjectId());
			categories = Constant.database.getCategories(Constant.currentProject.getProjectId());
			
			// One slot more than there are categories because position 0 holds the prompt, e.g. 3
			// categories give 4 entries and spinner position 2 is categories index 1.
			String[] categoryData = new String[categories.size() + 1];
			int count = 0;
			categoryData[count++] = getString(R.string.spn_select_category);
			
			for (CategoryBean category : categories) {
				categoryData[count++] = category.getCategory();
			}
			
			// Everyone starts unchecked, so nobody is notified unless picked in the dialog.
			subscriptionIndexes = new ArrayList<Boolean>();
			for (int index = 0; index < people.size(); index++) {
				subscriptionIndexes.add(false);
			}
			
			ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(mContext, R.layout.raw_spinner, R.id.txtSpinnerItem, categoryData);
			spnCategory.setAdapter(categoryAdapter);
			
			if (action == ACTION_EDIT_MESSAGE) {
				etxtTitle.setText(Constant.currentMessage.getTitle());
				etxtBody.setText(Html.fromHtml(Constant.currentMessage.getDisplayBody()));
				chkPrivate.setChecked(Constant.currentMessage.isPrivate());
				
				((Button) findViewById(R.id.btnPost)).setText(getString(R.string.btn_update));
				
				int categorySelectIndex;
				// Case-insensitive search by category id; with no match the loop ends at
				// categories.size() and the spinner stays on the prompt.
				for (categorySelectIndex = 0; categorySelectIndex < categories.size(); categorySelectIndex++) {
					if (categories.get(categorySelectIndex).getCategoryId().equalsIgnoreCase(Constant.currentMessage.getCategoryId())) {
						break;
					}
				}
				
				// Spinner position 0 is the "select category" prompt
				if (categorySelectIndex < categories.size()) {
					spnCategory.setSelection(categorySelectIndex + 1);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Constant.currentProject == null) {
			finish();
		}
	}
	
	@Override
	public void findViews() {
		etxtTitle = (EditText) findViewById(R.id.etxtTitle);
		etxtBody = (EditText) findViewById(R.id.etxtBody);
		spnCategory = (Spinner) findViewById(R.id.spnCategory);
		chkPrivate = (CheckBox) findViewById(R.id.chkPrivate);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_SUBSCRIPTION:
			// The checked array starts all false, and the click listener copies each change into
			// subscriptionIndexes at the same index.
			String[] subscription = new String[people.size()];
			boolean[] selected = new boolean[people.size()];
			
			int index = 0;
			for (PersonBean person : people) {
				subscription[index++] = person.getName();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMultiChoiceItems(subscription, selected, new DialogInterface.OnMultiChoiceClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// which is the position in the dialog list, built in people order, so it is
					// also the index of that person.
					subscriptionIndexes.set(which, isChecked);
				}
			});
			builder.setTitle(getString(R.string.btn_subscription));
			// The listener is empty: OK only closes the dialog, since each choice was already
			// stored as it was clicked.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Receives MessageTask results; only posted, updated and error act, leaving the message in
	 * Constant for the calling screen and returning RESULT_OK.
	 */
	private MessageTask.MessageCallback callback = new MessageTask.MessageCallback() {
		@Override
		public void onMessageFound(MessageBean message) {
		
		}
		
		@Override
		public void onMessagePosted(MessageBean message) {
			Constant.newlyPostedMessage = message;
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onMessageUpdated(MessageBean message) {
			Constant.updatedMessage = message;
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onMessageDeleted() {
		
		}
		
		@Override
		public void onCompleted() {
		
		}
		
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
	};

	/* Views Click Event */
	public void btnSubscriptionClick(View v) {
		showDialog(DIALOG_SUBSCRIPTION);
	}
	
	public void btnPostClick(View v) {
		// Nothing is sent unless validate passes, which also ensures a real category is selected
		// before generateMessageXml subtracts one from the spinner position.
		if (validate()) {
			String messageXml = generateMessageXml();

			// A new post is sent with the project id; any other action edits and is sent with the
			// current message id.
			if (action == ACTION_NEW_MESSAGE) {
				MessageTask postMessageTask = new MessageTask(mContext, getString(R.string.lt_message), getString(R.string.lm_post_message), callback, MessageTask.MessageAction.POST_MESSAGE);
				postMessageTask.execute(company, username, password, Constant.currentProject.getProjectId(), messageXml);
			} else {
				MessageTask editMessageTask = new MessageTask(mContext, getString(R.string.lt_message), getString(R.string.lm_edit_message), callback, MessageTask.MessageAction.EDIT_MESSAGE);
				editMessageTask.execute(company, username, password, Constant.currentMessage.getMessageId(), messageXml);
			}
		}
	}
		
	public void btnCancelClick(View v) {
		finish();
	}
	
	/**
	 * Checks title, then category, then body, and stops at the first failure, so only one error is
	 * shown at a time.
	 */
	private boolean validate() {
		boolean valid = true;
		
		if (TextUtils.isEmpty(etxtTitle.getText())) {
			etxtTitle.setError(getString(R.string.etxt_error_message_title));
			etxtTitle.requestFocus();
			valid = false;
		} else if (spnCategory.getSelectedItemPosition() == 0) {
			Util.alertbox(mContext, null, getString(R.string.no_category_selected));
			valid = false;
		} else if (TextUtils.isEmpty(etxtBody.getText())) {
			etxtBody.setError(getString(R.string.etxt_error_message_body));
			etxtBody.requestFocus();
			valid = false;
		}
		
		return valid;
	}
	
	private String generateMessageXml() {
		// Subtracting one undoes the prompt offset: spinner position 1 gives categories.get(0).
		String categoryId = categories.get(spnCategory.getSelectedItemPosition() - 1).getCategoryId();
		String title = etxtTitle.getText().toString().trim();
		String body = etxtBody.getText().toString().trim();
		String isPrivate = (chkPrivate.isChecked() ? "1" : "0");
		
		XmlBuilder rootBuilder = XmlBuilder.newRoot("request");
		XmlBuilder postBuilder = XmlBuilder.newRoot("post");
		postBuilder.addTag("category-id", categoryId);
		postBuilder.addTag("title", title);
		postBuilder.addTag("body", body);
		postBuilder.addTag("private", isPrivate);
		
		// Only edits ask for notification about changes.
		if (action == ACTION_EDIT_MESSAGE) {
			postBuilder.addTag("notify-about-changes", "1");
		}
		
		String post = postBuilder.buildXml();
		// The post element goes inside request, followed by one notify tag holding the author id
		// of each checked person.
		rootBuilder.addSubXml(post);
		
		for (int i = 0; i < people.size(); i++) {
			if (subscriptionIndexes.get(i)) {
				rootBuilder.addTag("notify", people.get(i).getAuthorId());
			}
		}
		
		return rootBuilder.buildXml();
	}
}
