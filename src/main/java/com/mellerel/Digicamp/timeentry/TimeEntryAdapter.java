/*
 * Binds TimeEntryBean rows to raw_time_entry views, caching each row's child views in a ViewHolder
 * kept in the view's tag so that recycled rows skip the lookups. getView shows the to-do title as
 * a colored "TO-DO" badge, the to-do name in parentheses, and the description, hiding each one
 * when it is blank. getTotalHours sums the parseable hour values for the list screen's total line.
 */
package com.mellerel.Digicamp.timeentry;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellerel.Digicamp.R;

import java.util.ArrayList;

/**
 * A time-entry adapter. It represents single time-entry object as sub-view of list.
 * 
 */
public class TimeEntryAdapter extends ArrayAdapter<TimeEntryBean> {

	/**
	 * Kept so that getTotalHours can sum the same list that is passed to the superclass.
	 */
	private ArrayList<TimeEntryBean> data;
	private LayoutInflater inflater;

	/**
	 * Instantiates a new time-entry adapter.
	 * 
	 * @param context
	 *            the UI context
	 * @param data
	 *            the list data
	 */
	public TimeEntryAdapter(Context context, ArrayList<TimeEntryBean> data) {
		super(context, R.layout.raw_time_entry, data);
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its views are cached; since recycled rows keep old
		// values, every optional field below is either set or hidden on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.raw_time_entry, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtTodoName = (TextView) convertView.findViewById(R.id.txtTodoName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
			holder.txtPersonName = (TextView) convertView.findViewById(R.id.txtPersonName);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TimeEntryBean bean = getItem(position);
		if (bean.getTodoItemContent() != null && bean.getTodoItemContent().trim().length() != 0) {
			// The label " TO-DO  " has eight characters; the span 0 to 7 styles " TO-DO " as a
			// badge with white text on a colored background, leaving the last space as an unstyled
			// gap before the content.
			Spannable span = new SpannableString(" TO-DO  " + bean.getTodoItemContent());
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new BackgroundColorSpan(Color.parseColor("#FFC67600")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txtTitle.setVisibility(View.VISIBLE);
			holder.txtTitle.setText(span);
		} else {
			holder.txtTitle.setVisibility(View.GONE);
		}

		if (bean.getTodoName() != null && bean.getTodoName().trim().length() != 0) {
			// The whole parenthesised name, for example "(Design)", is colored as one span.
			String todoNameText = "(" + bean.getTodoName() + ")";
			Spannable span = new SpannableString(todoNameText);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF224DE1")), 0, todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txtTodoName.setVisibility(View.VISIBLE);
			holder.txtTodoName.setText(span);
		} else {
			holder.txtTodoName.setVisibility(View.GONE);
		}

		holder.txtDate.setText(bean.getFormattedDate());
		holder.txtPersonName.setText("by " + bean.getPersonName());
		// The hours are shown as the raw stored string, unlike the total, which is reformatted.
		holder.txtTime.setText(bean.getHours());
		if (bean.getDescription() != null && bean.getDescription().trim().length() != 0) {
			holder.txtDescription.setVisibility(View.VISIBLE);
			holder.txtDescription.setText(bean.getDescription());
		} else {
			holder.txtDescription.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Each entry's hours are parsed as a float, and any value that throws (null or non-numeric) is
	 * skipped; for example, "1.5", "2" and "abc" give "3.50". A null list gives "0.0".
	 * String.format uses the default locale, so the decimal separator may vary by locale.
	 */
	public String getTotalHours() {
		String hoursFormat = "%.2f";
		if (data != null) {
			float totalHours = 0;
			for (TimeEntryBean bean : data) {
				try {
					totalHours += Float.parseFloat(bean.getHours());
				} catch (Exception e) {
					// entries with unparsable hours are skipped
				}
			}
			return String.format(hoursFormat, totalHours);
		}
		return "0.0";
	}

	/**
	 * Cached child views of one row, stored in its tag by getView.
	 */
	static class ViewHolder {
		TextView txtTitle, txtTodoName, txtDate, txtTime, txtPersonName, txtDescription;
	}
}
