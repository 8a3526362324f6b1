/*
 * Renders milestones through the paired group and child lists that BaseExpandableAdapter keeps.
 * Group rows show the heading string as it is. Child rows reuse the to-do row layout and show the
 * milestone title above a line built from the deadline and the responsible party.
 */
package com.mellerel.Digicamp.milestone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableAdapter;
import com.mellerel.Digicamp.util.DateUtils;

import java.util.ArrayList;

/**
 * Groups are the "Current" and "Completed" headings; each group's children are its milestones.
 */
public class MilestoneExpandableAdapter extends BaseExpandableAdapter<String, MilestoneBean> {

	public MilestoneExpandableAdapter(Context context, ArrayList<String> group,
			ArrayList<ArrayList<MilestoneBean>> child) {
		super(context, group, child);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;
		// A recycled row reuses the view lookups stored in its tag instead of inflating again.
		// Milestones have no row layout of their own, so the to-do row is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_child_todo, null);
			holder = new ChildViewHolder();
			// The to-do row's name and description views hold the milestone's title and its
			// deadline line.
			holder.txtMilestoneTitle = (TextView) convertView.findViewById(R.id.txtTodoName);
			holder.txtMilestoneDesc = (TextView) convertView.findViewById(R.id.txtTodoDescription);
			convertView.setTag(holder);
		} else {
			// ExpandableListView recycles group rows and child rows separately, so a child row's
			// tag is always a ChildViewHolder.
			holder = (ChildViewHolder) convertView.getTag();
		}

		// In the second line, a deadline that is empty or does not parse appears unchanged, and a
		// null deadline or responsible party name prints as the text null.
		MilestoneBean bean = getChild(groupPosition, childPosition);
		holder.txtMilestoneTitle.setText(bean.getTitle());
		// The second line shows the deadline, then the responsible party.
		holder.txtMilestoneDesc.setText(DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", bean.getDeadLineDate())
				+ " - " + bean.getResponsiblePartyName());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_group, null);
			holder = new GroupViewHolder();
			holder.txtMilestoneType = (TextView) convertView.findViewById(R.id.txtGroupTitle);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// getGroup returns the heading String itself, so setText takes it directly.
		holder.txtMilestoneType.setText(getGroup(groupPosition));
		return convertView;
	}

	/**
	 * Tag payload for group rows.
	 */
	static class GroupViewHolder {
		TextView txtMilestoneType;
	}

	/**
	 * Tag payload for child rows.
	 */
	static class ChildViewHolder {
		TextView txtMilestoneTitle;
		TextView txtMilestoneDesc;
	}
}
