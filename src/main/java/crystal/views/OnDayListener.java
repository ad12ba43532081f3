package crystal.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.Date;

/**
 * Per-day callbacks of CalendarView. Every date is the day at 00:00.
 */
public interface OnDayListener {
	/**
	 * Called before the day's number is drawn at (x, y): x is the number's centre and y its
	 * baseline, datePaint the paint it is drawn with. Returns true when the listener drew the
	 * number itself, so the calendar draws none.
	 */
	boolean onDrawDate(Canvas canvas, Drawable dateDrawable, Date date, TextPaint datePaint, int x, int y);

	/**
	 * Not used by the calendar, which draws no state of its own.
	 */
	@Deprecated
	CalendarView.State getEventState(Date date);

	/**
	 * The count shown on the day when the calendar shows event counts; 0 or less shows none.
	 */
	int getEventCount(Date date);

	void onDateClicked(Date date);
}
