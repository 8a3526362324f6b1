/*
 * Shows the current project's posts in a pull-to-refresh list, filled from the local database
 * first and from a MessageTask fetch only when the database has none. Tapping a row opens the
 * detail screen, and long-press offers edit or delete on the user's own posts in active projects.
 * Results come back through onActivityResult, keyed by the three request codes. The shared
 * callback serves both delete and pull-to-refresh: a refresh gathers posts into refreshedMessages
 * and swaps in a new adapter when it completes. Selected project and message, and new or updated
 * posts, pass between screens through static Constant fields.
 */
package com.mellerel.Digicamp.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.message.MessageTask.MessageAction;
import com.mellerel.Digicamp.message.MessageTask.MessageCallback;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;
import com.mellerel.Digicamp.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Activity that shows list of posts for a particular project.
 * 
 * User can add, edit, delete or view details of posts from this screen.
 */
public class MessageMainActivity extends BaseListActivity {
	private MessageAdapter adapter;
	private ArrayList<MessageBean> messages;

	private static final int NEW_MESSAGE_REQUEST_CODE = 1;
	private static final int MESSAGE_DETAIL_REQUEST_CODE = 2;
	private static final int EDIT_MESSAGE_REQUEST_CODE = 4;
	/**
	 * Adapter index (list position minus one) of the last tapped post; reused when the detail
	 * screen reports an edit so the bean is replaced in place.
	 */
	private int currentMessagePosition;

	/**
	 * True from onRefresh until the shared callback's onError or onCompleted; it tells that
	 * callback whether to stop the spinner and rebuild the adapter.
	 */
	private boolean isRefreshing;

	private View empty;

	/**
	 * Result codes the detail screen returns; they differ from RESULT_OK (-1) and RESULT_CANCELED
	 * (0), so onActivityResult can tell them apart.
	 */
	public static final int RESULT_MESSAGE_DELETED = 10;
	public static final int RESULT_MESSAGE_EDITED = 11;

	/**
	 * Buffer that onMessageFound fills during a pull-to-refresh; a fresh list is made on each
	 * refresh and becomes the new adapter's backing list in onCompleted.
	 */
	private ArrayList<MessageBean> refreshedMessages;

	/**
	 * Shared by the delete task and the pull-to-refresh task. onMessageFound only appends to
	 * refreshedMessages, and onMessageDeleted relies on Constant.currentMessage still naming the
	 * post the user confirmed.
	 */
	private MessageCallback callback = new MessageCallback() {

		@Override
		public void onMessageUpdated(MessageBean message) {
		}

		@Override
		public void onMessagePosted(MessageBean message) {
		}

		@Override
		public void onMessageFound(MessageBean message) {
			// The parser fills no read flag, so read state comes from the local database for the
			// signed-in author.
			boolean read = Constant.database.isMessageRead(Constant.user.getAuthorId(), message.getMessageId());
			message.setRead(read);

			refreshedMessages.add(message);
		}

		@Override
		public void onMessageDeleted() {

			// message was deleted successfully
			adapter.remove(Constant.currentMessage);

			// refresh the adapter
			adapter.notifyDataSetChanged();

			// Removes the local copy as well, so a later onCreate that lists posts from the
			// database does not show it again.
			Constant.database.deleteMessage(Constant.currentProject.getProjectId(), Constant.currentMessage.getMessageId());

			Util.alertbox(mContext, getString(R.string.lt_message), getString(R.string.success_message_delete));
		}

		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);

