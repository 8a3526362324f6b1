/*
 * Array adapter that draws MessageBean rows for a list, reusing row views through a ViewHolder
 * kept in each view's tag. Row background reflects the bean's read flag. The adapter keeps its own
 * reference to the list it was given, so add(message, position) inserts into that same backing
 * list and then triggers a redraw.
 */
package com.mellerel.Digicamp.message;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellerel.Digicamp.R;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MessageBean> {
	
	private LayoutInflater inflater;
	/**
	 * This is the same list handed to the superclass, so changes made through it are what getItem
	 * and getCount see.
	 */
	private ArrayList<MessageBean> data;
	
	public MessageAdapter(Context context, ArrayList<MessageBean> data) {
		super(context, R.layout.raw_title_description, data );
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// A row is inflated and its views looked up only when no recycled view is offered; the
		// holder is saved in the tag so later calls skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.raw_messages, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
			holder.txtMessageBy = (TextView) view.findViewById(R.id.txtMessageBy);
			holder.txtPostDate = (TextView) view.findViewById(R.id.txtPostDate);
			holder.txtTotalComments = (TextView) view.findViewById(R.id.txtTotalComments);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MessageBean bean = getItem(position);
		// Read and unread messages get different translucent backgrounds; the read flag is set
		// when the detail screen shows a message.
		if (bean.isRead()) {
			view.setBackgroundColor(Color.parseColor("#88FFFFFF"));
		} else {
			view.setBackgroundColor(Color.parseColor("#88CCCCCC"));
		}
		
		holder.txtTitle.setText(bean.getTitle());
		holder.txtMessageBy.setText(bean.getAuthorName());
		holder.txtPostDate.setText(bean.getFormattedPostDate());
		// The count is turned into a String because setText(int) would treat the number as a
		// resource id.
		holder.txtTotalComments.setText(String.valueOf(bean.getCommentCount()));
		return view;
	}
	
	/**
	 * Inserts at the given index, shifting later rows down, for example position 0 puts the
	 * message at the top. An index past the list size throws IndexOutOfBoundsException.
	 */
	public void add(MessageBean message, int position) {
		data.add(position, message);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public TextView txtMessageBy;
		public TextView txtPostDate;
		public TextView txtTotalComments;
		public TextView txtTitle;
	}
}
