/*
 * Binds the project list to an expandable list, with group titles from one list of strings and
 * project rows from a parallel list of lists. Both view methods reuse recycled rows through a tag
 * holder, so each layout is inflated and searched only once per row view. Group and child data
 * come from the inherited getGroup and getChild.
 */
package com.mellerel.Digicamp.project;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableAdapter;

import java.util.ArrayList;

public class ProjectExpandableAdapter extends BaseExpandableAdapter<String, ProjectBean> {
	
	public ProjectExpandableAdapter(Context context,
			ArrayList<String> groupList,
			ArrayList<ArrayList<ProjectBean>> listOfChildList) {
		
		super(context, groupList, listOfChildList);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// TextView is cached in a holder stored as the view's tag; a recycled view reuses its
		// holder and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_child_project, null);
			holder = new ChildViewHolder();
			holder.txtProjectTitle = (TextView) convertView.findViewById(R.id.txtProjectTitle);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ProjectBean bean = getChild(groupPosition, childPosition);
		// Only the project name is shown; any other ProjectBean fields are ignored here.
		holder.txtProjectTitle.setText(bean.getName());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_group, null);
			holder = new GroupViewHolder();
			holder.txtProjectType = (TextView) convertView.findViewById(R.id.txtGroupTitle);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// The group label is the string at that position, for example "Recent", "Active" or
		// "Archived" as supplied by ProjectMainActivity.
		holder.txtProjectType.setText(getGroup(groupPosition));
		
		return convertView;
	}
	
	static class GroupViewHolder {
		
		TextView txtProjectType;
	}
	
	static class ChildViewHolder {
		
		TextView txtProjectTitle;
	}
}
