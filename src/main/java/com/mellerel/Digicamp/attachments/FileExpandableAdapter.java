/*
 * Renders an expandable list with heading strings as groups and attachments as children. A child
 * row shows the file name, the detailed description and an icon chosen from the name's extension.
 * Both kinds of row reuse recycled views, keeping their looked-up widgets in a holder stored in
 * the view's tag.
 */
package com.mellerel.Digicamp.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableAdapter;

import java.util.ArrayList;

public class FileExpandableAdapter extends BaseExpandableAdapter<String, AttachmentBean>
{
	static class ChildViewHolder 
	{
		ImageView imgFileIcon;
		TextView txtFileName;
		TextView txtFileDescription;
	}
	
	static class GroupViewHolder
	{
		TextView txtDate;
	}
	
	public FileExpandableAdapter(Context context, ArrayList<String> group,
			ArrayList<ArrayList<AttachmentBean>> child) {
		super(context, group, child);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;
		
		// A row is inflated only when no recycled view is passed in; the holder lets later binds
		// skip findViewById.
		if( convertView == null )
		{
			convertView = mInflater.inflate(R.layout.raw_file, null);
			holder = new ChildViewHolder();
			holder.imgFileIcon = (ImageView) convertView.findViewById(R.id.imgFileIcon);
			holder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
			holder.txtFileDescription = (TextView) convertView.findViewById(R.id.txtFileDescription);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		AttachmentBean bean = getChild(groupPosition, childPosition);
		
		// Set Text Data
		holder.txtFileName.setText( bean.getName() );
		holder.txtFileDescription.setText( bean.getDetailedDescription() );
		
		// Set Icon
		String ext = bean.getName().substring( bean.getName().lastIndexOf(".") + 1 );
		// The extension is whatever follows the last dot of the name and is matched without case,
		// so "Plan.PDF" gets the pdf icon. A name with no dot yields the whole name, which usually
		// falls through to the file icon. Unlike AttachmentBean.getIconUrl, this checks the name,
		// not the URL, and also maps odt to the doc icon.
		if( ext.equalsIgnoreCase("pdf") )
		{
			holder.imgFileIcon.setImageResource( R.drawable.pdf );
		}
		else if ( ( ext.equalsIgnoreCase("doc") ) || ( ext.equalsIgnoreCase("docx") ) ||
				( ext.equalsIgnoreCase("odt")) )
		{
			holder.imgFileIcon.setImageResource( R.drawable.doc );
		}
		else
		{
			holder.imgFileIcon.setImageResource( R.drawable.file );
		}
		
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupViewHolder holder;
		
		if( convertView == null )
		{
			convertView = mInflater.inflate(R.layout.raw_group, null);
			holder = new GroupViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtGroupTitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// In FilesActivity each group string is a formatted date heading.
		holder.txtDate.setText( getGroup(groupPosition) );
		
		return convertView;
	}
}
