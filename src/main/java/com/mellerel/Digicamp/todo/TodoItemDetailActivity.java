package com.mellerel.Digicamp.todo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.comments.CommentBean;
import com.mellerel.Digicamp.comments.CommentTask;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;

/**
 * 
 * Activity class that shows detail of a particular todo item.
 * 
 * 
 */
public class TodoItemDetailActivity extends BaseActivity {

	/**
	 * Object reference for the text view with ID 'txtTodoItemCreatedDate'.
	 */
	private TextView txtTodoItemCreatedDate;

	/**
	 * Object reference for the text view with ID 'txtTodoItemTitle'.
	 */
	private TextView txtTodoItemTitle;

	/**
	 * Object reference for the text view with ID 'txtResponsibleParty'.
	 */
	private TextView txtResponsibleParty;

	/**
	 * Object reference for the text view with ID 'txtTotalComments'.
	 */
	private TextView txtTotalComments;

	/**
	 * Object reference for the web view with ID 'webTodoComments'.
	 */
	private WebView webTodoItemComments;

	/**
	 * Reference to a string buffer that stores comments.
	 */
	private StringBuffer comments = new StringBuffer();

	/**
	 * Object reference for the view with ID 'panelComment'.
	 */
	private View panelComment;

	/**
	 * Object reference for the edit text with ID 'etxtComment'.
	 */
	private EditText etxtComment;

	/**
	 * Flag indicating whether a particular todo item has been updated.
	 */
	private boolean updated;

	/**
	 * Integer constant indicating the code for edit todo item.
	 */
	private static final int EDIT_TODO_ITEM_REQUEST_CODE = 4;

