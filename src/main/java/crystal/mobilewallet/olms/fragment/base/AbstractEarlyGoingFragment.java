/*
 * Base fragment that decorates calendar day cells from the early-going values in cached
 * IAggregateData. For each cell, onPreDraw paints the event_selector background on past days that
 * have an early-going value, and lays a stripe over it when a deviation request exists. onDrawDate
 * circles the day number in a color set by request status. onPostDraw writes times in the cell's
 * right corners: a start and end pair for a single shift, or first-half and second-half values for
 * a dual shift. The drawables and deviationRequest loaded in onCreate are shared by these
 * callbacks; the help menu item is hidden, and no legend entries are supplied.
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

public abstract class AbstractEarlyGoingFragment extends AbstractAggregateDataFragment {
    /**
     * Reused by onDrawDate to get the day of month, so no Calendar is created per cell.
     */
    Calendar dummyCalendar = Calendar.getInstance();
    private Paint mCirclePaint = new Paint();
    private Rect textBounds = new Rect();
    /**
     * Read from the Login singleton; when it equals DRequestTypeEnum.NO, stripes and status
     * circles are never drawn.
     */
    private DRequestTypeEnum deviationRequest;
    private Drawable background,drawableStripe;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Login loginDetails = Login.getSingleton();
        // The background, the stripe and deviationRequest are set only when a Login singleton
        // exists, and the draw callbacks use them directly.
        if (loginDetails != null) {
            this.background = getResources().getDrawable(R.drawable.event_selector);
            deviationRequest = Login.getSingleton().getdRequestStatus();
            drawableStripe = getResources().getDrawable(R.drawable.stripe);
        }
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        Date todayDate = DateTimeHelper.getTodayDate();
        boolean isToday = todayDate.equals(date), isBeforeToday = date.before(todayDate), isAfterToday = date
                .after(todayDate);
        Date yesterDay = DateTimeHelper.getTodayDate(-1);

        boolean decorationDrawn;

        // Dates after DateTimeHelper.getTodayDate() get no decoration.
        if (isAfterToday) {
            decorationDrawn = false;
        } else {
            IAggregateData earlyGoing = (IAggregateData) calendarView.getCache(date);
            // drawBackground is called even when the cache has no entry for the date, because it
            // checks for null itself.
            decorationDrawn = drawBackground(canvas, drawable, earlyGoing);
            
            // This is the deviation stripe test plus a non-null getEarlyGoing(). The date must be
            // yesterday or earlier, and the stripe is drawn after the background so it lies on
            // top.
            if (deviationRequest != DRequestTypeEnum.NO && earlyGoing != null && earlyGoing != NULL_VALUE
                    && earlyGoing.getEarlyGoing() != null && !date.after(yesterDay) && earlyGoing.getdType() != null && earlyGoing.getdType().length() > 0) {
                    drawableStripe.setState(drawable.getState());
                    drawableStripe.setBounds(drawable.getBounds());
                    drawableStripe.draw(canvas);
                    decorationDrawn = true;
            } 

        }
 
        return decorationDrawn;

    }

    /**
     * Draws the background only for a past day, as judged by beforeToday(), in one of three cases.
     * The first is a single-shift entry, other than NULL_VALUE, whose getEarlyGoing() is set; the
     * others are any entry with a first-half or a second-half early-going value. Returns true only
     * when it drew.
     */
    public boolean drawBackground(Canvas canvas, Drawable drawable, IAggregateData earlyGoing) {
        boolean decorationDrawn = false;
        if (((earlyGoing != null && !earlyGoing.isDualShift()) && earlyGoing != NULL_VALUE
                && earlyGoing.getEarlyGoing() != null && earlyGoing.beforeToday())
                || (earlyGoing != null && earlyGoing.getFHEarlyGoing() != null && earlyGoing.beforeToday())
                || (earlyGoing != null && earlyGoing.getSHEarlyGoing() != null && earlyGoing.beforeToday())) {
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
            decorationDrawn = true;
        }
        return decorationDrawn;

    }

    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {

    }

    /**
     * Runs the base class's onDateClicked directly, bypassing any override of onDateClicked in
     * subclasses, so a subclass can still reach the default click handling.
     */
    public void showSuperOnDateClicked(Date date) {
        super.onDateClicked(date);
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date, TextPaint paint, int dateX, int dateY) {
        boolean dropDefault = false;

        IAggregateData deviation = (IAggregateData) calendarView.getCache(date);
        // Requires an early-going value and a non-empty getdType(). The date is compared with the
        // current instant, so today's cell can qualify even though its stripe is never drawn.
        if (deviationRequest != DRequestTypeEnum.NO && deviation != null && deviation != NULL_VALUE
                && deviation.getEarlyGoing() != null && !date.after(new Date()) && deviation.getdType() != null
                && deviation.getdType().length() > 0) {
            dummyCalendar.setTime(date);
            String day = dummyCalendar.get(Calendar.DAY_OF_MONTH) + "";
            if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
                paint.setColor(Color.BLACK);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED
                    || deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
                paint.setColor(Color.WHITE);
            }
            paint.getTextBounds(day, 0, day.length(), textBounds);
            // The radius is the larger text dimension plus 1dp in pixels; for example, 12 by 10 px
            // text with 1dp at 3 px gives 15.
            float radius = Math.max(textBounds.width(), textBounds.height()) + ScreenHelper.getDPToPixel(getActivity(), 1);

            // A status outside these three leaves mCirclePaint with its previous color.
            if (deviation.getRequestStatus() == RequestStatusEnum.APPROVED) {
                mCirclePaint.setColor(0xFF049E25);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.REJECTED) {
                mCirclePaint.setColor(0xFFF83A3A);
            } else if (deviation.getRequestStatus() == RequestStatusEnum.PENDING) {
                mCirclePaint.setColor(0xFFEEF204);
            }
            canvas.drawCircle(dateX, (dateY - textBounds.height() / 2), radius, mCirclePaint);
        } else {
            // Days without a qualifying request fall back to the base class's date rendering and
            // its return value.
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
            IAggregateData earlyGoing = (IAggregateData) calendarView.getCache(date);
            // Entries with no date are skipped, as are missing entries and NULL_VALUE.
            if (earlyGoing != null && earlyGoing != NULL_VALUE && earlyGoing.getDate() != null) {
                final int androidOffset = (int) (5.0f * oneDP);
                String topLeft = "", bottomLeft = "";
                // Single-shift days show start and end times in 12-hour format, and only when both
                // are set. Dual-shift days show the first-half value on top and the second-half
                // value at the bottom in 24-hour format, each drawn independently.
                if (!earlyGoing.isDualShift()) {
                    if (earlyGoing.getEarlyGoing() != null && earlyGoing.beforeToday()
                            && earlyGoing.getEarlyGoingStart() != null && earlyGoing.getEarlyGoingEnd() != null) {
                        topLeft = Constants.HH_MM_12_HOURS.format(earlyGoing.getEarlyGoingStart());
                        bottomLeft = Constants.HH_MM_12_HOURS.format(earlyGoing.getEarlyGoingEnd());
                    }
                } else {
                    if (earlyGoing.getFHEarlyGoing() != null && earlyGoing.beforeToday()) {
                        topLeft = Constants.HH_MM_24_HOURS.format(earlyGoing.getFHEarlyGoing());
                    }
                    if (earlyGoing.getSHEarlyGoing() != null && earlyGoing.beforeToday()) {
                        bottomLeft = Constants.HH_MM_24_HOURS.format(earlyGoing.getSHEarlyGoing());
                    }
                }

                Rect bounds = drawable.getBounds();
                mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
                // All text in this view uses one fixed color, whatever the day's state.
                mTextPaint.setColor(0xFFEA0E0E);

                if (topLeft.length() > 0) {
                    mTextPaint.getTextBounds(topLeft, 0, topLeft.length(), textRect);
                    // Top text is right-aligned one inset from the right edge, with its baseline
                    // one inset plus its height below the top.
                    int x = bounds.right - androidOffset - textRect.width();
                    int y = bounds.top + androidOffset + textRect.height();
                    canvas.drawText(topLeft, x, y, mTextPaint);
                }

                if (bottomLeft.length() > 0) {
                    // textRect is measured again because the bottom string's width can differ from
                    // the top one's; its baseline sits one inset above the cell's bottom.
                    mTextPaint.getTextBounds(bottomLeft, 0, bottomLeft.length(), textRect);
                    int x = bounds.right - androidOffset - textRect.width();
                    int y = bounds.bottom - androidOffset;
                    canvas.drawText(bottomLeft, x, y, mTextPaint);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Hides the help item after the base class builds the menu, so this depends on that menu
        // containing action_help.
        menu.findItem(R.id.action_help).setVisible(false);
    }

    @Override
    protected LegendAdapter.LegendItem[] getLegends() {
        // No legend entries are supplied for this view.
        return null;
    }
    
}
