package com.mellerel.Digicamp.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.timeentry.NewTimeEntryActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class TodoItemActivity extends BaseExpandableListActivity {
	
	/**
	 * The four request codes (1, 4, 2, 20) are distinct, so onActivityResult can tell which screen
	 * is returning.
	 */
	private static final int NEW_TODO_ITEM_REQUEST_CODE = 1;
	private static final int EDIT_TODO_ITEM_REQUEST_CODE = 4;
	private static final int TODO_ITEM_DETAIL_REQUEST_CODE = 2;
	private static final int TIME_ENTRY_REQUEST_CODE = 20;

	/**
	 * The detail screen returns these custom result codes; 10 and 11 differ from Android's
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_EDITED = 10;
	public static final int RESULT_DELETED = 11;
	
	private TodoItemExpandableAdapter adapter;
	
	private TextView txtTodoName;
	private TextView txtTodoDesc;
	
	private ArrayList<String> todoItemType;
	/**
	 * Holds the very list objects in currentTodoItems and completedTodoItems, so in-place edits to
	 * those fields are what the adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<ArrayList<TodoItemBean>> todoItems;
	private ArrayList<TodoItemBean> currentTodoItems;
	private ArrayList<TodoItemBean> completedTodoItems;
	
	/**
	 * Set on long-press or click and read after a task or child screen returns; if another
	 * selection happens in between, the later one wins.
	 */
	private int currentGroupPosition;
	private int currentChildPosition;
	private boolean isCurrentTodoItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.todo_item);
				
		findViews();
		
		TAG = "TODO_ITEM_ACTIVITY";
		mContext = this;
		
		// With no to-do selected there is nothing to show, so the activity closes without touching
		// the views.
		if (Constant.currentTodo == null) {
			finish();
		} else {
			
			company = Util.getPreferenceValue(mContext, "COMPANY");
			username = Util.getPreferenceValue(mContext, "USER");
			password = Util.getPreferenceValue(mContext, "PASS");
			
			setHeader(this, R.string.heading_todo_item, true);
			setBreadCrumb(getString(R.string.heading_project) + " > "
					+ Constant.currentProject.getName() + " > "
					+ getString(R.string.heading_todo) + " > Items");
			
			setInfoVisible(false);
			// Adding items is offered only while the project is ACTIVE; the context menu follows
			// the same rule.
			setAddNewVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
			
			txtTodoName.setText(Constant.currentTodo.getName());
			txtTodoDesc.setText(Constant.currentTodo.getDescription());
			
			if (Constant.database.containTodoItems(Constant.currentTodo.getTodoId())) {
				
				// The map is keyed by completion flag: false gives current items and true gives
				// completed items, which matches setAdapter's argument order.
				HashMap<Boolean, ArrayList<TodoItemBean>> todoItemMap = Constant.database.getTodoItem(Constant.currentTodo.getTodoId());
				
				setAdapter(todoItemMap.get(false), todoItemMap.get(true));
				
			} else {
				
				// Empty lists must be installed before the task runs, because
				// callback.onTodoItemFound adds to the field lists and would otherwise find them
				// null.
				setAdapter(new ArrayList<TodoItemBean>(), new ArrayList<TodoItemBean>());

				TodoItemTask getTodoItemsTask = new TodoItemTask(
						mContext,
						getString(R.string.lt_todo_item),
						getString(R.string.lm_todo_item),
						callback, TodoItemTask.TodoItemAction.GET_TODO_ITEM);

				getTodoItemsTask.execute(company, username, password,
						Constant.currentTodo.getTodoId());
			
			}
		}
	}
	
	/**
	 * Closes the screen if Constant.currentTodo was cleared while another activity was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Constant.currentTodo == null) {
			finish();
		}
	}
	
	public void findViews() {
		
		txtTodoName = (TextView) findViewById(R.id.txtTodoName);
		txtTodoDesc = (TextView) findViewById(R.id.txtTodoDescription);

		// Long-presses on the list rows then reach onCreateContextMenu.
		registerForContextMenu(getExpandableListView());
		
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		
		// These locals shadow the fields of the same name, so the fetched items collect here and
		// the shown list stays unchanged until onCompleted swaps in a whole new adapter.
		final ArrayList<TodoItemBean> currentTodoItems = new ArrayList<TodoItemBean>();
		final ArrayList<TodoItemBean> completedTodoItems = new ArrayList<TodoItemBean>();
		
		TodoItemTask refreshTask = new TodoItemTask(mContext, getString(R.string.lt_todo_item),
				getString(R.string.lm_todo_item), new TodoItemTask.TodoItemCallback() {
					
					@Override
					public void onTodoItemFound(TodoItemBean todoItem) {
						
						if (todoItem.isCompleted()) 
							completedTodoItems.add(todoItem);
						else
							currentTodoItems.add(todoItem);
					}
					
					@Override
					public void onError(Errors error) {
						Util.showError(mContext, error);
					}
					
					@Override
					public void onCompleted() {
						setAdapter(currentTodoItems, completedTodoItems);
					}
					
					@Override
					public void onTodoItemUpdated(TodoItemBean todoItem) {}
					@Override
					public void onTodoItemPosted(TodoItemBean todoItem) {}
					@Override
					public void onTodoItemDeleted() {}
					@Override
					public void markedUncomplete() {}
					@Override
					public void markedComplete() {}
				}, TodoItemTask.TodoItemAction.GET_TODO_ITEM);
		
		refreshTask.setRefresh(true);
		
		refreshTask.execute(company, username, password,
				Constant.currentTodo.getTodoId());

	}
	
	/**
	 * Builds a fresh adapter over copies of both lists, so the caller's lists (for example those
	 * in the database map) are never changed by later adds and removes here.
	 */
	private void setAdapter(ArrayList<TodoItemBean> currentTodoItems, 
			ArrayList<TodoItemBean> completedTodoItems) {
		
		todoItemType = new ArrayList<String>();
		todoItems = new ArrayList<ArrayList<TodoItemBean>>();
		this.currentTodoItems = new ArrayList<TodoItemBean>(currentTodoItems);
		this.completedTodoItems = new ArrayList<TodoItemBean>(completedTodoItems);
		
		todoItemType.add("Current Items");
		todoItemType.add("Completed Items");
		
		todoItems.add(this.currentTodoItems);
		todoItems.add(this.completedTodoItems);
		
		adapter = new TodoItemExpandableAdapter(mContext, todoItemType, todoItems);
		
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// show current items, keep completed items collapsed
		expandAll();
		// Group 1 is the completed list, collapsed after expandAll opens every group.
		getExpandableListView().collapseGroup(1);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// For a project that is not ACTIVE no menu is inflated, so long-press shows nothing.
		if (Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
		
			ExpandableListView.ExpandableListContextMenuInfo elcmf = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			
			// A group row (current or completed items) holds no item, so it gets no menu.
			if (ExpandableListView.getPackedPositionType(elcmf.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
				return;
			
			currentGroupPosition = ExpandableListView.getPackedPositionGroup(elcmf.packedPosition);
			currentChildPosition = ExpandableListView.getPackedPositionChild(elcmf.packedPosition);
			
			// Relies on setAdapter putting the current items at group 0.
			isCurrentTodoItem = currentGroupPosition == 0;
			
			// Stored in the shared static, since the edit and time-entry screens get no item id in
			// their intents and the task callbacks read the same selection.
			Constant.currentTodoItem = adapter.getChild(currentGroupPosition, currentChildPosition);
	
			getMenuInflater().inflate(R.menu.context_menu, menu);
			
			// Only the toggle that applies stays: a completed item offers uncomplete, an open item
			// offers complete.
			if (Constant.currentTodoItem.isCompleted())
				menu.removeItem(R.id.menu_complete);
			else
				menu.removeItem(R.id.menu_uncomplete);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch returns true, marking the selection as handled; results of the task
		// branches arrive later through callback.
		switch (item.getItemId()) {
		
			case R.id.menu_edit:
				Intent intent = new Intent(mContext, NewTodoItemActivity.class);
				// This opens the same activity as btnAddNewClick, which passes ACTION_NEW_TODO_ITEM
				// here instead of ACTION_EDIT_TODO_ITEM.
				intent.putExtra(NewTodoItemActivity.EXTRA_TODO_ITEM_ACTION, NewTodoItemActivity.ACTION_EDIT_TODO_ITEM);
				startActivityForResult(intent, EDIT_TODO_ITEM_REQUEST_CODE);
				break;
				
			case R.id.menu_delete:
				// The delete task starts only when Yes is pressed; No closes the dialog with no
				// other action.
				new AlertDialog.Builder(mContext)
					.setTitle(R.string.lt_todo_item)
					.setMessage(R.string.confirm_delete)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							TodoItemTask deleteTodoItemTask = new TodoItemTask(mContext,
									getString(R.string.lt_todo_item),
									getString(R.string.lm_delete_todo_item),
									callback,
									TodoItemTask.TodoItemAction.DELETE_TODO_ITEM);
								
							deleteTodoItemTask.execute(company, username, password,
										Constant.currentTodoItem.getTodoItemId());
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface dialog, int which) {}
					})
				.create().show();
				break;
				
			case R.id.menu_time_entry:
				// The same intent variable is reused; this branch sets a new value before use.
				intent = new Intent(this, NewTimeEntryActivity.class);
				intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_ACTION, NewTimeEntryActivity.ACTION_NEW_TIME_ENTRY);
				intent.putExtra(NewTimeEntryActivity.EXTRA_TIME_ENTRY_TYPE, NewTimeEntryActivity.TIME_ENTRY_TYPE_TODO_ITEM);
				startActivityForResult(intent, TIME_ENTRY_REQUEST_CODE);
				break;
				
			case R.id.menu_complete:
				
				TodoItemTask markCompleteTask = new TodoItemTask(mContext, 
					getString(R.string.lt_todo_item),
					getString(R.string.lm_mark_complete_todo_item),
					callback, TodoItemTask.TodoItemAction.MARK_COMPLETE);
			
				markCompleteTask.execute(company, username, password,
					Constant.currentTodoItem.getTodoItemId());
				
				break;
				
			case R.id.menu_uncomplete:
				
				TodoItemTask markUncompleteTask = new TodoItemTask(mContext, 
					getString(R.string.lt_todo_item),
					getString(R.string.lm_mark_uncomplete_todo_item),
					callback, TodoItemTask.TodoItemAction.MARK_UNCOMPLETE);
			
				markUncompleteTask.execute(company, username, password,
					Constant.currentTodoItem.getTodoItemId());
				
				break;
		}
		return true;
	}
	
	@Override
	public void btnAddNewClick(View v) {
		super.btnAddNewClick(v);
		
		Intent intent = new Intent(mContext, NewTodoItemActivity.class);
		intent.putExtra(NewTodoItemActivity.EXTRA_TODO_ITEM_ACTION, NewTodoItemActivity.ACTION_NEW_TODO_ITEM);
		startActivityForResult(intent, NEW_TODO_ITEM_REQUEST_CODE);
	}
	
	/**
	 * Records the same selection state as the context menu, then opens the detail screen, whose
	 * result is handled in onActivityResult.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		Constant.currentTodoItem = adapter.getChild(groupPosition, childPosition);
		isCurrentTodoItem = groupPosition == 0;
		
		currentGroupPosition = groupPosition;
		currentChildPosition = childPosition;
		
		Intent intent = new Intent(mContext, TodoItemDetailActivity.class); 
		startActivityForResult(intent, TODO_ITEM_DETAIL_REQUEST_CODE);
		
		return true;
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		switch(requestCode) {
		
			case NEW_TODO_ITEM_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// The posted item is read from Constant.newlyPostedTodoItem and always added
					// to the current group, at the end.
					currentTodoItems.add(Constant.newlyPostedTodoItem);	
					adapter.notifyDataSetChanged();
					Util.alertbox(mContext, getString(R.string.lt_todo_item),
							getString(R.string.success_todo_item_created));
				}
				break;
				
			case TODO_ITEM_DETAIL_REQUEST_CODE:
				if (resultCode == RESULT_EDITED) {
					// Replaces the old entry at its old index; for a group [A, B, C] with child 1,
					// removing B gives [A, C] and adding the edited item at 1 gives [A, B', C].
					TodoItemBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
					
					if (isCurrentTodoItem) {
						currentTodoItems.remove(bean);
						currentTodoItems.add(currentChildPosition, Constant.currentTodoItem);
					} else {
						completedTodoItems.remove(bean);
						completedTodoItems.add(currentChildPosition, Constant.currentTodoItem);
					}
					
					adapter.notifyDataSetChanged();
				} else if (resultCode == RESULT_DELETED) {
					
					if (isCurrentTodoItem) {
						// Removal uses equals on the stored item, and the local database copy is
						// removed too so a later load does not bring it back.
						currentTodoItems.remove(Constant.currentTodoItem);
					} else
						completedTodoItems.remove(Constant.currentTodoItem);
					
					Constant.database.deleteTodoItems(Constant.currentTodoItem.getTodoId(), Constant.currentTodoItem.getTodoItemId());
					
					adapter.notifyDataSetChanged();
					Util.alertbox(mContext, getString(R.string.lt_todo_item),
							getString(R.string.success_todo_item_deleted));
				}
				break;
				
			case EDIT_TODO_ITEM_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {					
					// Same in-place replacement as after an edit on the detail screen, here
					// followed by a confirmation box.
					TodoItemBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
					
					if (isCurrentTodoItem) {
						currentTodoItems.remove(bean);
						currentTodoItems.add(currentChildPosition, Constant.currentTodoItem);
					} else {
						completedTodoItems.remove(bean);
						completedTodoItems.add(currentChildPosition, Constant.currentTodoItem);
					}
					
					adapter.notifyDataSetChanged();
					Util.alertbox(mContext, getString(R.string.lt_todo_item),
							getString(R.string.success_todo_item_updated));
				}
				break;
		}
	}
	
	/**
	 * Instance field initializers run when the activity object is built, so this callback already
	 * exists when onCreate and the menu handlers pass it to tasks.
	 */
	private TodoItemTask.TodoItemCallback callback = new TodoItemTask.TodoItemCallback() {

		@Override
		public void onTodoItemFound(TodoItemBean todoItem) {
			// Sorts each fetched item into its group by completion flag and refreshes the list for
			// each item; expandAll here also opens the completed group.
			if (todoItem.isCompleted())
				completedTodoItems.add(todoItem);
			else
				currentTodoItems.add(todoItem);

			adapter.notifyDataSetChanged();
			expandAll();	
		}

		@Override
		public void onTodoItemPosted(TodoItemBean todoItem) {}

		@Override
		public void onTodoItemUpdated(TodoItemBean todoItem) {}

		@Override
		public void onCompleted() {
			expandAll();
		}

		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}

		@Override
		public void onTodoItemDeleted() {
			// Finds the deleted item by the position recorded when the menu opened, then removes
			// it from the list and from the local database.
			TodoItemBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
			
			if (isCurrentTodoItem)
				currentTodoItems.remove(bean);
			else
				completedTodoItems.remove(bean);
			
			adapter.notifyDataSetChanged();
			Constant.database.deleteTodoItems(bean.getTodoId(), bean.getTodoItemId());
			Util.alertbox(mContext, getString(R.string.lt_todo_item),
					getString(R.string.success_todo_item_deleted));
		}

		@Override
		public void markedComplete() {
			
			// Moves the item to the top of the completed group; with current [A, B] and completed
			// [C], completing B gives [A] and [B, C].
			TodoItemBean bean = adapter.getChild(currentGroupPosition, 
					currentChildPosition);
			
			bean.setCompleted(true);
			
			currentTodoItems.remove(bean);
			completedTodoItems.add(0, bean);
			
			// The selection is cleared after the move.
			Constant.currentTodoItem = null;
			
			adapter.notifyDataSetChanged();
			
			Constant.database.markTodoItem(bean.getTodoItemId(), true);
			Util.alertbox(mContext, getString(R.string.lt_todo_item),
						getString(R.string.success_todo_item_marked_completed));
			
		}

		@Override
		public void markedUncomplete() {
			
			// Mirror of markedComplete: the item goes to the top of the current group and the
			// database flag is set back to false.
			TodoItemBean bean = adapter.getChild(currentGroupPosition, 
					currentChildPosition);
			
			bean.setCompleted(false);
			
			completedTodoItems.remove(bean);
			currentTodoItems.add(0, bean);
			
			Constant.currentTodoItem = null;
			
			adapter.notifyDataSetChanged();
			
			Constant.database.markTodoItem(bean.getTodoItemId(), false);
			Util.alertbox(mContext, getString(R.string.lt_todo_item),
						getString(R.string.success_todo_item_marked_uncomplete));
		}
		
	};
	
}
