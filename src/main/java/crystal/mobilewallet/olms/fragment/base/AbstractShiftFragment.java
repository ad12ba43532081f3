/*
 * Colours calendar days by their shift schedule and prints each shift's start and end times.
 * onPreDraw takes the day's cached IAggregateData and, when it has both shift times, picks one
 * background; the first match wins, in the order week-off, holiday, leave, then the default
 * selector. onPostDraw writes the start time at the top right and the end time at the bottom right
 * in 12-hour form, except on holidays, in white on leave days. getLegends returns four labelled
 * entries for week off, holiday, leave and no shift.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;

import java.util.Date;

public abstract class AbstractShiftFragment extends
		AbstractAggregateDataFragment {

	/**
	 * All four backgrounds are loaded in onCreate and only applied to cells in onPreDraw.
	 */
	private Drawable backgroundViolet;
	private Drawable backgroundHoliday;
	private Drawable backgroundWeekoff;
	private Drawable background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// styling
		backgroundViolet = getResources().getDrawable(
				R.drawable.attendance_cell_violet_bg);
		backgroundHoliday = getResources().getDrawable(
				R.drawable.attendance_cell_orange_bg);
		backgroundWeekoff = getResources().getDrawable(
				R.drawable.attendance_cell_bluebg);
		background = getResources().getDrawable(R.drawable.event_selector);
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		IAggregateData shift = null;
		boolean drawn = false;

		shift = (IAggregateData) calendarView.getCache(date);
		if (shift != null && shift != NULL_VALUE
				&& shift.getShiftStart() != null && shift.getShiftEnd() != null) {
			// Because the checks run in this order, a day flagged as both week-off and holiday
			// gets the week-off background.
			if (shift.getIsWeekOff()) {
				drawn = true;
				backgroundWeekoff.setState(cell.getState());
				backgroundWeekoff.setBounds(cell.getBounds());
				backgroundWeekoff.draw(canvas);
			} else if (shift.getIsHoliday()) {
				drawn = true;
				backgroundHoliday.setState(cell.getState());
				backgroundHoliday.setBounds(cell.getBounds());
				backgroundHoliday.draw(canvas);
			} else if (shift.hasLeaveWholeDay()) {
				drawn = true;
				backgroundViolet.setState(cell.getState());
				backgroundViolet.setBounds(cell.getBounds());
				backgroundViolet.draw(canvas);
			} else if (shift.hasLeave()) {
				drawn = true;
				backgroundViolet.setState(cell.getState());
				backgroundViolet.setBounds(cell.getBounds());
				backgroundViolet.draw(canvas);
			} else {
				drawn = true;
				background.setState(cell.getState());
				background.setBounds(cell.getBounds());
				background.draw(canvas);
			}

		}

		return drawn;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell, Date date) {
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell, Date date) {

		IAggregateData shift = (IAggregateData) calendarView.getCache(date);
		// Both shift times are required, and holidays get no time text at all.
		if (shift != null && shift.getShiftStart() != null
				&& shift.getShiftEnd() != null && !shift.getIsHoliday()) {

			int pad = (int) (5 * oneDP);

			String shiftStart = Constants.HH_MM_12_HOURS.format(shift
					.getShiftStart());
			String shiftEnd = Constants.HH_MM_12_HOURS.format(shift
					.getShiftEnd());

			Rect r = cell.getBounds();

			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));
			// White text is used on leave days, which have the violet background; other days use a
			// fixed colour.
			if (shift.hasLeaveWholeDay() || shift.hasLeave())
				mTextPaint.setColor(Color.WHITE);
			else
				mTextPaint.setColor(-16051217);

			if (shiftStart.length() > 0) {
				mTextPaint.getTextBounds(shiftStart, 0, shiftStart.length(),
						textRect);

				// Start is right-aligned with its baseline pad plus the text height below the top,
				// e.g. top 0, pad 7 and height 12 give y 19.
				int x = r.right - pad - textRect.width();
				int y = r.top + pad + textRect.height();

				canvas.drawText(shiftStart, x, y, mTextPaint);
			}

			if (shiftEnd.length() > 0) {
				mTextPaint.getTextBounds(shiftEnd, 0, shiftEnd.length(),
						textRect);

				int x = r.right - pad - textRect.width();
				int y = r.bottom - pad;

				canvas.drawText(shiftEnd, x, y, mTextPaint);
			}
		}
	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(-9580563,
				"Week Off");
		LegendAdapter.LegendItem holiday = new LegendAdapter.LegendItem(-26368, "Holiday");
		LegendAdapter.LegendItem leaveOrFhsh = new LegendAdapter.LegendItem(-5942550,
				"Leave or FH/SH");
		LegendAdapter.LegendItem noEvent = new LegendAdapter.LegendItem(-1,
				"No Shift");
		// The entries are returned in this order, each with its colour value passed to LegendItem
		// as given.
		LegendAdapter.LegendItem[] legends = { weekOff, holiday, leaveOrFhsh, noEvent };
		return legends;
	}

}