	/**
	 * Reference to a comment callback that handles callbacks of the type
	 * {@link CommentTask.CommentCallback}.
	 */
	private CommentTask.CommentCallback commentCallback = new CommentTask.CommentCallback() {
		
		/*
		 * (non-Javadoc)
		 * @see com.mellerel.Digicamp.comments.CommentTask.CommentCallback#onCommentPosted(com.mellerel.Digicamp.comments.CommentBean)
		 */
		@Override
		public void onCommentPosted(CommentBean comment) {
			// The count is raised before it is shown and stored, so the label and the database
			// both get the new value; a count of 3 becomes 4 and is saved as "4".
			Constant.currentTodoItem.setCommentCount(Constant.currentTodoItem
					.getCommentCount() + 1);
			// The posted comment gets the avatar stored locally for the signed-in user's author
			// id.
			comment.setAvatarUrl(Constant.database.getAvatarUrl(Constant.user
					.getAuthorId()));
			// The database takes the new count as a string, so it is converted with
			// String.valueOf.
			Constant.database.updateCommentCount(CommentBean.CommentType.TODO_ITEM,
					Constant.currentTodoItem.getTodoItemId(), String
							.valueOf(Constant.currentTodoItem.getCommentCount()));
			txtTotalComments.setText(getString(R.string.txt_total_comments,
					Constant.currentTodoItem.getCommentCount()));
			// The whole buffer is reloaded, not just the new comment, so the web view keeps
			// showing every earlier comment with the new one last.
			comments.append(CommentBean.toHtml(comment));
			// The fixed base URL is the base that the loaded HTML's relative references resolve
			// against.
			webTodoItemComments.loadDataWithBaseURL("http://asset1.37img.com", comments
					.toString(), "text/html", "utf-8", null);
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.mellerel.Digicamp.comments.CommentTask.CommentCallback#onCommentFound(com.mellerel.Digicamp.comments.CommentBean)
		 */
		@Override
		public void onCommentFound(CommentBean comment) {
			// Found comments are shown one at a time as they arrive rather than all at once at the
			// end, because onCompleted does nothing.
			comments.append(CommentBean.toHtml(comment));
			webTodoItemComments.loadDataWithBaseURL("http://asset1.37img.com", comments
					.toString(), "text/html", "utf-8", null);
		}
		/*
		 * (non-Javadoc)
		 * @see com.mellerel.Digicamp.comments.CommentTask.CommentCallback#onCompleted(java.util.ArrayList)
		 */
		@Override
		public void onCompleted(ArrayList<CommentBean> records) {
		}

		/*
		 * (non-Javadoc)
		 * @see com.mellerel.Digicamp.comments.CommentTask.CommentCallback#onError(com.mellerel.Digicamp.base.Errors)
		 */
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
	};

	/**
	 * Reference to a todo item callback that handles callbacks of the type
	 * {@link TodoItemTask.TodoItemCallback}.
	 */
	private TodoItemTask.TodoItemCallback callback = new TodoItemTask.TodoItemCallback() {
		@Override
		public void markedComplete() {
		}

		@Override
		public void markedUncomplete() {
		}

		@Override
		public void onTodoItemDeleted() {
			// This result code tells the calling screen that the item no longer exists, and the
			// activity closes right after.
			setResult(TodoItemActivity.RESULT_DELETED);
			finish();
		}

		@Override
		public void onTodoItemFound(TodoItemBean todoItem) {
		}

		@Override
		public void onTodoItemPosted(TodoItemBean todoItem) {
		}

		@Override
		public void onTodoItemUpdated(TodoItemBean todoItem) {
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
	};

	/*
	 * (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_item_detail);
		findViews();
		mContext = this;
		TAG = "TODO_ITEM_DETAIL_ACTIVITY";
		// Everything below reads the shared current item, so without one the activity closes
		// before touching any of its fields.
		if (Constant.currentTodoItem == null) {
			finish();
		} else {
			// These saved credentials are passed as the first three parameters to every task this
			// activity starts.
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			setHeader(this, R.string.heading_todo_item, true);
			setBreadCrumb(getString(R.string.heading_project) + " > "
					+ Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_todo) + " > Items > Detail");
			// Edit and delete appear only for the item's author, compared case-insensitively, and
			// only while the project is ACTIVE; other users never see them.
			if (Constant.currentTodoItem.getAuthorId().equalsIgnoreCase(
					Constant.user.getAuthorId())) {
				setEditVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
				setDeleteVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
			} else {
				setEditVisible(false);
				setDeleteVisible(false);
			}
			setInfoVisible(false);
			txtTodoItemTitle.setText(Constant.currentTodoItem.getContent());
			txtResponsibleParty.setText(Constant.currentTodoItem
					.getResponsiblePartyName());
			// The stored creation time is converted from the source pattern into a short display
			// pattern of weekday, day, month and time, in the form "<weekday>, <day> <month> at
			// <hh:mm>".
			txtTodoItemCreatedDate.setText(DateUtils.convertDateToFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM 'at' HH:mm", Constant.currentTodoItem
							.getCreatedDate()));
			txtTotalComments.setText(getString(R.string.txt_total_comments,
					Constant.currentTodoItem.getCommentCount()));
			// Comments are fetched only when the count is above zero, so an item with no comments
			// leaves the web view empty and makes no request.
			if (Constant.currentTodoItem.getCommentCount() > 0) {
				CommentTask getCommentTask = new CommentTask(mContext, getString(R.string.lt_comment),
						getString(R.string.lm_comment), commentCallback,
						CommentTask.CommentAction.GET_COMMENTS);
				// Parameter order is company, user, password, item type, then item id; the post
				// task adds the XML body as a sixth value.
				getCommentTask.execute(company, username, password, "todo_item", Constant.currentTodoItem.getTodoItemId());
			}
			// The comment entry panel is hidden for projects that are not ACTIVE, so comments
			// cannot be posted there.
			panelComment.setVisibility((Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) ? View.VISIBLE : View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The shared item may have been cleared while this screen was in the background, so it
		// closes instead of showing stale data.
		if (Constant.currentTodoItem == null) {
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#findViews()
	 */
	@Override
	public void findViews() {
		txtResponsibleParty = (TextView) findViewById(R.id.txtResponsibleParty);
		txtTodoItemCreatedDate = (TextView) findViewById(R.id.txtTodoItemCreatedDate);
		txtTodoItemTitle = (TextView) findViewById(R.id.txtTodoItemTitle);
		txtTotalComments = (TextView) findViewById(R.id.txtTotalComments);
		webTodoItemComments = (WebView) findViewById(R.id.webTodoComments);
		panelComment = findViewById(R.id.panelComment);
		etxtComment = (EditText) findViewById(R.id.etxtComment);
		// Pressing Done on the keyboard posts the comment the same way as the post button; other
		// editor actions are left to the default handling.
		etxtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnPostClick(v);
					handled = true;
				}
				return handled;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The inherited refresh menu entry is removed because this screen offers no refresh.
		menu.removeItem(R.id.menu_refresh);
		return true;
	}
	
	/**
	 * Posts the entered comment for the current todo item.
	 */
	public void btnPostClick(View v) {
		// The text is trimmed, so input made only of whitespace counts as empty and shows the
		// field error instead of posting.
		String comment = etxtComment.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			etxtComment.setError(getString(R.string.etxt_error_comment));
			etxtComment.requestFocus();
		} else {
			// The comment is sent as a comment root element holding a single body tag.
			XmlBuilder commentXml = XmlBuilder.newRoot("comment");
			commentXml.addTag("body", comment);
			String xml = commentXml.buildXml();
			CommentTask postCommentTask = new CommentTask(mContext,
					getString(R.string.lt_comment),
					getString(R.string.lm_post_comment), commentCallback,
					CommentTask.CommentAction.POST_COMMENT);
			postCommentTask.execute(company, username, password,
					"todo_item", Constant.currentTodoItem
							.getTodoItemId(), xml);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#btnEditClick(android.view.View)
	 */
	@Override
	public void btnEditClick(View v) {
		super.btnEditClick(v);
		Intent intent = new Intent(mContext, NewTodoItemActivity.class);
		// Only the edit action flag is passed; when this returns RESULT_OK, the changes are read
		// back from the shared current item.
		intent.putExtra(NewTodoItemActivity.EXTRA_TODO_ITEM_ACTION, NewTodoItemActivity.ACTION_EDIT_TODO_ITEM);
		startActivityForResult(intent, EDIT_TODO_ITEM_REQUEST_CODE);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#btnDeleteClick(android.view.View)
	 */
	@Override
	public void btnDeleteClick(View v) {
		super.btnDeleteClick(v);
		new AlertDialog.Builder(mContext).setTitle(R.string.lt_todo_item).setMessage(
				R.string.confirm_delete).setIcon(
				android.R.drawable.ic_dialog_alert).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TodoItemTask deleteTodoItemTask = new TodoItemTask(mContext,
								getString(R.string.lt_todo_item),
								getString(R.string.lm_delete_todo_item),
								callback, TodoItemTask.TodoItemAction.DELETE_TODO_ITEM);
						// When the delete succeeds, the callback's onTodoItemDeleted sets
						// RESULT_DELETED and finishes this screen.
						deleteTodoItemTask.execute(company, username, password,
								Constant.currentTodoItem.getTodoItemId());
					}
				}).setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_TODO_ITEM_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The title, responsible party and date are refreshed from the shared item, which
				// the edit screen left updated; the comment count is not refreshed here.
				txtTodoItemTitle.setText(Constant.currentTodoItem.getContent());
				txtResponsibleParty.setText(Constant.currentTodoItem
						.getResponsiblePartyName());
				txtTodoItemCreatedDate.setText(DateUtils.convertDateToFormat(
						"yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM 'at' HH:mm", Constant.currentTodoItem
								.getCreatedDate()));
				// This flag is what onKeyDown checks to report the edit back to the caller.
				updated = true;
				Util.alertbox(mContext, getString(R.string.lt_todo_item),
						getString(R.string.success_todo_item_updated));
			}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back after a successful edit returns RESULT_EDITED so the caller can refresh; any other
		// key, or Back with no edit, uses the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && updated) {
			setResult(TodoItemActivity.RESULT_EDITED);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
