/*
 * Builds the list of dates for a month grid and renders each date as a cell. currentCalendar is
 * the shared state: the constructor sets it to the 1st of the current month at midnight, prevMonth
 * and nextMonth shift it and rebuild the days, and getView compares each date's month with it to
 * pick the text color. Milestone counts come from getMilestones, which matches each cell's date,
 * written as yyyy-MM-dd, against each milestone's deadline text, so setMilestones needs beans
 * whose deadlines use that form.
 */
package com.mellerel.Digicamp.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.milestone.MilestoneBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Grid adapter for one month. Every cell is a real day: the weeks are completed with days of the
 * previous and next month, which are shown dimmer. Each cell shows the day number and the count of
 * milestones due that day.
 */
public class CalendarAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The first day of the displayed month, at midnight.
	 */
	private Calendar currentCalendar;
	/**
	 * The dates shown, one per cell, always a whole number of weeks long; only buildDays fills it.
	 */
	private ArrayList<Date> days;
	/**
	 * Starts empty so cells render before setMilestones runs; it must never be null, because
	 * getMilestones iterates it for every cell.
	 */
	private ArrayList<MilestoneBean> milestones;
	/**
	 * The format of a milestone's deadline.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		days = new ArrayList<Date>();
		milestones = new ArrayList<MilestoneBean>();

		// Zeroing the time fields puts every date that buildDays derives from this calendar at
		// midnight.
		currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		// Builds the grid right away, so getCount is correct before the month is ever changed.
		buildDays();
	}

	public void setMilestones(ArrayList<MilestoneBean> milestones) {
		this.milestones = milestones;
		notifyDataSetChanged();
	}

	public Calendar getCurrentCalendar() {
		return currentCalendar;
	}

	public void prevMonth() {
		// Calendar.add rolls the year over, so a step back from January gives December of the year
		// before; the day stays the 1st, so month lengths never clamp it.
		currentCalendar.add(Calendar.MONTH, -1);
		buildDays();
		notifyDataSetChanged();
	}

	public void nextMonth() {
		currentCalendar.add(Calendar.MONTH, 1);
		buildDays();
		notifyDataSetChanged();
	}

	/**
	 * Returns the milestones whose deadline is the given day, or null when there are none.
	 */
	public ArrayList<MilestoneBean> getMilestones(Date date) {
		// Formatting the cell date with the deadline's own pattern lets a plain string compare
		// find matches, with the time of day ignored.
		String day = format.format(date);
		// The list is created only on the first match, so a day with no milestones costs no
		// allocation.
		ArrayList<MilestoneBean> result = null;
		for (MilestoneBean bean : milestones) {
			if (day.equals(bean.getDeadLineDate())) {
				if (result == null) {
					result = new ArrayList<MilestoneBean>();
				}
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * Fills the cells from the start of the week holding the 1st to the end of the week holding
	 * the month's last day.
	 */
	private void buildDays() {
		// Working on a clone leaves currentCalendar on the 1st, which getView and the next month
		// change rely on.
		Calendar cal = (Calendar) currentCalendar.clone();
		// Days between the start of the week and the 1st. Example: weeks start on Sunday (1) and
		// the 1st is a Wednesday (4), so (4 - 1 + 7) % 7 = 3 leading days; the + 7 keeps the
		// result from going negative when the week starts on Monday.
		int leading = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		int cells = leading + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rounds up to whole weeks. Example: 3 leading days plus 31 days gives 34, and (34 + 6) /
		// 7 * 7 = 35 cells, which is five rows.
		cells = (cells + 6) / 7 * 7;
		cal.add(Calendar.DAY_OF_MONTH, -leading);

		days.clear();
		for (int i = 0; i < cells; i++) {
			// Each getTime call returns a separate Date, so the later add calls do not change
			// entries already stored.
			days.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Date getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_my_calendar, null);
			holder = new ViewHolder();
			holder.txtCalDate = (TextView) convertView.findViewById(R.id.txtCalDate);
			holder.txtEventCount = (TextView) convertView.findViewById(R.id.txtEventCount);
			// Keeps the layout's own text colors once per view, so a recycled cell that was grayed
			// can get them back.
			holder.dateColors = holder.txtCalDate.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date date = getItem(position);
		// A new calendar per cell reads the day and month of the date in the device's time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		holder.txtCalDate.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		// Days of the previous and next month are dimmed.
		if (cal.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)) {
			// Comparing the month alone is enough, because a grid spans at most three consecutive
			// months and so never shows the same month number from another year.
			holder.txtCalDate.setTextColor(holder.dateColors);
		} else {
			holder.txtCalDate.setTextColor(Color.GRAY);
		}

		ArrayList<MilestoneBean> dayMilestones = getMilestones(date);
		if (dayMilestones == null) {
			// INVISIBLE keeps the count's space in the layout and hides a count left over from a
			// recycled cell.
			holder.txtEventCount.setVisibility(View.INVISIBLE);
		} else {
			holder.txtEventCount.setText(String.valueOf(dayMilestones.size()));
			holder.txtEventCount.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Cached view lookups stored in each cell's tag, plus the original date colors.
	 */
	static class ViewHolder {
		TextView txtCalDate;
		TextView txtEventCount;
		ColorStateList dateColors;
	}
}
