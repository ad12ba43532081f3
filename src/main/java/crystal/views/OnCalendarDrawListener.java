package crystal.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * Drawing callbacks of CalendarView for each day cell. dateDrawable is the cell's background:
 * its bounds are the cell and its state tells pressed (touched), selected (today) and enabled (a
 * day of the shown month). The canvas is clipped to the cell.
 */
public interface OnCalendarDrawListener {
	/**
	 * Returns true when the listener drew the cell's background, so the calendar draws none.
	 */
	boolean onPreDraw(Canvas canvas, Drawable dateDrawable, Date date);

	/**
	 * Called after the background, before the day's number.
	 */
	void onDraw(Canvas canvas, Drawable dateDrawable, Date date);

	/**
	 * Called last, over the day's number.
	 */
	void onPostDraw(Canvas canvas, Drawable dateDrawable, Date date);
}
