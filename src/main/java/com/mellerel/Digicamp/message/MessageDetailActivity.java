/*
 * Detail screen for the message in Constant.currentMessage. The message body, attachments and
 * comments are kept in three buffers and merged into one HTML page in the web view. The page is
 * rebuilt after every change. Attachments and comments load through async tasks whose callbacks
 * append to their buffers. The screen can also post a comment, start an edit through
 * NewMessageActivity, and delete the message through MessageTask. Edit and delete outcomes go back
 * to the caller as result codes.
 */
package com.mellerel.Digicamp.message;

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
import com.mellerel.Digicamp.attachments.AttachmentBean;
import com.mellerel.Digicamp.attachments.AttachmentTask;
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

public class MessageDetailActivity extends BaseActivity {
	
	/**
	 * Request code that onActivityResult matches to recognise the return from the edit screen.
	 */
	private static final int EDIT_MESSAGE_REQUEST_CODE = 4;
	/**
	 * The three %s slots take body, attachments and comments in that order; %% produces a literal
	 * percent sign under String.format.
	 */
	private final String strData = "<html><body><div style=\"width=100%%;\">%s%s<hr />%s</div>";
	
	private EditText etxtComment;
	private View panelComments;
	private TextView txtMessageBy;
	private TextView txtMessageDate;
	private TextView txtMessageTitle;
	private TextView txtTotalComments;
	private WebView webMessageBody;
	
	/**
	 * sbMessage is replaced on each showData, sbAttachment grows per fetched attachment, and
	 * sbComments only grows as comments arrive or are posted.
	 */
	private StringBuffer sbMessage = new StringBuffer();
	private StringBuffer sbAttachment = new StringBuffer();
	private StringBuffer sbComments = new StringBuffer();
	
