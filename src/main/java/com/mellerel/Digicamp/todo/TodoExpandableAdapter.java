package com.mellerel.Digicamp.todo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableAdapter;

import java.util.ArrayList;

public class TodoExpandableAdapter extends BaseExpandableAdapter<String, TodoBean>
{

	public TodoExpandableAdapter(Context context,
			ArrayList<String> group,
			ArrayList<ArrayList<TodoBean>> child)
	{
		super(context, group, child);
	}
	
	/**
	 * Reuses convertView when it is given; its tag must then be a ChildViewHolder, so child rows
	 * and group rows cannot be swapped. The description is set as plain text, without the
	 * Html.fromHtml rendering used on the edit screen.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							boolean isLastChild, View convertView,
							ViewGroup parent)
	{
		ChildViewHolder holder;
		
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.raw_child_todo, null);
			holder = new ChildViewHolder();
			holder.txtTodoName = (TextView)convertView.findViewById(R.id.txtTodoName);
			holder.txtTodoDesc = (TextView)convertView.findViewById(R.id.txtTodoDescription);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		TodoBean bean = getChild(groupPosition, childPosition);
		
		holder.txtTodoName.setText(bean.getName());
		holder.txtTodoDesc.setText(bean.getDescription());
		
		return convertView;
	}

	/**
	 * Uses the same reuse pattern for headings; the group's String is shown unchanged.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							ViewGroup parent)
	{
		GroupViewHolder holder;
		
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.raw_group, null);
			holder = new GroupViewHolder();
			holder.txtTodoType = (TextView)convertView.findViewById(R.id.txtGroupTitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		holder.txtTodoType.setText(getGroup(groupPosition));
		
		return convertView;
	}
	
	
	/**
	 * Caches the two text views of a child row so a reused row skips the lookups.
	 */
	static class ChildViewHolder
	{
		TextView txtTodoName;
		TextView txtTodoDesc;
	}
	
	/**
	 * Caches the heading text view of a group row.
	 */
	static class GroupViewHolder
	{
		TextView txtTodoType;
	}

}
