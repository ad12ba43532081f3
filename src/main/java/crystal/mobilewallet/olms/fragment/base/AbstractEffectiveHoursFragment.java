/*
 * Base fragment that shades calendar day cells by attendance category and writes the day's
 * effective working time in each cell. onPreDraw picks one background from the cached
 * IAggregateData, and onPostDraw then draws the text from showEffectiveHours in the top-right
 * corner. Holiday and leave days that have a first in punch get text computed by
 * getEffectiveHoursForHolidays, which formats getEffectiveMins() as HH:MM. All other days use
 * getEffectiveHours() as given. Dates after today are left blank.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.DateTimeHelper;

import java.util.Date;

public abstract class AbstractEffectiveHoursFragment extends AbstractAggregateDataFragment {
    /**
     * All seven drawables are loaded in onCreate without any login check, and onPreDraw uses them
     * directly.
     */
    private Drawable background, backgroundUnswipe, backgroundViolet, backgroundGray, backgroundRed, backgroundHoliday, backgroundWeekoff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.background = getResources().getDrawable(R.drawable.event_selector);
        backgroundUnswipe = getResources().getDrawable(R.drawable.attendance_cell_unswipe);
        backgroundViolet = getResources().getDrawable(R.drawable.attendance_cell_violet_bg);
        backgroundGray = getResources().getDrawable(R.drawable.attendance_cell_gray_bg);
        backgroundRed = getResources().getDrawable(R.drawable.deviation_cell_background);
        backgroundHoliday = getResources().getDrawable(R.drawable.attendance_cell_orange_bg);
        backgroundWeekoff = getResources().getDrawable(R.drawable.attendance_cell_bluebg);

    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        Date todayDate = DateTimeHelper.getTodayDate();
        // These flags come from exact Date comparisons with DateTimeHelper.getTodayDate(), so a
        // cell counts as today only when its date matches that value exactly.
        boolean isToday = todayDate.equals(date), isBeforeToday = date.before(todayDate), isAfterToday = date
                .after(todayDate);
        boolean decorationDrawn = false;
        if (!isAfterToday) {
            IAggregateData effectiveHr = (IAggregateData) calendarView.getCache(date);
            if (effectiveHr != null && effectiveHr != null && effectiveHr != NULL_VALUE) {
                // The first matching category wins. Leave is tested before holiday, so a holiday
                // that also has leave is painted with backgroundViolet.
                if (effectiveHr.hasLeave()) {
                    backgroundViolet.setState(drawable.getState());
                    backgroundViolet.setBounds(drawable.getBounds());
                    backgroundViolet.draw(canvas);
                    decorationDrawn = true;
                } else if (effectiveHr.getIsHoliday()) {
                    backgroundHoliday.setState(drawable.getState());
                    backgroundHoliday.setBounds(drawable.getBounds());
                    backgroundHoliday.draw(canvas);
                    decorationDrawn = true;
                } else if (effectiveHr.getIsWeekOff()) {
                    backgroundWeekoff.setState(drawable.getState());
                    backgroundWeekoff.setBounds(drawable.getBounds());
                    backgroundWeekoff.draw(canvas);
                    decorationDrawn = true;
                } else if (effectiveHr.isSinglePunch()) {
                    backgroundGray.setState(drawable.getState());
                    backgroundGray.setBounds(drawable.getBounds());
                    backgroundGray.draw(canvas);
                    decorationDrawn = true;
                } else if (effectiveHr.getIsUnSwipe()) {
                    backgroundUnswipe.setState(drawable.getState());
                    backgroundUnswipe.setBounds(drawable.getBounds());
                    backgroundUnswipe.draw(canvas);
                    decorationDrawn = true;
                } else if (effectiveHr.getFirstInPunch() != null && effectiveHr.beforeToday()) {
                    background.setState(drawable.getState());
                    background.setBounds(drawable.getBounds());
                    background.draw(canvas);
                    decorationDrawn = true;
                }
            }

        }
        return decorationDrawn;
    }

    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {

    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
        Date todayDate = DateTimeHelper.getTodayDate();
        boolean isToday = todayDate.equals(date), isBeforeToday = date.before(todayDate), isAfterToday = date
                .after(todayDate);
        if (!isAfterToday) {
            IAggregateData effectiveHr = (IAggregateData) calendarView.getCache(date);

            // Hours are written only when there is a first in punch; days without one show no
            // text.
            if (effectiveHr != null && effectiveHr != NULL_VALUE && effectiveHr.getFirstInPunch() != null) {
                final int androidOffset = (int) (5.0f * oneDP);
                String effHr = showEffectiveHours(effectiveHr);
                // A null result draws nothing, for example a holiday with an in punch but no out
                // punch. An empty string is skipped by the length check below.
                if (effHr != null) {
                    // Logs the value at verbose level every time the cell is redrawn.
                    Log.v("EffectiveHour", effHr);
                    Rect bounds = drawable.getBounds();
                    mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
                    // Leave days get white text; every other day gets the fixed color 0xFF006304.
                    if (effectiveHr.hasLeaveWholeDay() || effectiveHr.hasLeave()) {
                        mTextPaint.setColor(Color.WHITE);
                    } else if ((effectiveHr.hasLeaveWholeDay() || effectiveHr.hasLeave())
                            && (getEffectiveHoursForHolidays(effectiveHr) != null || effectiveHr.getEffectiveHours() != null)) {
                        mTextPaint.setColor(0xFF006304);
                    } else {
                        mTextPaint.setColor(0xFF006304);
                    }
                    if (effHr.length() > 0) {
                        mTextPaint.getTextBounds(effHr, 0, effHr.length(), textRect);
                        // The text is right-aligned one inset from the cell's right edge, with its
                        // baseline one inset plus the text height below the top.
                        int x = bounds.right - androidOffset - textRect.width();
                        int y = bounds.top + androidOffset + textRect.height();
                        canvas.drawText(effHr, x, y, mTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Uses the computed form for holiday, whole-day leave or partial leave days that have a first
     * in punch, and the stored getEffectiveHours() string otherwise. For example, a holiday with
     * both punches and getEffectiveMins() of 485 shows "08:05".
     */
    public String showEffectiveHours(final IAggregateData effectiveHr) {
        String effectiveHours = null;
        if (effectiveHr.getIsHoliday() && effectiveHr.getFirstInPunch() != null
                || (effectiveHr.hasLeaveWholeDay() && effectiveHr.getFirstInPunch() != null)
                || (effectiveHr.hasLeave() && effectiveHr.getFirstInPunch() != null)) {
            effectiveHours = getEffectiveHoursForHolidays(effectiveHr);
        } else {
            effectiveHours = effectiveHr.getEffectiveHours();
        }
        return effectiveHours;
    }

    /**
     * Returns null unless both the first in punch and the last out punch exist. Otherwise it
     * splits getEffectiveMins() with integer division and remainder: 485 gives 8 and 5, formatted
     * zero-padded as "08:05", and 610 gives "10:10".
     */
    public String getEffectiveHoursForHolidays(final IAggregateData effectiveHr) {
        String effectiveHours = null;
        if (effectiveHr.getFirstInPunch() != null && effectiveHr.getLastOutPunch() != null) {
            int differenceInMins = effectiveHr.getEffectiveMins();
            long hr = differenceInMins / 60;
            long min = differenceInMins % 60;
            effectiveHours = String.format("%02d:%02d", hr, min);
        }
        return effectiveHours;
    }

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(0xFF6DCFED, "Week Off");
        LegendAdapter.LegendItem holiday = new LegendAdapter.LegendItem(0xFFFF9900, "Holiday");
        LegendAdapter.LegendItem leave = new LegendAdapter.LegendItem(0xFFA552EA, "Leave or FH/SH");
        LegendAdapter.LegendItem unSwipe = new LegendAdapter.LegendItem(0xFFA54D4D, "Unswipe");
        LegendAdapter.LegendItem singlePunch = new LegendAdapter.LegendItem(0xFFC0C0C0, "Single Punch");

        return new LegendAdapter.LegendItem[] { weekOff, holiday, leave, unSwipe,
                singlePunch,
        };
    }
}
