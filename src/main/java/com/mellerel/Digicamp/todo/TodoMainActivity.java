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

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity responsible for listing todos in a separate current list and completed list
 * Also gives us the ability to create/delete/edit todos
 */
public class TodoMainActivity extends BaseExpandableListActivity {
	/**
	 * Request codes that onActivityResult uses to tell a create result from an edit result.
	 */
	private final static int NEW_TODO_REQUEST_CODE = 1;
	private final static int EDIT_TODO_REQUEST_CODE = 4;
	
	private ArrayList<String> todoType;
	private ArrayList<ArrayList<TodoBean>> todos;
	private ArrayList<TodoBean> currentTodos, completedTodos;
	private TodoExpandableAdapter adapter;
	/**
	 * Set in onCreateContextMenu and read later by onTodoDeleted and the edit result;
	 * isCurrentTodo is true when the group is 0.
	 */
	private boolean isCurrentTodo;
	private int currentGroupPosition, currentChildPosition;
	
	/**
	 * Shared by the initial fetch and by deletes; the post and update callbacks are empty because
	 * those flows go through NewTodoActivity.
	 */
	private TodoTask.TodoCallback callback = new TodoTask.TodoCallback() {
		
		@Override
		public void onTodoPosted(TodoBean todo) {
		}
		
		@Override
		public void onTodoUpdated() {
		}
		
		@Override
		public void onTodoFound(TodoBean todo) {
			if(todo.isCompleted())
				completedTodos.add(todo);
			else
				currentTodos.add(todo);
			adapter.notifyDataSetChanged();
			expandAll();
		}
		
		@Override
		public void onError(Errors error) {
			Util.showError(mContext, error);
		}
		
		@Override
		public void onCompleted() {
			expandAll();
		}
		
		@Override
		public void onTodoDeleted() {
			TodoBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
			
			if(isCurrentTodo)
				currentTodos.remove(bean);
			else
				completedTodos.remove(bean);
			
			adapter.notifyDataSetChanged();
			
			// delete the todo from our own db
			Constant.database.deleteTodo(bean.getProjectId(), bean.getTodoId());
			
			// delete cached todo items
			Constant.database.deleteTodoItems(bean.getTodoId(), null);
			
			Util.alertbox(mContext, getString(R.string.lt_todo), getString(R.string.success_todo_deleted));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.todo);
    	findViews();
    	
    	TAG = "TODO_MAIN_ACTIVITY";
        
    	mContext = this;
    	
    	// With no project there is nothing to show, and return skips the rest of the setup, which
    	// reads Constant.currentProject.
    	if(Constant.currentProject == null) {
    		finish();
    		return;
    	}
    	
    	company = Util.getPreferenceValue(mContext, "COMPANY");
    	username = Util.getPreferenceValue(mContext, "USER");
    	password = Util.getPreferenceValue(mContext, "PASS");
    	
    	setHeader(this, R.string.heading_todo, true);
    	setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + 
    			" > " + getString(R.string.heading_todo));
    	setInfoVisible(false);
    	// Adding is offered only for an active project; onCreateContextMenu applies the same test
    	// to edit and delete.
    	setAddNewVisible(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE);
    	
    	if(Constant.database.containTodos(Constant.currentProject.getProjectId())) {
    		// The cached map is keyed by the completed flag: false gives the current list and true
    		// the completed one.
    		HashMap<Boolean, ArrayList<TodoBean>> todoMap = Constant.database.getTodo(Constant.currentProject.getProjectId());
    		setAdapter(todoMap.get(false), todoMap.get(true));
    	} else {
    		// Empty groups give onTodoFound lists to add to while the fetch runs.
    		setAdapter(new ArrayList<TodoBean>(), new ArrayList<TodoBean>());
    		
    		TodoTask getTodoListTask = new TodoTask(mContext, getString(R.string.lt_todo), getString(R.string.lm_todo), callback, TodoTask.TodoAction.GET_TODO);
        	getTodoListTask.execute(company, username, password, Constant.currentProject.getProjectId());
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes the screen if the project was cleared while it was in the background.
		if(Constant.currentProject == null) {
    		finish();
    	}
	}
	
	@Override
	public void findViews() {
		registerForContextMenu(getExpandableListView());
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		
		// A refresh collects into its own lists and swaps them in with setAdapter only in
		// onCompleted, so the lists on screen stay as they are until then.
		final ArrayList<TodoBean> currentTodo = new ArrayList<TodoBean>();
		final ArrayList<TodoBean> completedTodo = new ArrayList<TodoBean>();
		
		TodoTask refreshTodoListTask = new TodoTask(mContext, getString(R.string.lt_todo), getString(R.string.lm_todo), new TodoTask.TodoCallback() {
			
			@Override
			public void onTodoUpdated() {
			}
			
			@Override
			public void onTodoPosted(TodoBean todo) {
			}
			
			@Override
			public void onTodoFound(TodoBean todo) {
				if(todo.isCompleted())
					completedTodo.add(todo);
				else
					currentTodo.add(todo);
			}
			
			@Override
			public void onError(Errors error) {
				Util.showError(mContext, error);
			}
			
			@Override
			public void onCompleted() {
				setAdapter(currentTodo, completedTodo);
			}
			
			@Override
			public void onTodoDeleted() {
			}
		}, TodoTask.TodoAction.GET_TODO);
		
		// Must precede execute so that the task clears its cache and treats the fetch as a
		// refresh.
		refreshTodoListTask.setRefresh(true);
    	refreshTodoListTask.execute(company, username, password, Constant.currentProject.getProjectId());
	}
	