	/**
	 * Set only when the edit screen returns RESULT_OK; it makes the back key report
	 * RESULT_MESSAGE_EDITED.
	 */
	private boolean updated = false;
	/**
	 * Cleared after the first attachment arrives, so sbAttachment is emptied once and then only
	 * appended to.
	 */
	private boolean showLoadingAttachment = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.message_detail);
		findViews();
		mContext = this;
		TAG = "MESSAGE_DETAIL_ACTIVITY";
		// With no current message there is nothing to show, so the screen closes; onResume repeats
		// the check.
		if (Constant.currentMessage == null) {
			finish();
		} else {			
			// Stored credentials are passed as the first three arguments of every task started
			// here.
			company = Util.getPreferenceValue(mContext, "COMPANY");			
			username = Util.getPreferenceValue(mContext, "USER");			
			password = Util.getPreferenceValue(mContext, "PASS");
			setHeader(this, R.string.heading_message, true);
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + getString(R.string.heading_message) + " > " + "Detail");
			// Edit and delete appear only to the message's author, and only while the project is
			// active.
			if (Constant.currentMessage.getAuthorId().equalsIgnoreCase(Constant.user.getAuthorId())) {				
				setEditVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
				setDeleteVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
			} else {				
				setEditVisible(false);
				setDeleteVisible(false);
			}
			header.findViewById(R.id.btnInfo).setVisibility(View.GONE);
			// First display loads both attachments and comments.
			showData(Constant.currentMessage, true, true);
			panelComments.setVisibility(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// The shared current message may have been cleared while this screen was in the
		// background.
		if (Constant.currentMessage == null) {
			finish();
		}
	}
	
	@Override
	public void findViews() {		
		txtMessageBy = (TextView) findViewById(R.id.txtMessageBy);
		txtMessageDate = (TextView) findViewById(R.id.txtMessageDate);
		txtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
		txtTotalComments = (TextView) findViewById(R.id.txtTotalComments);
		webMessageBody = (WebView) findViewById(R.id.webMessageBody);
		panelComments = findViewById(R.id.panelComment);
		etxtComment = (EditText) findViewById(R.id.etxtComment);
		// The keyboard's Done action posts the comment just like the post button.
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
		menu.removeItem(R.id.menu_refresh);
		return true;
	}
	
	/**
	 * Fills the header, replaces the body text, and marks the message read in the database and on
	 * the bean, which changes its row colour in the list. Attachments and comments are fetched
	 * only when their flags are set; the edit path passes false for both, so the existing buffers
	 * are kept.
	 */
	private void showData(final MessageBean bean, boolean loadComments, boolean loadAttachments) {
		txtMessageTitle.setText(bean.getTitle());
		txtMessageBy.setText(bean.getAuthorName());
		txtMessageDate.setText(DateUtils.convertDateToFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM 'at' HH:mm", bean.getPostDate()));
		sbMessage.replace(0, sbMessage.length(), "");
		sbMessage.append(bean.getDisplayBody());		
		Constant.database.insertMessageRead(Constant.user.getAuthorId(), bean.getMessageId());
		bean.setRead(true);
		if (bean.getAttachmentCount() > 0 && loadAttachments) {
			// Shows the body at once, before the attachment task reports anything.
			refreshWebView();
			AttachmentTask getAttachmentTask = new AttachmentTask(mContext, null, null, false, new AttachmentTask.AttachmentCallback() {
				@Override
				public void onError(Errors error) {
					Util.showError(mContext, error);
				}

				@Override
				public void onCompleted() {
					refreshWebView();
				}

				@Override
				public void onAttachmentFound(AttachmentBean attachment) {
					if (showLoadingAttachment) {
						sbAttachment.replace(0, sbAttachment.length(), "");
						showLoadingAttachment = false;
					}
					// The attachment is also added to the bean so getFormattedAttachments can
					// include it later.
					bean.addAttachment(attachment);
					sbAttachment.append(attachment.toHtml());
					refreshWebView();
					
				}
			}, AttachmentTask.AttachmentAction.GET_ATTACHMENT);
			getAttachmentTask.execute(company, username, password, bean.getMessageId());
		}
		if (loadComments) {
			// The count label is set even at zero, but comments are fetched only when the count is
			// positive.
			txtTotalComments.setText(getString(R.string.txt_total_comments, bean.getCommentCount()));
			if (bean.getCommentCount() > 0) {
				CommentTask getCommentTask = new CommentTask(mContext, 
						getString(R.string.lt_comment), 
						getString(R.string.lm_comment), 
						commentCallback, 
						CommentTask.CommentAction.GET_COMMENTS);
				getCommentTask.execute(company, username, password, "post", bean.getMessageId());
			}
		}
		// Final render, which covers messages with no attachments and no comments.
		refreshWebView();
	}
	
	private void refreshWebView() {
		// Relative resource paths in the merged HTML resolve against the fixed base URL.
		String data = String.format(strData, sbMessage.toString(), sbAttachment.toString(), sbComments.toString());
		webMessageBody.loadDataWithBaseURL("http://asset1.37img.com", data, "text/html", "utf-8", null);
	}

	/* To post comment */
	public void btnPostClick(View v) {
		// Input is trimmed, so whitespace-only text counts as empty and shows the error instead of
		// posting.
		String comment = etxtComment.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			etxtComment.setError( getString(R.string.etxt_error_comment) );
			etxtComment.requestFocus();
		} else {		
			// The request body is a comment element with one body child holding the text.
			XmlBuilder commentXml = XmlBuilder.newRoot("comment");
			commentXml.addTag("body", comment);
			String xml = commentXml.buildXml();
			CommentTask postCommentTask = new CommentTask(mContext, 
					getString(R.string.lt_comment), 
					getString(R.string.lm_post_comment), 
					commentCallback, 
					CommentTask.CommentAction.POST_COMMENT);
			// Same argument order as the comment fetch, with the built XML added as the last
			// argument.
			postCommentTask.execute(company, username, password, "post", Constant.currentMessage.getMessageId(), xml);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.mellerel.Digicamp.base.BaseActivity#btnEditClick(android.view.View)
	 */
	@Override
	public void btnEditClick(View v) { 
		super.btnEditClick(v);
		// Reset before launching, so only a successful edit result sets it again.
		updated = false;
		Intent intent = new Intent(mContext, NewMessageActivity.class);
		intent.putExtra(NewMessageActivity.EXTRA_MESSAGE_ACTION, NewMessageActivity.ACTION_EDIT_MESSAGE);
		startActivityForResult( intent, EDIT_MESSAGE_REQUEST_CODE );
	}
	
	@Override
	public void btnDeleteClick(View v) {
		super.btnDeleteClick(v);
		// Deletion runs only from the Yes button; No closes the dialog without doing anything.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.lt_message)
				.setMessage( R.string.confirm_delete )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface dialog, int which ) {
											MessageTask deleteMessageTask = new MessageTask(
													mContext, 
													getString(R.string.lt_message), 
													getString(R.string.lm_delete_message), 
													messageCallback, 
													MessageTask.MessageAction.DELETE_MESSAGE);
											deleteMessageTask.execute(company, username, password, Constant.currentMessage.getMessageId());
										}
									} 
							)
				.setNegativeButton( "No", new DialogInterface.OnClickListener() {						
										@Override
										public void onClick( DialogInterface dialog, int which ) {
											// No Processing
										}
									} 
							)
				.create()
				.show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		switch( requestCode ) {
			case EDIT_MESSAGE_REQUEST_CODE :
				if( resultCode == RESULT_OK ) {
					updated = true;
					// Redraws from the updated message without fetching attachments or comments
					// again.
					showData(Constant.updatedMessage, false, false);
					Util.alertbox(mContext, getString(R.string.lt_message), getString(R.string.success_message_updated)); 
				}
				break;
			default:
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After an edit, Back sets the edited result, closes the screen and consumes the key;
		// otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && updated) {
			setResult(MessageMainActivity.RESULT_MESSAGE_EDITED);
			finish();
			return true;
		} else {
		    return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shared by the fetch and post comment tasks, so both kinds of result land in sbComments.
	 */
	private CommentTask.CommentCallback commentCallback = new CommentTask.CommentCallback() {
	
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);					
		}
		
		@Override
		public void onCompleted(ArrayList<CommentBean> records) {
			refreshWebView();
		}
	
		@Override
		public void onCommentFound(CommentBean comment) {
			// Comments are appended in the order they arrive and the page is redrawn each time.
			sbComments.append(CommentBean.toHtml(comment));
			refreshWebView();
		}
	
		@Override
		public void onCommentPosted(CommentBean comment) {
			// Bumps the local count, for example from 3 to 4. It then updates the label, stores
			// the new count in the database and appends the new comment to the page.
			Constant.currentMessage.setCommentCount(Constant.currentMessage.getCommentCount() + 1);
			txtTotalComments.setText( getString(R.string.txt_total_comments, Constant.currentMessage.getCommentCount()) );
			Constant.database.updateCommentCount(CommentBean.CommentType.POST, Constant.currentMessage.getMessageId(), String.valueOf(Constant.currentMessage.getCommentCount()) );
			sbComments.append(CommentBean.toHtml(comment));
			refreshWebView();
		}
	
	};
	
	/**
	 * Only deletion and errors are acted on; the other callbacks are left empty on this screen.
	 */
	private MessageTask.MessageCallback messageCallback = new MessageTask.MessageCallback() {
		
		@Override
		public void onMessageFound(MessageBean message) {
			
		}
		
		@Override
		public void onMessageDeleted() {
			// Tells the calling screen the message is gone before closing.
			setResult(MessageMainActivity.RESULT_MESSAGE_DELETED);
			finish();
		}
		
		@Override
		public void onMessageUpdated(MessageBean message) {
			
		}
		
		@Override
		public void onMessagePosted(MessageBean message) {
			
		}
		
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
		
		@Override
		public void onCompleted() {
			
		}
	};
}
