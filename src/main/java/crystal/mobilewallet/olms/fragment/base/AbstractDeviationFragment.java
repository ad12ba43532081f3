/*
 * Base fragment that decorates calendar day cells using attendance deviation data, read with
 * calendarView.getCache(date) as IAggregateData. For each cell, onPreDraw paints a status
 * background and, where a deviation request exists, a stripe over it. onDrawDate then circles the
 * day number in a color chosen by request status, and onPostDraw writes short labels such as
 * Shortfall in the cell's corners. The drawables and deviationRequest loaded in onCreate are
 * shared by all three callbacks, and the Rect and Paint fields are reused from cell to cell rather
 * than created per draw. Dates after today get no decoration.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Color;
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

public abstract class AbstractDeviationFragment extends AbstractAggregateDataFragment {
    /**
     * Reused by onDrawDate only to get the day of month from a Date, so no Calendar is created per
     * cell.
     */
    Calendar dummyCalendar = Calendar.getInstance();
    private Drawable drawableStripe;
    protected Drawable background, backgroundViolet, backgroundHoliday, backgroundWeekoff;
    /**
     * Receives the measured size of the day-number text in onDrawDate; its width and height set
     * the circle's radius and vertical center.
     */
    private Rect textBounds = new Rect();
    private Paint mCirclePaint = new Paint();
    /**
     * Copied from the Login singleton in onCreate. When it equals DRequestTypeEnum.NO, stripes and
     * status circles are never drawn, and cells show only backgrounds and the default date
     * rendering.
     */
    private DRequestTypeEnum deviationRequest;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu callbacks.
        setHasOptionsMenu(true);
        Login loginDetails = Login.getSingleton();
        // The drawables and deviationRequest are loaded only when a Login singleton exists, and
        // the draw callbacks below use them directly, so they depend on this branch having run.
        if (loginDetails != null) {
            deviationRequest = Login.getSingleton().getdRequestStatus();

            drawableStripe = getResources().getDrawable(R.drawable.stripe);
            backgroundViolet = getResources().getDrawable(R.drawable.attendance_cell_violet_bg);
            backgroundHoliday = getResources().getDrawable(R.drawable.attendance_cell_orange_bg);
            backgroundWeekoff = getResources().getDrawable(R.drawable.attendance_cell_bluebg);
            background = getResources().getDrawable(R.drawable.deviation_cell_background);
        }
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        Date todayDate = DateTimeHelper.getTodayDate();
        // These flags come from exact Date comparisons with DateTimeHelper.getTodayDate(). A
        // cell's date therefore counts as today only if it matches that value to the millisecond.
        boolean isToday = todayDate.equals(date), isBeforeToday = date.before(todayDate), isAfterToday = date
                .after(todayDate);
        Date yesterDay = DateTimeHelper.getTodayDate(-1);

        boolean decorationDrawn = false;

        // Cells after today are skipped, and the method returns false.
        if (!isAfterToday) {
            IAggregateData deviation = (IAggregateData) calendarView.getCache(date);
            if (deviation != null) {
                decorationDrawn = drawBackground(canvas, drawable, isBeforeToday, deviation);

                // A stripe marks a day with a raised request. Requests must be enabled, the cache
                // entry must be real data rather than NULL_VALUE, the date must be yesterday or
                // earlier, and getdType() must be non-empty.
                if (deviationRequest != DRequestTypeEnum.NO && deviation != null && deviation != NULL_VALUE
                        && !date.after(yesterDay) && deviation.getdType() != null && deviation.getdType().length() > 0) {
                    // The stripe is drawn after drawBackground, so it lies on top of whatever
                    // background was painted.
                    drawableStripe.setState(drawable.getState());
                    drawableStripe.setBounds(drawable.getBounds());
                    drawableStripe.draw(canvas);
                    decorationDrawn = true;

                }
            }
        }

        return decorationDrawn;
    }

    /**
     * Paints at most one background, picked by the first matching condition, and returns whether
     * it drew. The order is holiday, week off, whole-day leave, partial leave, past shortfall,
     * then missing or single punch. Each drawable copies the cell drawable's state and bounds
     * first, so it fills exactly that cell.
     */
    public boolean drawBackground(Canvas canvas, Drawable drawable, boolean isBeforeToday, IAggregateData deviation) {
        boolean decorationDrawn = true;

        if (deviation.getIsHoliday()) {
            backgroundHoliday.setState(drawable.getState());
            backgroundHoliday.setBounds(drawable.getBounds());
            backgroundHoliday.draw(canvas);
        } else if (deviation.getIsWeekOff()) {
            backgroundWeekoff.setState(drawable.getState());
            backgroundWeekoff.setBounds(drawable.getBounds());
            backgroundWeekoff.draw(canvas);
        } else if (deviation.hasLeaveWholeDay()) {
            backgroundViolet.setState(drawable.getState());
            backgroundViolet.setBounds(drawable.getBounds());
            backgroundViolet.draw(canvas);
        } else if (deviation.hasLeave()) {
            backgroundViolet.setState(drawable.getState());
            backgroundViolet.setBounds(drawable.getBounds());
            backgroundViolet.draw(canvas);
        } else if (deviation.isShortFall() && isBeforeToday) {
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
        } else if (deviation.isNoInOutPunch() || deviation.isSinglePunch()) {
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
        } else {
            decorationDrawn = false;
        }

        return decorationDrawn;
    }

    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {


    }


    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date, TextPaint paint, int dateX, int dateY) {
        boolean dropDefault = false;

        IAggregateData deviation = (IAggregateData) calendarView.getCache(date);
        // Unlike the stripe test in onPreDraw, this compares the date with the current instant
        // from new Date(), so today's cell can also get a status circle.
        if (deviationRequest != DRequestTypeEnum.NO && deviation != null && deviation != NULL_VALUE
                && !date.after(new Date()) && deviation.getdType() != null && deviation.getdType().length() > 0) {
            dummyCalendar.setTime(date);
            // The day of month as text, for example "7" on the 7th, is what gets measured to size
            // the circle.
            String day = dummyCalendar.get(Calendar.DAY_OF_MONTH) + "";
            if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
                // The caller's paint keeps this color after the method returns. A status other
                // than the three checked leaves both this paint and mCirclePaint with whatever
                // color they last had.
                paint.setColor(Color.BLACK);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED
                    || deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
                paint.setColor(Color.WHITE);
            }
            paint.getTextBounds(day, 0, day.length(), textBounds);
            // The radius is the larger text dimension plus 1dp in pixels. Text bounds of 14 by 10
            // px, on a screen where 1dp is 2 px, give a radius of 16.
            float radius = Math.max(textBounds.width(), textBounds.height()) + ScreenHelper.getDPToPixel(getActivity(), 1);

            if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED) {
                mCirclePaint.setColor(0xFF049E25);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
                mCirclePaint.setColor(0xFFF83A3A);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
                mCirclePaint.setColor(0xFFEEF204);
            }
            // The circle is centered on dateX and raised by half the text height, so it surrounds
            // the glyphs above the baseline. With dateY 40 and a text height of 10, the center is
            // at y 35.
            canvas.drawCircle(dateX, (dateY - textBounds.height() / 2), radius, mCirclePaint);
        } else {
            // Days without a qualifying request keep the base class's date rendering and its
            // return value.
            dropDefault = super.onDrawDate(canvas, drawable, date, paint, dateX, dateY);
        }

        return dropDefault;
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
        Date todayDate = DateTimeHelper.getTodayDate();
        boolean isToday = todayDate.equals(date), isBeforeToday = date.before(todayDate), isAfterToday = date
                .after(todayDate);

        if (!isAfterToday) {
            IAggregateData deviation = (IAggregateData) calendarView.getCache(date);
            // No labels are drawn on holidays, on week offs, or for NULL_VALUE placeholders.
            if (deviation != null && deviation != NULL_VALUE && !deviation.getIsHoliday() && !deviation.getIsWeekOff()) {
                // A corner inset of 5dp, truncated to whole pixels; with oneDP at 1.5, this gives
                // 7.
                final int androidOffset = (int) (5.0f * oneDP);
                String topLeft = "", bottomLeft = "";
                // One label set is chosen, and the first match wins. The first three cases apply
                // only to past days; No In applies only to today, when there is no first in punch.
                if (deviation.isShortFall() && isBeforeToday) {
                    topLeft = "Shortfall";
                } else if (deviation.isNoInOutPunch() && isBeforeToday) {
                    topLeft = "No I/O";
                } else if (deviation.isSinglePunch() && isBeforeToday) {
                    // A single punch shows its first in time in 12-hour format, with Single in the
                    // bottom-left corner.
                    topLeft = Constants.HH_MM_12_HOURS.format(deviation.getFirstInPunch());
                    bottomLeft = "Single";
                } else if (deviation.getFirstInPunch() == null && isToday) {
                    topLeft = "No In";
                }

                Rect bounds = drawable.getBounds();
                mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
                // Text is black only for a today cell that has a first in punch, no odd last
                // punch, and neither the no-punch nor the single-punch flag. Every other case gets
                // white.
                if (isBeforeToday || deviation.isNoInOutPunch() || deviation.isSinglePunch()
                        || deviation.getLastOddPunch() != null || deviation.getFirstInPunch() == null) {
                    mTextPaint.setColor(Color.WHITE);
                } else {
                    mTextPaint.setColor(Color.BLACK);
                }

                if (topLeft.length() > 0) {
                    mTextPaint.getTextBounds(topLeft, 0, topLeft.length(), textRect);
                    // Despite its name, topLeft is right-aligned: x puts the text's right edge one
                    // inset from the cell's right edge, and the baseline sits one inset plus the
                    // text height below the top.
                    int x = bounds.right - androidOffset - textRect.width();
                    int y = bounds.top + androidOffset + textRect.height();
                    canvas.drawText(topLeft, x, y, mTextPaint);
                }

                if (bottomLeft.length() > 0) {
                    // The second label is left-aligned at the bottom, with its baseline one inset
                    // above the cell's bottom edge, so its width never needs measuring.
                    topLeft = bottomLeft;
                    int x = bounds.left + androidOffset;
                    int y = bounds.bottom - androidOffset;
                    canvas.drawText(topLeft, x, y, mTextPaint);
                }
            }
        }
    }


    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        LegendAdapter.LegendItem requested = new LegendAdapter.LegendItem(0xFFF83A3A, "Deviation");
        LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(0xFF6DCFED, "Week Off");
        LegendAdapter.LegendItem holidayOff = new LegendAdapter.LegendItem(0xFFFF9900, "Holiday");
        LegendAdapter.LegendItem leaveOff = new LegendAdapter.LegendItem(0xFFA552EA, "Leave");

        return new LegendAdapter.LegendItem[]{requested, weekOff, holidayOff, leaveOff
        };
    }
}
