/*
 * Marks past calendar days that have an excess-stay or early excess-stay time and writes those
 * times into the day cells. Both draw callbacks fetch the day's IAggregateData from calendarView's
 * cache and skip entries that are null or NULL_VALUE. onPreDraw paints the selector background for
 * qualifying days not after today. onPostDraw then writes the early excess-stay time at the top
 * right and the excess-stay time at the bottom left, both in 24-hour HH:mm. The help menu item is
 * hidden and no legend is supplied.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;

import java.util.Date;

public abstract class AbstractExcessStayFragment extends AbstractAggregateDataFragment {

	/**
	 * Loaded in onCreate, so onPreDraw can only paint after onCreate has run.
	 */
	private Drawable background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// styling
		background = getResources().getDrawable(R.drawable.event_selector);
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		Date today = DateTimeHelper.getTodayDate();

		IAggregateData excessStay = null;
		boolean drawn = false;

		// only days up to today are highlighted
		if (date.after(today))
			drawn = false;
		else {
			excessStay = (IAggregateData) calendarView.getCache(date);

			// A record needs at least one of the two times to be highlighted; one with neither is
			// left plain.
			if (excessStay != null
					&& excessStay != NULL_VALUE
					&& (excessStay.getExcessStay() != null || excessStay
							.getEarlyExcessStay() != null)) {
				// Even for a date up to today, the record's own beforeToday check must also pass
				// before the background is drawn.
				if (excessStay.beforeToday()) {

					drawn = true;

					// Copying the cell's state lets the selector show the cell's pressed or
					// selected look, and the bounds place it exactly over the cell.
					background.setState(cell.getState());
					background.setBounds(cell.getBounds());
					background.draw(canvas);
				}
			}
		}
		return drawn;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell, Date date) {
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell, Date date) {
		Date today = DateTimeHelper.getTodayDate();

		IAggregateData excessStay = null;

		if (!date.after(today)) {
			excessStay = (IAggregateData) calendarView.getCache(date);

			if (excessStay != null
					&& excessStay != NULL_VALUE
					&& excessStay.getDate() != null) {
				// The product is truncated to an int, e.g. oneDP 1.5 gives a pad of 7.
				int pad = (int) (5 * oneDP);

				String excesStayStart = "";
				String excessStayEnd = "";

				// Each time stays an empty string unless it is set and the record is beforeToday,
				// so the length checks below skip it.
				if (excessStay.getExcessStay() != null
						&& excessStay.beforeToday()) {
					excesStayStart = Constants.HH_MM_24_HOURS
							.format(excessStay.getExcessStay());
				}
				if (excessStay.getEarlyExcessStay() != null
						&& excessStay.beforeToday()) {
					excessStayEnd = Constants.HH_MM_24_HOURS
							.format(excessStay.getEarlyExcessStay());
				}

				Rect r = cell.getBounds();

				mTextPaint.setTextSize(getResources().getDimension(
						R.dimen.calendar_text_size));
				mTextPaint.setColor(-1438194);

				if (excessStayEnd.length() > 0) {
					// The text is measured so it can be right-aligned: x = right - pad - width,
					// and the baseline sits pad plus the text height below the top; e.g. right
					// 200, pad 7 and width 30 give x 163.
					mTextPaint.getTextBounds(excessStayEnd, 0,
							excessStayEnd.length(), textRect);

					int x = r.right - pad - textRect.width();
					int y = r.top + pad + textRect.height();

					canvas.drawText(excessStayEnd, x, y, mTextPaint);
				}

				if (excesStayStart.length() > 0) {
					String text = excesStayStart;
					// The start time is left-aligned with its baseline pad above the bottom edge,
					// so it needs no measuring.
					int x = r.left + pad;
					int y = r.bottom - pad;

					canvas.drawText(text, x, y, mTextPaint);
				}
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem menuHelp = menu.findItem(R.id.action_help);
		menuHelp.setVisible(false);

	}

	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		return null;
	}

}
