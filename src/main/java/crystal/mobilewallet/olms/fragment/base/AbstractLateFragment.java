/*
 * Highlights late-arrival days on a calendar and marks any deviation request raised for them.
 * onCreate reads the deviation-request setting from the Login singleton and loads the drawables.
 * onPreDraw paints a background for past late entries and lays a stripe over days up to yesterday
 * that have a deviation type. onDrawDate draws a circle behind the day number, coloured by the
 * request's status. onPostDraw writes the late times in the cell's right corners. All callbacks
 * read the day's IAggregateData from calendarView's cache and treat NULL_VALUE like a missing
 * entry.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ScreenHelper;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractLateFragment extends AbstractAggregateDataFragment {

	/**
	 * When this is NO, both the stripe and the status circle are skipped and only the plain late
	 * highlight remains.
	 */
	private DRequestTypeEnum deviationRequest;
	private Drawable background;
	private Drawable drawableStripe;
	/**
	 * textBounds, mCirclePaint and dummyCalendar are reused on every date draw, so one set of
	 * objects serves all cells.
	 */
	private Rect textBounds = new Rect();
	private Paint mCirclePaint = new Paint();
	Calendar dummyCalendar = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		// The setting and both drawables are only assigned when a Login singleton exists.
		if (login != null) {
			deviationRequest = Login.getSingleton().getdRequestStatus();
			drawableStripe = getResources().getDrawable(R.drawable.stripe);

			// styling
			background = getResources().getDrawable(R.drawable.event_selector);
		}
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
		Date today = DateTimeHelper.getTodayDate();

		IAggregateData late = null;
		boolean drawn = false;

		// only days up to today are highlighted
		if (date.after(today))
			drawn = false;
		else {
			late = (IAggregateData) calendarView.getCache(date);

			// The background is painted first so that the stripe drawn below lands on top of it.
			drawn = drawBackground(canvas, cell, late);
			// The stripe is limited to dates not after yesterday, so today can be highlighted but
			// is never striped.
			Date yesterDay = DateTimeHelper.getTodayDate(-1);

			if (deviationRequest != DRequestTypeEnum.NO && late != null
					&& late != NULL_VALUE
					&& late.getLate() != null) {

				if (!date.after(yesterDay)) {

					if (late.getdType() != null && late.getdType().length() > 0) {
						drawn = true;
						drawableStripe.setState(cell.getState());
						drawableStripe.setBounds(cell.getBounds());
						drawableStripe.draw(canvas);
					}

				}

			}
		}
		return drawn;
	}

	/**
	 * Part of onPreDraw: draws the cell background for a single-shift late
	 * entry or for a first-half or second-half late entry.
	 */

	public boolean drawBackground(Canvas canvas, Drawable cell,
			IAggregateData late) {
		boolean drawn;
		// The single-shift late value counts only for records that are not dual-shift, while a
		// first-half or second-half late counts for any record. E.g. a dual-shift record with only
		// getLate set draws nothing, but the same record with a first-half late gets the
		// background.
		if ((late == null || late.isDualShift() || late == NULL_VALUE
				|| late.getLate() == null)
				&& (late == null || late.getFHLate() == null)
				&& (late == null || late.getSHLate() == null)) {

			drawn = false;
		} else {
			drawn = true;
			background.setState(cell.getState());
			background.setBounds(cell.getBounds());
			background.draw(canvas);
		}
		return drawn;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cell, Date date) {
	}

	/**
	 * Passes a date click on to the superclass handler.
	 */
	public void showSuperOnDateClicked(Date date) {
		super.onDateClicked(date);
	}

	/**
	 * Draws a status circle behind the date of a past late entry that has a
	 * deviation request; all other dates are drawn by the superclass.
	 */

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable cell, Date date,
			TextPaint textPaint, int x, int y) {
		// This local variable shadows the field of the same name, so the setting is read as
		// this.deviationRequest.
		IAggregateData deviationRequest = (IAggregateData) calendarView
				.getCache(date);
		boolean drawn;
		if (this.deviationRequest != DRequestTypeEnum.NO && deviationRequest !=null && deviationRequest != NULL_VALUE
				&& deviationRequest.getLate() != null) {

			// Unlike the other callbacks, this compares against the current instant rather than
			// today's date.
			if (date.after(new Date())) {
				drawn = super.onDrawDate(canvas, cell, date, textPaint, x,
						y);
			} else {
				if (deviationRequest.getdType() != null
						&& deviationRequest.getdType().length() > 0) {
					// the date text itself is still drawn by the caller
					drawn = false;

					dummyCalendar.setTime(date);
					String text = new StringBuilder(String
							.valueOf(dummyCalendar.get(Calendar.DAY_OF_MONTH)))
							.toString();

					// For a status other than these three, the paint keeps whatever colour it
					// arrived with.
					if (deviationRequest.getRequestStatus() == RequestStatusEnum.PENDING) {
						textPaint.setColor(Color.BLACK);

					} else if (deviationRequest.getRequestStatus() == RequestStatusEnum.APPROVED
							|| deviationRequest.getRequestStatus() == RequestStatusEnum.REJECTED)
						textPaint.setColor(Color.WHITE);

					textPaint.getTextBounds(text, 0, text.length(), textBounds);

					// The radius is the larger text dimension plus one dp, e.g. bounds of 14 by 10
					// with 1 dp = 3 px give 17.
					float mRadius = Math.max(textBounds.width(),
							textBounds.height())
							+ ScreenHelper.getDPToPixel(getActivity(), 1);

					// Because mCirclePaint is a shared field, an unlisted status reuses the colour
					// set by the previous circle.
					if (deviationRequest.getRequestStatus() == RequestStatusEnum.APPROVED) {
						mCirclePaint.setColor(-16474587);
					} else if (deviationRequest.getRequestStatus() == RequestStatusEnum.REJECTED) {
						mCirclePaint.setColor(-509382);
					} else if (deviationRequest.getRequestStatus() == RequestStatusEnum.PENDING) {
						mCirclePaint.setColor(-1117692);
					}

					// The centre is raised by half the text height from baseline y, so the circle
					// sits around the middle of the digits.
					canvas.drawCircle(x, y - textBounds.height() / 2, mRadius,
							mCirclePaint);
				}
				else {
					drawn = super.onDrawDate(canvas, cell, date, textPaint, x,
							y);

				}
			}

		}
		else {
			drawn = super.onDrawDate(canvas, cell, date, textPaint, x,
					y);

		}

		return drawn;

	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable cell, Date date) {
		Date today = DateTimeHelper.getTodayDate();

		IAggregateData late = null;

		if (!date.after(today)) {
			late = (IAggregateData) calendarView.getCache(date);

			if (late != null && late != NULL_VALUE
					&& late.getDate() != null) {

				int pad = (int) (5 * oneDP);

				String lateStart = "";
				String lateEnd = "";
				// A single-shift record needs the late value, its start and its end all set, and
				// shows start and end in 12-hour form. A dual-shift record shows its first-half
				// and second-half lates each on its own, in 24-hour form.
				if (!late.isDualShift()) {
					if (late.getLate() != null && late.getLateStart() != null
							&& late.getLateEnd() != null) {

						lateStart = Constants.HH_MM_12_HOURS.format(late
								.getLateStart());
						lateEnd = Constants.HH_MM_12_HOURS.format(late
								.getLateEnd());
					}
				} else {
					if (late.getFHLate() != null) {

						lateStart = Constants.HH_MM_24_HOURS.format(late
								.getFHLate());
					}
					if (late.getSHLate() != null) {

						lateEnd = Constants.HH_MM_24_HOURS.format(late
								.getSHLate());
					}
				}
				Rect r = cell.getBounds();

				mTextPaint.setTextSize(10 * oneDP);
				mTextPaint.setColor(-1438194);

				if (lateStart.length() > 0) {
					mTextPaint.getTextBounds(lateStart, 0, lateStart.length(),
							textRect);

					int x = r.right - pad - textRect.width();
					int y = r.top + pad + textRect.height();

					canvas.drawText(lateStart, x, y, mTextPaint);
				}

				if (lateEnd.length() > 0) {
					// The text is measured again because textRect still holds the start text's
					// bounds.
					mTextPaint.getTextBounds(lateEnd, 0, lateEnd.length(),
							textRect);

					int x = r.right - pad - textRect.width();
					// Both times are right-aligned: the start sits near the top and the end has
					// its baseline pad above the bottom.
					int y = r.bottom - pad;

					canvas.drawText(lateEnd, x, y, mTextPaint);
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
