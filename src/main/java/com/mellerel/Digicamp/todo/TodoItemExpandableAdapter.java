package com.mellerel.Digicamp.todo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableAdapter;

import java.util.ArrayList;

/**
 * 
 * Adapter class for displaying the expandable list of todo items.
 * 
 * 
 */
public class TodoItemExpandableAdapter extends
		BaseExpandableAdapter<String, TodoItemBean> {

	public TodoItemExpandableAdapter(Context context, ArrayList<String> parents,
			ArrayList<ArrayList<TodoItemBean>> children) {
		super(context, parents, children);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are recycled. A null convertView is inflated once and its text views are cached in
		// a holder on the tag. A reused view reads that holder back instead of searching its views
		// again.
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_child_todo_item, null);
			holder = new ChildViewHolder();
			holder.txtTodoItemName = (TextView) convertView
					.findViewById(R.id.txtTodoItemName);
			holder.txtTodoItemDesc = (TextView) convertView
					.findViewById(R.id.txtTodoItemDescription);
			holder.txtTotalComments = (TextView) convertView
					.findViewById(R.id.txtTotalComments);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the previous item's
		// text.
		TodoItemBean bean = getChild(groupPosition, childPosition);
		holder.txtTodoItemName.setText(bean.getContent());
		holder.txtTodoItemDesc.setText(bean.getResponsiblePartyName());
		// The count is turned into a string first, because passing an int to setText is read as a
		// resource id.
		holder.txtTotalComments.setText(String.valueOf(bean.getCommentCount()));
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_group, null);
			holder = new GroupViewHolder();
			holder.txtTodoType = (TextView) convertView
					.findViewById(R.id.txtGroupTitle);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The group title is the parent string exactly as given.
		holder.txtTodoType.setText(getGroup(groupPosition));
		return convertView;
	}

	/**
	 * 
	 * <p>
	 * ViewHolder class for storing view references. This is used primarily for
	 * reducing the amount of object instantiations for performance improvement.
	 * </p>
	 * 
	 * 
	 */
	static class GroupViewHolder {
		TextView txtTodoType;
	}

	/**
	 * 
	 * <p>
	 * ViewHolder class for storing view references. This is used primarily for
	 * reducing the amount of object instantiations for performance improvement.
	 * </p>
	 * 
	 * 
	 */
	static class ChildViewHolder {
		TextView txtTodoItemName, txtTodoItemDesc, txtTotalComments;
	}
}