			// On failure the refresh ends without touching the adapter, so the old list stays on
			// screen.
			if (isRefreshing) {
				// stop the progress
				((PullToRefreshListView) getListView()).onRefreshComplete();

				isRefreshing = false;
			}
		}

		@Override
		public void onCompleted() {

			// During a refresh the adapter here is still the old one; the branch below recomputes
			// visibility from the new adapter.
			if (adapter.isEmpty()) {
				empty.setVisibility(View.VISIBLE);
			}

			if (isRefreshing) {
				// stop the progress
				((PullToRefreshListView) getListView()).onRefreshComplete();

				// Replacing the adapter rather than adding to it drops posts no longer on the
				// server and picks up fresh read flags: with 5 cached posts and 3 fetched, the
				// list ends with exactly those 3.
				adapter = null;
				// create adapter again to refresh read/unread messages
				adapter = new MessageAdapter(mContext, refreshedMessages);
				setListAdapter(adapter);
				empty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

				isRefreshing = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		findViews();

		mContext = this;
		TAG = "MESSAGE_MAIN_ACTIVITY";

		// With no selected project there is nothing to list, so the screen closes at once.
		if (Constant.currentProject == null) {

			finish();

		} else {

			setHeader(this, getString(R.string.heading_message), true);

			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_message));

			// show add new menu only if project is active
			setAddNewVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);

			header.findViewById(R.id.btnInfo).setVisibility(View.GONE);

			// Stored credentials become the first three params of every MessageTask, ahead of the
			// project or message id.
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");

			// Cached posts are shown directly; the network is used only when the cache is null or
			// empty.
			messages = Constant.database.getMessages(Constant.currentProject.getProjectId());

			if (messages != null && messages.size() > 0) {
				adapter = new MessageAdapter(mContext, messages);
				setListAdapter(adapter);
			} else {
				messages = new ArrayList<MessageBean>();
				adapter = new MessageAdapter(mContext, messages);
				setListAdapter(adapter);
				// The empty view stays hidden while the first fetch runs and is shown in
				// onCompleted only if nothing arrived.
				findViewById(android.R.id.empty).setVisibility(View.GONE);

				// This one-off callback appends each parsed post to messages, which backs the
				// adapter, and notifies after every record so rows appear as they are parsed.
				MessageTask getMessageTask = new MessageTask(mContext, getString(R.string.lt_message), getString(R.string.lm_message),
						new MessageCallback() {

							@Override
							public void onMessageUpdated(MessageBean message) {
							}

							@Override
							public void onMessagePosted(MessageBean message) {
							}

							@Override
							public void onMessageFound(MessageBean message) {
								messages.add(message);
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onMessageDeleted() {
							}

							@Override
							public void onError(Errors error) {
								Util.showError(mContext, error);
							}

							@Override
							public void onCompleted() {
								if (messages != null && messages.size() == 0) {
									findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
								}
							}
						}, MessageAction.GET_MESSAGES);
				// MessageTask.getMessages uses index 0 and 3 (company, project id) for the URL and
				// 1 and 2 for authentication.
				getMessageTask.execute(company, username, password, Constant.currentProject.getProjectId());
			}// end of else

			((PullToRefreshListView) getListView()).setOnRefreshListener(pullToRefreshListener);

		}// end of if

	}// end of method

	
	@Override
	protected void onResume() {
		super.onResume();

		// A project cleared while away closes this screen; otherwise the list is redrawn from its
		// current data.
		if (Constant.currentProject == null) {
			finish();
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Find all views from the layout and initialize them
	 */
	@Override
	public void findViews() {
		empty = findViewById(android.R.id.empty);
		// Hidden until a load finishes with no posts.
		empty.setVisibility(View.GONE);

		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_item_animation);
		getListView().setLayoutAnimation(controller);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions run one ahead of adapter indices, so tapping position 3 selects adapter
		// item 2.
		Constant.currentMessage = adapter.getItem(position - 1);
		currentMessagePosition = position - 1;

		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		startActivityForResult(intent, MESSAGE_DETAIL_REQUEST_CODE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// remove refresh menu
		menu.removeItem(R.id.menu_refresh);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Edit/Delete should not be allowed in case of archived or completed
		// project
		if (Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			// Same one-position offset as in onListItemClick.
			MessageBean bean = adapter.getItem(position - 1);

			// Edit/Delete message should be allowed only if user is the author
			// of message
			if (bean.getAuthorId().equalsIgnoreCase(Constant.user.getAuthorId())) {
				// Edit and delete both act on Constant.currentMessage, so it is set here; for
				// others' posts it is cleared so a value from an earlier long-press is not carried
				// over.
				Constant.currentMessage = bean;

				MenuInflater inflater = getMenuInflater();

				inflater.inflate(R.menu.context_menu, menu);

				// complete and time entry options do not apply to messages
				menu.removeItem(R.id.menu_complete);
				menu.removeItem(R.id.menu_uncomplete);
				menu.removeItem(R.id.menu_time_entry);
			}
			// set null to Constant.currentMessage if menu is shown for other's
			// posts
			else {
				Constant.currentMessage = null;
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// edit message menu
			case R.id.menu_edit:

				// Edit reuses the new-message screen with the edit action extra; its result
				// returns under EDIT_MESSAGE_REQUEST_CODE.
				Intent intent = new Intent(mContext, NewMessageActivity.class);
				intent.putExtra(NewMessageActivity.EXTRA_MESSAGE_ACTION, NewMessageActivity.ACTION_EDIT_MESSAGE);
				startActivityForResult(intent, EDIT_MESSAGE_REQUEST_CODE);

				break;

			case R.id.menu_delete:

				// Deletion starts only after confirmation; the task gets the message id as its
				// fourth param and reports through the shared callback's onMessageDeleted.
				new AlertDialog.Builder(mContext).setTitle(R.string.lt_message).setMessage(R.string.confirm_delete)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								MessageTask deleteMessageTask = new MessageTask(mContext, getString(R.string.lt_message),
										getString(R.string.lm_delete_message), callback, MessageAction.DELETE_MESSAGE);
								deleteMessageTask.execute(company, username, password, Constant.currentMessage.getMessageId());
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						}).create().show();

				break;
		}

		// Handled items still go on to the superclass, and its result is returned.
		return super.onContextItemSelected(item);
	}

	/**
	 * Handle Add New button click and starts NewMessageActivity.
	 */
	@Override
	public void btnAddNewClick(View v) {
		Intent intent = new Intent(mContext, NewMessageActivity.class);
		startActivityForResult(intent, NEW_MESSAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case NEW_MESSAGE_REQUEST_CODE:
				// A new post is placed at index 0, the top of the list, and the first visible row
				// is animated in.
				if (resultCode == RESULT_OK) {
					// newly added message
					adapter.add(Constant.newlyPostedMessage, 0);
					Util.animate(mContext, getListView().getChildAt(0), android.R.anim.slide_in_left);
				}
				break;

			case MESSAGE_DETAIL_REQUEST_CODE:

				// Same cleanup as the shared callback's onMessageDeleted, for deletes done on the
				// detail screen.
				if (resultCode == RESULT_MESSAGE_DELETED) {
					// message was deleted successfully
					adapter.remove(Constant.currentMessage);

					// refresh the adapter
					adapter.notifyDataSetChanged();

					Constant.database.deleteMessage(Constant.currentProject.getProjectId(), Constant.currentMessage.getMessageId());

					Util.alertbox(mContext, getString(R.string.lt_message), getString(R.string.success_message_delete));

				} else if (resultCode == RESULT_MESSAGE_EDITED) {
					/**
					 * Updating existing message.
					 */
					MessageBean bean = adapter.getItem(currentMessagePosition);
					adapter.remove(bean);
					adapter.add(Constant.updatedMessage, currentMessagePosition);
				}
				break;

			case EDIT_MESSAGE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// message was edited successfully
					adapter.remove(Constant.currentMessage);

					// The updated post goes to index 0, so an edited post moves to the top.
					adapter.add(Constant.updatedMessage, 0);

					adapter.notifyDataSetChanged();

					Util.alertbox(mContext, getString(R.string.lt_message), getString(R.string.success_message_updated));
				}
				break;

		}// end of switch
	}

	/**
	 * Deals with pull to refresh action.
	 */
	private PullToRefreshListView.OnRefreshListener pullToRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Must be set before the task starts, since the shared callback checks it on error or
			// completion.
			isRefreshing = true;

			refreshedMessages = new ArrayList<MessageBean>();

			empty.setVisibility(View.GONE);
			
			MessageTask getMessageTask = new MessageTask(mContext, null, null, callback, MessageAction.GET_MESSAGES);
			// Makes the task clear the project's cached posts before parsing, so the database ends
			// up holding only the fetched set.
			getMessageTask.setRefresh(true);
			getMessageTask.execute(company, username, password, Constant.currentProject.getProjectId());
		}
	};
	

}// end of class
