/*
 * Paints the attendance state of each calendar day cell in a month view: coloured backgrounds, a
 * deviation stripe, a status circle behind the day number and short text labels. The calendar
 * drives each cell through onPreDraw, onDrawDate and onPostDraw. Each step reads the
 * IAggregateData cached by calendarView for that date. Single-shift days are painted over the
 * whole cell. Dual-shift days split the cell at its vertical centre, with the first half on top
 * and the second below. The drawables, paints and scratch rects are shared fields that are reset
 * before each use, because one instance paints every cell in turn.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;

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

public abstract class AbstractAttendanceFragment extends AbstractAggregateDataFragment {
	/**
	 * Scratch calendar reused by onDrawDate to pull the day-of-month out of a Date without
	 * allocating a new Calendar per cell.
	 */
	Calendar dummyCalendar = Calendar.getInstance();

	private Rect fHBound;
	private Rect sHBound;
	/**
	 * Scratch rect filled by getTextBounds when sizing the status circle; its contents are only
	 * valid right after that call.
	 */
	private Rect textBounds = new Rect();
	private Paint mCirclePaint = new Paint();
	private Paint mLinePaint = new Paint();

	/**
	 * Deviation-request setting copied from the login singleton in onCreate; any value other than
	 * NO enables the stripe and the status circle.
	 */
	private DRequestTypeEnum deviationRequest;

	protected Drawable backgroundWeekoff;
	protected Drawable backgroundHoliday;

	private Drawable backgroundPresent;

	protected Drawable backgroundUnswipe;

	protected Drawable backgroundGray;

	protected Drawable backgroundRed;

	protected Drawable backgroundViolet;

	private Drawable drawableStripe;

	/**
	 * Loads every cell drawable once, and only when a login singleton exists, so the draw
	 * callbacks need a logged-in session to have run first.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login != null) {

			fHBound = new Rect();
			sHBound = new Rect();

			deviationRequest = Login.getSingleton().getdRequestStatus();

			drawableStripe = getResources().getDrawable(R.drawable.stripe);

			backgroundUnswipe = getResources().getDrawable(
					R.drawable.attendance_cell_unswipe);

			backgroundPresent = getResources().getDrawable(
					R.drawable.attendance_cell_present);

			backgroundViolet = getResources().getDrawable(
					R.drawable.attendance_cell_violet_bg);

			backgroundGray = getResources().getDrawable(
					R.drawable.attendance_cell_gray_bg);

			backgroundRed = getResources().getDrawable(
					R.drawable.deviation_cell_background);

			backgroundHoliday = getResources().getDrawable(
					R.drawable.attendance_cell_orange_bg);

			backgroundWeekoff = getResources().getDrawable(
					R.drawable.attendance_cell_bluebg);
		}
	}

	/**
	 * Paints the cell background for past days and today, then overlays the deviation stripe, and
	 * reports whether anything was drawn. Future dates and dates with no cache entry draw nothing
	 * and return false.
	 */
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable dayBackground, Date date) {
		boolean backgroungDrawn = false;
		Date today = DateTimeHelper.getTodayDate();
		boolean isToday = today.equals(date);
		boolean isPast = date.before(today);
		boolean isFuture = date.after(today);
		Date yesterday = DateTimeHelper.getTodayDate(-1);

		if (!isFuture) {
			IAggregateData data = (IAggregateData) calendarView
					.getCache(date);

			if (data != null) {
				// Single-shift days get one full-cell background; dual-shift days are painted as
				// two half-cell passes.
				if (!data.isDualShift()) {
					backgroungDrawn = drawBackground(canvas, dayBackground,
							isPast, data);
					backgroungDrawn = drawStripeOnDeviation(canvas,
							dayBackground, date, yesterday, data,
							backgroungDrawn);

				} else {
					// The guard accepts both a null and a non-null first-half punch-in, so the
					// first-half pass runs for every cached dual-shift day.
					if (data.getFHPunchIn() != null
							|| data.getFHPunchIn() == null
							|| data.getFHPunchOut() != null) {
						backgroungDrawn = drawFHBackground(canvas,
								dayBackground, isPast, data);

						// The stripe is drawn after the background so it layers over the fill; it
						// passes through the flag unchanged when no stripe applies.
						backgroungDrawn = drawStripeOnDeviation(canvas,
								dayBackground, date, yesterday, data,
								backgroungDrawn);
					}

					if (data.getSHPunchIn() != null
							|| data.getSHPunchIn() == null
							|| data.getSHPunchOut() != null) {

						// drawSHBackground is evaluated before the OR, so the lower half is always
						// painted even when the upper half already set the flag.
						backgroungDrawn = drawSHBackground(canvas,
								dayBackground, isPast, data) || backgroungDrawn;

						backgroungDrawn = drawStripeOnDeviation(canvas,
								dayBackground, date, yesterday, data,
								backgroungDrawn);

					}
				}
			}
		}
		return backgroungDrawn;
	}

	/**
	 * Overlays the stripe across the whole cell for days up to yesterday that carry a non-empty
	 * deviation type. It returns true when drawn, otherwise the flag it was given, so earlier
	 * results are kept.
	 */
	public boolean drawStripeOnDeviation(Canvas canvas, Drawable dayBackground,
			Date date, Date yesterday, IAggregateData data,
			boolean backgroungDrawn) {
		if (deviationRequest != DRequestTypeEnum.NO && data != null
				&& data != NULL_VALUE && !date.after(yesterday)) {
			if (data.getdType() != null && data.getdType().length() > 0) {
				// Copying state and bounds from the day background makes the shared stripe
				// drawable match this cell's size and its pressed or selected look.
				drawableStripe.setState(dayBackground.getState());
				drawableStripe.setBounds(dayBackground.getBounds());
				drawableStripe.draw(canvas);
				backgroungDrawn = true;
			}
		}
		return backgroungDrawn;
	}

	/**
	 * Picks one full-cell fill by priority: holiday, week off, whole-day leave, partial leave,
	 * unswipe, past single punch, past shortfall, then no in/out punch. For example, a past
	 * holiday that is also a shortfall gets the holiday fill, because the first matching branch
	 * wins. Returns false when no case matches; plain present days get no fill here, unlike the
	 * half-cell methods.
	 */
	public boolean drawBackground(Canvas canvas, Drawable dayBackground,
			boolean isPast, IAggregateData data) {
		boolean backgroungDrawn = true;
		// Bounds are set on each call because the same drawables are also used with half-height
		// bounds by the dual-shift methods.
		Rect bounds = dayBackground.getBounds();
		if (data.getIsHoliday()) {
			backgroundHoliday.setState(dayBackground.getState());
			backgroundHoliday.setBounds(bounds);
			backgroundHoliday.draw(canvas);
		} else if (data.getIsWeekOff()) {
			backgroundWeekoff.setState(dayBackground.getState());
			backgroundWeekoff.setBounds(bounds);
			backgroundWeekoff.draw(canvas);
		} else if (data.hasLeaveWholeDay()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds);
			backgroundViolet.draw(canvas);
		} else if (data.hasLeave()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds);
			backgroundViolet.draw(canvas);
		} else if (data.getIsUnSwipe()) {
			backgroundUnswipe.setState(dayBackground.getState());
			backgroundUnswipe.setBounds(bounds);
			backgroundUnswipe.draw(canvas);
		}

		else if (data.isSinglePunch() && isPast) {
			backgroundGray.setState(dayBackground.getState());
			backgroundGray.setBounds(bounds);
			backgroundGray.draw(canvas);
		} else if (data.isShortFall() && isPast) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds);
			backgroundRed.draw(canvas);
		}

		else if (data.isNoInOutPunch()) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds);
			backgroundRed.draw(canvas);
		} else {
			backgroungDrawn = false;
		}
		return backgroungDrawn;
	}

	/**
	 * Same priority as drawBackground, but limited to the top half of the cell. It uses first-half
	 * single-punch and no in/out flags, and adds a fill for a past half with both punches. For a
	 * cell with top 100 and bottom 180, centerY is 140, so this fills rows 100 to 140.
	 */
	public boolean drawFHBackground(Canvas canvas, Drawable dayBackground,
			boolean isPast, IAggregateData data) {
		boolean backgroungDrawn = true;
		Rect bounds = dayBackground.getBounds();
		if (data.getIsHoliday()) {
			backgroundHoliday.setState(dayBackground.getState());
			backgroundHoliday.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundHoliday.draw(canvas);
		} else if (data.getIsWeekOff()) {
			backgroundWeekoff.setState(dayBackground.getState());
			backgroundWeekoff.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundWeekoff.draw(canvas);
		} else if (data.hasLeaveWholeDay()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundViolet.draw(canvas);
		} else if (data.hasLeave()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundViolet.draw(canvas);
		} else if (data.getIsUnSwipe()) {
			backgroundUnswipe.setState(dayBackground.getState());
			backgroundUnswipe.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundUnswipe.draw(canvas);
		}

		else if (data.isFHSinglePunch() && isPast) {
			backgroundGray.setState(dayBackground.getState());
			backgroundGray.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundGray.draw(canvas);
		} else if (data.isShortFall() && isPast) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundRed.draw(canvas);
		} else if (data.isFHNoInOut()) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundRed.draw(canvas);
		} else if (data.getFHPunchIn() != null && data.getFHPunchOut() != null
				&& isPast) {
			backgroundPresent.setState(dayBackground.getState());
			backgroundPresent.setBounds(bounds.left, bounds.top, bounds.right,
					bounds.centerY());
			backgroundPresent.draw(canvas);
		} else {
			backgroungDrawn = false;
		}
		return backgroungDrawn;
	}

	/**
	 * Mirror of drawFHBackground for the bottom half, from centerY down to the bottom. It uses the
	 * second-half punch flags, so the two halves can show different states on the same day.
	 */
	public boolean drawSHBackground(Canvas canvas, Drawable dayBackground,
			boolean isPast, IAggregateData data) {
		boolean backgroungDrawn = true;
		Rect bounds = dayBackground.getBounds();
		if (data.getIsHoliday()) {
			backgroundHoliday.setState(dayBackground.getState());
			backgroundHoliday.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundHoliday.draw(canvas);
		} else if (data.getIsWeekOff()) {
			backgroundWeekoff.setState(dayBackground.getState());
			backgroundWeekoff.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundWeekoff.draw(canvas);
		} else if (data.hasLeaveWholeDay()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundViolet.draw(canvas);
		} else if (data.hasLeave()) {
			backgroundViolet.setState(dayBackground.getState());
			backgroundViolet.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundViolet.draw(canvas);
		} else if (data.getIsUnSwipe()) {
			backgroundUnswipe.setState(dayBackground.getState());
			backgroundUnswipe.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundUnswipe.draw(canvas);
		}

		else if (data.isSHSinglePunch() && isPast) {
			backgroundGray.setState(dayBackground.getState());
			backgroundGray.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundGray.draw(canvas);
		} else if (data.isShortFall() && isPast) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundRed.draw(canvas);
		} else if (data.isSHNoInOut()) {
			backgroundRed.setState(dayBackground.getState());
			backgroundRed.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundRed.draw(canvas);
		} else if (data.getSHPunchIn() != null && data.getSHPunchOut() != null
				&& isPast) {
			backgroundPresent.setState(dayBackground.getState());
			backgroundPresent.setBounds(bounds.left, bounds.centerY(),
					bounds.right, bounds.bottom);
			backgroundPresent.draw(canvas);
		} else {
			backgroungDrawn = false;
		}
		return backgroungDrawn;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable dayBackground, Date date) {
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable dayBackground,
			Date date, TextPaint datePaint, int fieldX, int fieldY) {
		IAggregateData deviation = (IAggregateData) calendarView.getCache(date);
		// The divider between the two shift halves is skipped on week offs and holidays. It starts
		// at bounds.left.
		if (deviation != null && deviation.isDualShift()
				&& !deviation.getIsWeekOff() && !deviation.getIsHoliday()) {
			// Divider colour is applied on every call because mLinePaint is otherwise left at its
			// default.
			mLinePaint.setColor(0xFF898989);
			canvas.drawLine(dayBackground.getBounds().left, dayBackground.getBounds().centerY(),
					dayBackground.getBounds().right, dayBackground.getBounds()
							.centerY(), mLinePaint);
		}

		boolean consumed = false;
		// The circle branch allows dates up to the current instant, so today qualifies here even
		// though the stripe stops at yesterday.
		if (deviationRequest != DRequestTypeEnum.NO
				&& deviation != null
				&& deviation != NULL_VALUE
				&& !date.after(new Date())
				&& deviation != null
				&& NULL_VALUE != deviation) {
			if (deviation.getdType() != null
					&& deviation.getdType().length() > 0) {

				// Day text is the bare day-of-month, e.g. 7 for the seventh, measured below to
				// size the circle.
				dummyCalendar.setTime(date);

				String day = dummyCalendar.get(Calendar.DATE) + "";

				// The date text colour is set only for the three known statuses; any other status
				// leaves datePaint as the caller passed it.
				if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
					datePaint.setColor(0xFF000000);
				} else if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED
						|| deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
					datePaint.setColor(0xFFFFFFFF);
				}

				// The circle radius is the larger text dimension plus 1dp. For example, "15"
				// measuring 20x14 px with 1dp = 2px gives a radius of 22px.
				datePaint.getTextBounds(day, 0, day.length(), textBounds);

				float scale = Math.max(textBounds.width(),
						textBounds.height())
						+ ScreenHelper.getDPToPixel(getActivity(), 1);

				// mCirclePaint is a shared field, so a status outside these three reuses the
				// colour set by the previous cell.
				if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED) {
					mCirclePaint.setColor(0xFF049E25);
				} else if (deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
					mCirclePaint.setColor(0xFFF83A3A);
				} else if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
					mCirclePaint.setColor(0xFFEEF204);
				}

				// The centre is raised by half the text height so the circle sits over the digits
				// drawn at fieldY. consumed stays false on this path.
				canvas.drawCircle(fieldX, fieldY - textBounds.height() / 2,
						scale, mCirclePaint);
			} else {
				consumed = super.onDrawDate(canvas, dayBackground, date,
						datePaint, fieldX, fieldY);
			}
		} else {
			consumed = super.onDrawDate(canvas, dayBackground, date, datePaint,
					fieldX, fieldY);
		}
		return consumed;
	}

	/**
	 * Writes text labels into past and current non-holiday, non-week-off cells, after the
	 * background and date have been drawn. Future, uncached or NULL_VALUE dates are skipped.
	 */
	@Override
	public void onPostDraw(Canvas canvas, Drawable dayBackground,
			Date currentMonthDate) {
		Date today = DateTimeHelper.getTodayDate();
		boolean isToday = today.equals(currentMonthDate);
		boolean isPast = currentMonthDate.before(today);
		boolean isFuture = currentMonthDate.after(today);

		if (!isFuture) {
			IAggregateData aggregateData = (IAggregateData) calendarView
					.getCache(currentMonthDate);
			if (aggregateData != null
					&& aggregateData != NULL_VALUE) {
				if (!aggregateData.getIsHoliday()
						&& !aggregateData.getIsWeekOff()) {
					int firstInColor = 0xFF0B13EF;

					int fhFirstInColor = 0xFF0B13EF;

					int shFirstInColor = 0xFF0B13EF;

					String toDisplayInTime = "";
					String toDisplayOutTime = "";
					String single = "";
					// Inset from the cell edges; with oneDP at 2px this is 10px.
					int padding = (int) (5 * oneDP);

					// For a single shift the first matching case wins: shortfall, no in/out (only
					// without leave), single punch, today with no punch-in, then plain in/out
					// times. The out time is shown only for past days.
					if (!aggregateData.isDualShift()) {
						if (aggregateData.isShortFall() && isPast) {
							toDisplayInTime = "Shortfall";
							firstInColor = 0xFFFFFFFF;
						} else if (aggregateData.isNoInOutPunch()
								&& !aggregateData.hasLeave()
								&& !aggregateData.hasLeaveWholeDay()
								&& isPast) {
							toDisplayInTime = "No I/O";
							firstInColor = 0xFFFFFFFF;
						} else if (aggregateData.isSinglePunch() && isPast) {
							toDisplayInTime = Constants.HH_MM_12_HOURS
									.format(aggregateData.getFirstInPunch());
							single = "Single";
							firstInColor = 0xFFFFFFFF;
						} else if (aggregateData.getFirstInPunch() == null
								&& isToday) {
							toDisplayInTime = "No In";
							firstInColor = 0xFFFFFFFF;
						} else if (aggregateData.getFirstInPunch() != null) {
							toDisplayInTime = Constants.HH_MM_12_HOURS
									.format(aggregateData.getFirstInPunch());
							if (aggregateData.getLastOutPunch() != null
									&& isPast) {
								toDisplayOutTime = Constants.HH_MM_12_HOURS
										.format(aggregateData.getLastOutPunch());
							}
						}
					} else {

						// Same guard shape as in onPreDraw, so every dual-shift day reaches the
						// first-half label choice. The chosen label is stored in toDisplayInTime.
						if (aggregateData.getFHPunchIn() != null
								|| aggregateData.getFHPunchIn() == null
								|| aggregateData.getFHPunchOut() != null) {
							if (aggregateData.isShortFall() && isPast) {
								toDisplayInTime = "Shortfall";
								fhFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.isFHNoInOut()
									&& !aggregateData.hasLeave()
									&& !aggregateData.hasLeaveWholeDay()
									&& isPast) {
								toDisplayInTime = "No I/O";
								fhFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.isFHSinglePunch()
									&& isPast) {
								toDisplayInTime = "Single";
								fhFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.getFHPunchIn() == null
									&& isToday) {
								toDisplayInTime = "No In";
								fhFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.getFHPunchIn() != null
									&& aggregateData.getFHPunchOut() != null
									&& isPast) {
								toDisplayInTime = "Present";
								fhFirstInColor = 0xFF0B13EF;
							}
						}

						// The second-half label reuses toDisplayOutTime, so the dual-shift drawing
						// below places it at the bottom of the cell.
						if (aggregateData.getSHPunchIn() != null
								|| aggregateData.getSHPunchIn() == null
								|| aggregateData.getSHPunchOut() != null) {
							if (aggregateData.isShortFall() && isPast) {
								toDisplayOutTime = "Shortfall";
								shFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.isSHNoInOut()
									&& !aggregateData.hasLeave()
									&& !aggregateData.hasLeaveWholeDay()
									&& isPast) {
								toDisplayOutTime = "No I/O";
								shFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.isSHSinglePunch()
									&& isPast) {
								toDisplayOutTime = "Single";
								shFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.getSHPunchIn() == null
									&& isToday) {
								toDisplayOutTime = "No In";
								shFirstInColor = 0xFFFFFFFF;
							} else if (aggregateData.getSHPunchIn() != null
									&& aggregateData.getSHPunchOut() != null
									&& isPast) {
								toDisplayOutTime = "Present";
								shFirstInColor = 0xFF0B13EF;
							}
						}
					}

					// Leave days force white text in every position, overriding the colours chosen
					// above.
					if (aggregateData.hasLeave()) {
						firstInColor = 0xFFFFFFFF;
						fhFirstInColor = 0xFFFFFFFF;
						shFirstInColor = 0xFFFFFFFF;
					}

					if (!aggregateData.isDualShift()) {
						mTextPaint.setColor(firstInColor);
						Rect bounds = dayBackground.getBounds();
						mTextPaint.setTextSize(getResources().getDimension(
								R.dimen.calendar_text_size));
						int rrx;
						int rry;

						int llx;
						int lly;

						// Top-right anchoring: with right 200, padding 10 and text width 40, x is
						// 150; y adds the text height so the glyph top sits just inside the
						// padding.
						if (toDisplayInTime.length() > 0) {
							mTextPaint
									.getTextBounds(toDisplayInTime, 0,
											toDisplayInTime.length(), textRect);

							rrx = bounds.right - padding - textRect.width();
							rry = bounds.top + padding + textRect.height();
							canvas.drawText(toDisplayInTime, rrx, rry,
									mTextPaint);

						}
						if (toDisplayOutTime.length() > 0) {
							mTextPaint.getTextBounds(toDisplayOutTime, 0,
									toDisplayOutTime.length(), textRect);
							rrx = bounds.right - padding - textRect.width();
							// The out time is baseline-aligned at bottom minus padding, so it sits
							// in the bottom-right corner.
							rry = bounds.bottom - padding;
							canvas.drawText(toDisplayOutTime, rrx, rry,
									mTextPaint);
						}
						// The single-punch tag goes in the bottom-left corner; with a single punch
						// the out time stays empty, so it has that row to itself.
						if (single.length() > 0) {
							llx = bounds.left + padding;
							lly = bounds.bottom - padding;
							canvas.drawText(single, llx, lly, mTextPaint);
						}

					} else {

						// Separate paints for each half let the two labels take different colours
						// on the same cell.
						mFHTextPaint.setColor(fhFirstInColor);
						Rect FHbounds = dayBackground.getBounds();
						mFHTextPaint.setTextSize(getResources()
								.getDimension(R.dimen.calendar_text_size));

						mSHTextPaint.setColor(shFirstInColor);
						Rect SHbounds = dayBackground.getBounds();
						mSHTextPaint.setTextSize(getResources()
								.getDimension(R.dimen.calendar_text_size));

						int rrx;
						int rry;

						// The first-half label uses the same top-right placement as the
						// single-shift in time, which falls within the upper half.
						if (toDisplayInTime.length() > 0) {
							mFHTextPaint.getTextBounds(toDisplayInTime, 0,
									toDisplayInTime.length(), textRect);
							rrx = FHbounds.right - padding - textRect.width();
							rry = FHbounds.top + padding + textRect.height();
							canvas.drawText(toDisplayInTime, rrx, rry,
									mFHTextPaint);
						}

						// The second-half label sits bottom-right, inside the lower half painted
						// by drawSHBackground.
						if (toDisplayOutTime.length() > 0) {
							mSHTextPaint.getTextBounds(toDisplayOutTime, 0,
									toDisplayOutTime.length(), textRect);
							rrx = SHbounds.right - padding - textRect.width();
							rry = SHbounds.bottom - padding;
							canvas.drawText(toDisplayOutTime, rrx, rry,
									mSHTextPaint);
						}

					}

				}
			}
		}

	}

	/**
	 * Returns the six legend entries in display order. The Deviation entry's colour is the same
	 * value used for the rejected-status circle in onDrawDate.
	 */
	@Override
	protected LegendAdapter.LegendItem[] getLegends() {
		LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(0xFF6DCFED, "Week Off");
		LegendAdapter.LegendItem holiday = new LegendAdapter.LegendItem(0xFFFF9900, "Holiday");
		LegendAdapter.LegendItem leave = new LegendAdapter.LegendItem(0xFFA552EA, "Leave or FH/SH");
		LegendAdapter.LegendItem unSwipe = new LegendAdapter.LegendItem(0xFFA54D4D, "Unswipe");
		LegendAdapter.LegendItem singlePunch = new LegendAdapter.LegendItem(0xFFC0C0C0, "Single Punch");
		LegendAdapter.LegendItem deviation = new LegendAdapter.LegendItem(0xFFF83A3A, "Deviation ");

		return new LegendAdapter.LegendItem[] { weekOff, holiday, leave, unSwipe,
				singlePunch, deviation };
	}

}