	private void setAdapter(ArrayList<TodoBean> currentTodo, ArrayList<TodoBean> completedTodo) {
		todoType = new ArrayList<String>();
		todos = new ArrayList<ArrayList<TodoBean>>();
		
		// Copies are made so the adapter never shares lists with the caller, such as the refresh's
		// local lists or the database map.
		currentTodos = new ArrayList<TodoBean>(currentTodo);
		completedTodos = new ArrayList<TodoBean>(completedTodo);
		
		todoType.add("Current List");
		todoType.add("Completed List");
		todos.add(currentTodos);
		todos.add(completedTodos);
		
		adapter = new TodoExpandableAdapter(mContext, todoType, todos);
    	setListAdapter(adapter);
    	
    	// Expanding all groups and then collapsing group 1 leaves the completed list closed at
    	// first.
    	expandAll();
    	getExpandableListView().collapseGroup(1);
	}
	
	@Override
	public void btnAddNewClick(View v) {
		super.btnAddNewClick(v);
		
		// start a new activity containing new todo layout
		Intent intent = new Intent(mContext, NewTodoActivity.class);
		intent.putExtra(NewTodoActivity.EXTRA_TODO_ACTION, NewTodoActivity.ACTION_NEW_TODO);
		startActivityForResult(intent, NEW_TODO_REQUEST_CODE);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Constant.currentTodo = adapter.getChild(groupPosition, childPosition);
		
		// start activity to show todo items
		Intent intent = new Intent(mContext, TodoItemActivity.class);
		startActivity(intent);
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Inactive projects get no items from this method, matching the hidden add button.
		if(Constant.currentProject.getStatus() == ProjectBean.Status.ACTIVE) {
			ExpandableListView.ExpandableListContextMenuInfo elcmf = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			
			// A group row (current or completed lists) holds no list, so it gets no menu.
			if(ExpandableListView.getPackedPositionType(elcmf.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
				return;
			
			// These positions are kept for onTodoDeleted and the edit result. For example, the
			// third row of the current list gives group 0, child 2, and isCurrentTodo true.
			currentGroupPosition = ExpandableListView.getPackedPositionGroup(elcmf.packedPosition);
			currentChildPosition = ExpandableListView.getPackedPositionChild(elcmf.packedPosition);
			isCurrentTodo = currentGroupPosition == 0;
			
			TodoBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
			Constant.currentTodo = bean;
			
			// The shared context menu is inflated fresh, and the complete, uncomplete and
			// time-entry items are removed, leaving edit and delete.
			menu.clear();
			getMenuInflater().inflate(R.menu.context_menu, menu);
			menu.removeItem(R.id.menu_complete);
			menu.removeItem(R.id.menu_uncomplete);
			menu.removeItem(R.id.menu_time_entry);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		
		case R.id.menu_edit:
			Intent intent = new Intent(mContext, NewTodoActivity.class);
			intent.putExtra(NewTodoActivity.EXTRA_TODO_ACTION, NewTodoActivity.ACTION_EDIT_TODO);
			startActivityForResult(intent, EDIT_TODO_REQUEST_CODE);
			break;
			
		case R.id.menu_delete:
			new AlertDialog.Builder(mContext) 
			.setTitle(R.string.lt_todo) 
			.setMessage(R.string.confirm_delete) 
			.setIcon(android.R.drawable.ic_dialog_alert) 
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// delete the todo
			    	TodoTask deleteTodoTask = new TodoTask(mContext, getString(R.string.lt_todo), getString(R.string.lm_delete_todo), callback, TodoTask.TodoAction.DELETE_TODO);
			    	// The id comes from Constant.currentTodo, set when the menu opened. Success
			    	// arrives in callback.onTodoDeleted, which uses the saved positions.
			    	deleteTodoTask.execute(company, username, password, Constant.currentTodo.getTodoId());
			    }
			}) 
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			}) 
			.create().show();
			
			break;
		}
		
		// Both handled cases still fall through to the superclass, and its result is returned.
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		
		case NEW_TODO_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK) {
				Util.alertbox(mContext, getString(R.string.lt_todo), getString(R.string.success_todo_created));
				
				currentTodos.add(0, Constant.newlyPostedTodo);
				adapter.notifyDataSetChanged();
			}
			break;
			
		case EDIT_TODO_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK) {
				TodoBean bean = adapter.getChild(currentGroupPosition, currentChildPosition);
				
				if(isCurrentTodo) {
					currentTodos.remove(bean);
					currentTodos.add(currentChildPosition, Constant.updatedTodo);
				} else {
					completedTodos.remove(bean);
					completedTodos.add(currentChildPosition, Constant.updatedTodo);
				}
				
				Constant.database.insertTodo(Constant.updatedTodo);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
