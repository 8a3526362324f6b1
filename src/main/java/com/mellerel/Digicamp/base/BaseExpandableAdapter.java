/*
 * Serves expandable-list rows from two parallel lists: a group list and a list of child lists with
 * the same indexes. addSection and removeSection always change both lists together, so index i of
 * each stays paired; a change made to only one list would show children under the wrong group. The
 * list view asks getGroupCount and getChildrenCount for sizes, and getGroup and getChild for the
 * data that a subclass's row views display.
 */
package com.mellerel.Digicamp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Common base of the expandable adapters. Group i owns the child list at index i. Both lists are
 * kept by reference, so the screens change them in place and then call notifyDataSetChanged.
 * Subclasses supply getGroupView and getChildView.
 */
public abstract class BaseExpandableAdapter<G, C> extends BaseExpandableListAdapter {

	protected LayoutInflater mInflater;
	private ArrayList<G> groups;
	private ArrayList<ArrayList<C>> children;

	protected BaseExpandableAdapter(Context context, ArrayList<G> groups,
			ArrayList<ArrayList<C>> children) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Appends a group with its children.
	 */
	public void addSection(G group, ArrayList<C> childList) {
		groups.add(group);
		children.add(childList);
	}

	/**
	 * Inserts a group with its children at the given index.
	 */
	public void addSection(int index, G group, ArrayList<C> childList) {
		// Both inserts use the same index. An index beyond the current size throws
		// IndexOutOfBoundsException from the group list first, before either list has changed.
		groups.add(index, group);
		children.add(index, childList);
	}

	/**
	 * Removes the group at the given index together with its children.
	 */
	public void removeSection(int index) {
		groups.remove(index);
		children.remove(index);
	}

	@Override
	public G getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A section added with a null child list counts as having no children instead of throwing.
		ArrayList<C> childList = children.get(groupPosition);
		return childList == null ? 0 : childList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (the first child of every group is 0), so they are unique
		// only within a group; hasStableIds returns false, so the list view does not treat these
		// ids as lasting identities.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// Children must be selectable, or the screens' onChildClick handlers never fire.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
