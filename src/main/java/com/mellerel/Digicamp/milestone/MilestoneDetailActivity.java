/*
 * Shows the milestone in Constant.currentMilestone with its dates, responsible party, completion
 * checkbox and comments, and lets the user comment, toggle completion, edit or delete it. onCreate
 * fills the views, fetches existing comments through a CommentTask when there are any, and shows
 * the comment panel and enables the checkbox only for active projects. Toggling the checkbox sends
 * MARK_COMPLETE or MARK_UNCOMPLETE through a MilestoneTask, with checkCount separating user taps
 * from changes made by code. Comments build up as HTML in one buffer that is reloaded into the
 * WebView each time. Edit and delete results update Constant and the local database and reach the
 * caller through result codes.
 */
package com.mellerel.Digicamp.milestone;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.calendar.CalendarActivity;
import com.mellerel.Digicamp.comments.CommentBean;
import com.mellerel.Digicamp.comments.CommentTask;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.util.XmlBuilder;

import java.util.ArrayList;

public class MilestoneDetailActivity extends BaseActivity {
	private static final int EDIT_MILESTONE_REQUEST_CODE = 4;
	
	private TextView txtMilestoneCreatedDate, txtResponsibleParty, txtMilestoneTitle, txtTotalComments, txtDeadlineDate;
	private CheckBox chkStatus;
	private View panelComment;
	private WebView webMilestoneComments;
	private EditText etxtComment;
	
	/**
	 * HTML of every comment shown so far; each found or posted comment is appended and the whole
	 * buffer is reloaded, so the WebView lists them in arrival order.
	 */
	private StringBuffer comments = new StringBuffer();
	/**
	 * Set after a successful edit so the back key reports RESULT_EDITED to the caller.
	 */
	private boolean edited;
	/**
	 * Counts checkbox change events; the listener only sends a request once it passes 1. For an
	 * incomplete milestone onCreate raises it to 1 and setChecked(false) fires no event, so the
	 * first tap makes 2 and sends; for a completed one it stays 0, setChecked(true) fires the
	 * listener to make 1 with no request, and the first tap again makes 2.
	 */
	private int checkCount = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milestone_detail);
		findViews();
		
		mContext = this;
		TAG = "MILESTONE_DETAIL_ACTIVITY";
		
		if (Constant.currentMilestone == null) {
			finish();
		} else {
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			
			setHeader(this, R.string.heading_milestone, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + "Calendar > Milestone Detail");
			// Editing is offered only while the milestone is not completed.
			setEditVisible(!Constant.currentMilestone.isCompleted());
			setDeleteVisible(false);
			setInfoVisible(false);
			
			// A disabled checkbox also keeps the listener from sending any request, since it
			// checks isEnabled first.
			chkStatus.setEnabled(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
			if (!Constant.currentMilestone.isCompleted()) {
				checkCount++;
			}
			setMilestoneDetail(Constant.currentMilestone);
			
			// Comments are fetched only when the count is positive; otherwise the WebView stays
			// empty until a comment is posted.
			if (Constant.currentMilestone.getCommentCount() > 0) {
				CommentTask getCommentTask = new CommentTask(mContext, getString(R.string.lt_comment), getString(R.string.lm_comment), commentCallback, CommentTask.CommentAction.GET_COMMENTS);
				getCommentTask.execute(company, username, password, "milestone", Constant.currentMilestone.getMilestoneId());
			}
			
			panelComment.setVisibility(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Constant.currentMilestone == null) {
			finish();
		}
	}
	
	private void setMilestoneDetail(MilestoneBean currentMilestone) {
		txtMilestoneTitle.setText(currentMilestone.getTitle());
		txtResponsibleParty.setText(currentMilestone.getResponsiblePartyName());
		// The created date is parsed as a UTC timestamp and the deadline as a plain date; both are
		// shown as weekday, day, month name and year.
		txtMilestoneCreatedDate.setText(DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM yyyy", currentMilestone.getCreatedDate()));
		txtDeadlineDate.setText(DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", currentMilestone.getDeadLineDate()));
		// setChecked here can fire chkStatusListener; checkCount keeps that from sending a
		// request.
		chkStatus.setText(currentMilestone.isCompleted() ? "Completed" : "Not completed");
		chkStatus.setChecked(currentMilestone.isCompleted());
		txtTotalComments.setText(getString(R.string.txt_total_comments, currentMilestone.getCommentCount()));
	}
	
	@Override
	public void findViews() {
		txtResponsibleParty = (TextView) findViewById(R.id.txtResponsibleParty);
		txtMilestoneCreatedDate = (TextView) findViewById(R.id.txtCreatedDate);
		txtMilestoneTitle = (TextView) findViewById(R.id.txtMilestoneTitle);
		txtTotalComments = (TextView) findViewById(R.id.txtTotalComments);
		txtDeadlineDate = (TextView) findViewById(R.id.txtDeadline);
		
		chkStatus = (CheckBox) findViewById(R.id.chkStatus);
		chkStatus.setOnCheckedChangeListener(chkStatusListener);
		
		webMilestoneComments = (WebView) findViewById(R.id.webMilestoneComments);
		panelComment = findViewById(R.id.panelComment);
		etxtComment = (EditText) findViewById(R.id.etxtComment);
		// The keyboard's Done action posts the comment just as the post button does.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the refresh item from the menu built by the base class.
		menu.removeItem(R.id.menu_refresh);
		return true;
	}
	
	/* Views Click Event */
	private CompoundButton.OnCheckedChangeListener chkStatusListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			checkCount++;
			
			if (chkStatus.isEnabled()) {
				// Passes only for user taps, per the counting traced at checkCount.
				if (checkCount > 1) {
					MilestoneTask markCompleteTask = new MilestoneTask(mContext, getString(R.string.lt_milestone), getString(isChecked ? R.string.lm_mark_complete_milestone : R.string.lm_mark_uncomplete_milestone), new MilestoneTask.MilestoneCallback() {
						@Override
						public void onMilestoneUpdated(MilestoneBean updatedMilestone) { }
						
						@Override
						public void onMilestoneDeleted() { }
						
						@Override
						public void onMilestoneCreated(MilestoneBean newlyCreatedMilestone) { }
						
						@Override
						public void markedUncomplete() {
							Constant.currentMilestone.setCompleted(false);
							Constant.database.markMilestone(Constant.currentMilestone.getMilestoneId(), false);
							chkStatus.setText("Not completed");
							// Back to 1 so the user's next tap makes 2 and sends a request again.
							checkCount = 1;
						}
						
						@Override
						public void markedComplete() {
							Constant.currentMilestone.setCompleted(true);
							Constant.database.markMilestone(Constant.currentMilestone.getMilestoneId(), true);
							chkStatus.setText("Completed");
							checkCount = 1;
						}
						
						@Override
						public void onError(Errors error) {
							Util.showError(mContext, error);
							
							// On errors other than HTTP_ERROR the box is flipped back; checkCount
							// goes to 0 first so that flip only raises it to 1 and sends nothing.
							// On HTTP_ERROR the box keeps the tapped state.
							if (error != Errors.HTTP_ERROR) {
								checkCount = 0;
								chkStatus.setChecked(!isChecked);
							}
						}
						
						@Override
						public void onCompleted() { }
					}, (isChecked ? MilestoneTask.MilestoneAction.MARK_COMPLETE : MilestoneTask.MilestoneAction.MARK_UNCOMPLETE));
					markCompleteTask.execute(company, username, password, Constant.currentProject.getProjectId(), Constant.currentMilestone.getMilestoneId());
				}			
			}
		}
	};
	
	// Comment callback
	private CommentTask.CommentCallback commentCallback = new CommentTask.CommentCallback() {
		@Override
		public void onCommentPosted(CommentBean comment) {
			// The count is updated and stored locally, without refetching the milestone.
			Constant.currentMilestone.setCommentCount(Constant.currentMilestone.getCommentCount() + 1);
			// The database stores the new count as text.
			Constant.database.updateCommentCount(CommentBean.CommentType.MILESTONE, Constant.currentMilestone.getMilestoneId(), String.valueOf(Constant.currentMilestone.getCommentCount()));
			txtTotalComments.setText(getString(R.string.txt_total_comments, Constant.currentMilestone.getCommentCount()));
			
			comments.append(CommentBean.toHtml(comment));
			// The whole buffer is reloaded each time, with a fixed base URL so relative references
			// in the comment HTML resolve.
			webMilestoneComments.loadDataWithBaseURL("http://asset1.37img.com", comments.toString(), "text/html", "utf-8", null);
		}
		
		@Override
		public void onCommentFound(CommentBean comment) {
			comments.append(CommentBean.toHtml(comment));
			webMilestoneComments.loadDataWithBaseURL("http://asset1.37img.com", comments.toString(), "text/html", "utf-8", null);
		}
		
		@Override
		public void onCompleted(ArrayList<CommentBean> subComments) { }
		
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
	};
	
	/**
	 * Blank or whitespace-only text is rejected with a field error; otherwise the comment is
	 * wrapped as comment/body XML and posted for this milestone, and commentCallback appends it on
	 * success.
	 */
	public void btnPostClick(View v) {
		String comment = etxtComment.getText().toString().trim();
		
		if (TextUtils.isEmpty(comment)) {
			etxtComment.setError(getString(R.string.etxt_error_comment));
			etxtComment.requestFocus();
		} else {
			XmlBuilder commentXml = XmlBuilder.newRoot("comment");
			commentXml.addTag("body", comment);
			String xml = commentXml.buildXml();
			
			CommentTask postCommentTask = new CommentTask(mContext, getString(R.string.lt_comment), getString(R.string.lm_post_comment), commentCallback, CommentTask.CommentAction.POST_COMMENT);
			postCommentTask.execute(company, username, password, "milestone", Constant.currentMilestone.getMilestoneId(), xml);
		}
	}
	
	@Override
	public void btnEditClick(View v) {
		super.btnEditClick(v);
		
		Intent intent = new Intent(mContext, NewMilestoneActivity.class);
		intent.putExtra(NewMilestoneActivity.EXTRA_MILESTONE_ACTION, NewMilestoneActivity.ACTION_EDIT_MILESTONE);
		// The request code lets onActivityResult recognise the editor's return.
		startActivityForResult(intent, EDIT_MILESTONE_REQUEST_CODE);
	}
	
	@Override
	public void btnDeleteClick(View v) {
		super.btnDeleteClick(v);
		
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.lt_message)
			.setMessage(R.string.confirm_delete)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MilestoneTask deleteMilestoneTask = new MilestoneTask(mContext, getString(R.string.lt_milestone), getString(R.string.lm_delete_milestone), new MilestoneTask.MilestoneCallback() {
						@Override
						public void onMilestoneUpdated(MilestoneBean updatedMilestone) {
							
						}
						
						@Override
						public void onMilestoneDeleted() {
							// The local copy is removed only after the server confirms the delete,
							// then RESULT_DELETED tells the caller.
							Constant.database.deleteMilestone(Constant.currentMilestone.getProjectId(), Constant.currentMilestone.getMilestoneId());
							
							setResult(CalendarActivity.RESULT_DELETED);
							finish();
						}
						
						@Override
						public void onMilestoneCreated(MilestoneBean newlyCreatedMilestone) { }
						
						@Override
						public void onError(Errors error) {
							Util.showError(mContext, error);
						}
						
						@Override
						public void onCompleted() { }

						@Override
						public void markedComplete() {}

						@Override
						public void markedUncomplete() {}
					}, MilestoneTask.MilestoneAction.DELETE_MILESTONE);
					deleteMilestoneTask.execute(company, username, password, Constant.currentMilestone.getMilestoneId());
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			})
			.create()
			.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_MILESTONE_REQUEST_CODE:
			// The editor answers 10 on success and leaves the updated milestone in
			// Constant.newlyCreatedMilestone, which becomes the one this screen shows and edits.
			if (resultCode == MilestoneMainActivity.RESULT_EDITED) {
				edited = true;
				
				Constant.currentMilestone = Constant.newlyCreatedMilestone;
				setMilestoneDetail(Constant.currentMilestone);
				Util.alertbox(mContext, getString(R.string.lt_milestone), getString(R.string.success_milestone_updated));
			}
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is intercepted only after an edit, so the result is set before finishing;
			// otherwise the base class handles the key.
			if (edited) {
				setResult(MilestoneMainActivity.RESULT_EDITED);
				finish();
				handled = true;
			}
		}
		
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
}
