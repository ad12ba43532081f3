/*
 * A day timeline: a horizontal DayFrame bar with hour labels, centered in this RelativeLayout, and
 * event balloons placed along it by time of day. addDayEvent wraps each event in a DayEventView
 * child. onMeasure first measures everything so the bar has a width. It then sorts the visible
 * balloons by time, sets each one's left margin from computeLeft so the balloon is centered on its
 * time, and alternates the balloons above and below the bar. Finally it measures again with a
 * height that leaves equal room on both sides. Clicking a balloon raises it and passes its event
 * to the OnEventClickListener.
 */
package crystal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import crystal.android.library.R;
import crystal.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DayView extends RelativeLayout {
    private OnEventClickListener onEventClickListener;
    private boolean fullScreen = true;
    /**
     * Orders balloons by their Date; Collections.sort is stable, so events at equal times keep the
     * order in which they were added.
     */
    Comparator<DayEventView> sortDayEventView = new Comparator<DayEventView>() {
        @Override
        public int compare(DayEventView view1, DayEventView view2) {
            return view1.dayEvent.getTime().compareTo(view2.dayEvent.getTime());
        }
    };
    private DayFrame dayFrame;
    private ArrayList<DayEventView> views;
    /**
     * Shared by computeLeft so that it does not allocate a Calendar on every measure.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Marks every balloon collected by the last onMeasure, and then this view, as needing layout.
     */
    private Runnable forceLayoutRun = new Runnable() {
        @Override
        public void run() {
            for (DayEventView v : views) {
                v.forceLayout();
            }
            DayView.this.forceLayout();
        }
    };

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayFrame = new DayFrame(context);
        // RelativeLayout's default params are wrap-content, so only the width is widened to fill
        // the view, and the bar is centered both ways.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.addRule(CENTER_IN_PARENT);
        dayFrame.setLayoutParams(params);
        // The id lets the balloons' ABOVE and BELOW rules refer to the bar.
        dayFrame.setId(R.id.dayFrame);
        views = new ArrayList<DayEventView>();
        addView(dayFrame);
    }

    public void clearEvents() {
        int count = getChildCount();
        // Walks backwards so that removing a child does not shift the children not yet visited;
        // the bar itself is kept.
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof DayEventView)
                removeViewAt(i);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Converts dp to pixels for the screen density; for example, 20dp at density 2 gives 40px.
     */
    public int getPixelFromDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void addDayEvent(IDayEvent event) {
        // A new balloon starts above the bar, which matches DayEventView.onTop starting as true;
        // onMeasure may move it below.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        params.addRule(RelativeLayout.ABOVE, R.id.dayFrame);
        addView(new DayEventView(getContext(), event), params);
    }

    public OnEventClickListener getOnEventClickListener() {
        return onEventClickListener;
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener) {
        this.onEventClickListener = onEventClickListener;
    }

    public void addDayEvent(Date time, CharSequence content) {
        addDayEvent(new DayEvent(time, content));
    }

    /**
     * Parses the time with Constants.HH_MM_12_HOURS and throws ParseException for text that format
     * rejects.
     */
    public void addDayEvent(String time, CharSequence content) throws ParseException {
        addDayEvent(Constants.HH_MM_12_HOURS.parse(time), content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures the bar, and computeLeft needs the bar's measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Rebuilt on every measure from the non-GONE balloons only, so forceLayoutRun sees the set
        // from the last measure.
        views.clear();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof DayEventView && child.getVisibility() != GONE) {
                DayEventView dayEView = (DayEventView) child;
                views.add(dayEView);
            }
        }
        boolean top = true;
        Collections.sort(views, sortDayEventView);
        int topHeight = 0;
        int bottomHeight = 0;
        // AT_MOST with the largest size lets each balloon take its natural size, wider than the
        // view if it needs to.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
        for (DayEventView dayEView : views) {
            dayEView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int width = dayEView.getMeasuredWidth();
            // Subtracting half the width centers the balloon on its time; if computeLeft gives 500
            // and the balloon is 120 wide, the margin is 440.
            int left = computeLeft(dayEView.dayEvent.getTime()) - width / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dayEView.getLayoutParams();
            // setLayoutParams requests another layout, so it is called only when the margin
            // actually changes.
            if (params.leftMargin != left) {
                params.leftMargin = left;
                dayEView.setLayoutParams(params);
            }
            if (top) {
                // Rules and background are updated only when the side changes. Passing 0 to
                // addRule clears the opposite rule so ABOVE and BELOW are never both set.
                if (!dayEView.onTop) {
                    dayEView.onTop = true;
                    params.addRule(ABOVE, R.id.dayFrame);
                    params.addRule(BELOW, 0);
                    dayEView.setLayoutParams(params);
                    dayEView.setBackground();
                }
                if (dayEView.getMeasuredHeight() > topHeight) {
                    topHeight = dayEView.getMeasuredHeight();
                }
            } else {
                if (dayEView.onTop) {
                    dayEView.onTop = false;
                    params.addRule(ABOVE, 0);
                    params.addRule(BELOW, R.id.dayFrame);
                    dayEView.setLayoutParams(params);
                    dayEView.setBackground();
                }
                if (dayEView.getMeasuredHeight() > bottomHeight) {
                    bottomHeight = dayEView.getMeasuredHeight();
                }
            }
            // Events alternate between above and below the frame
            if (top) top = false;
            else top = true;
        }

        // Room for the taller side is reserved on both sides so the centered bar has equal space
        // above and below. For example, a 96px bar with tallest balloons of 80px above and 60px
        // below, plus 20dp at density 2, gives 96 + 160 + 40 = 296px.
        int requiredMinHeight = dayFrame.getMeasuredHeight() + Math.max(topHeight, bottomHeight) * 2 + getPixelFromDp(20);
        // The second pass fixes the height exactly, so RelativeLayout re-resolves the children
        // within it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(requiredMinHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Maps a time of day to an x position in pixels. The bar's width is split into 1440 minutes,
     * so a 1440px bar gives 1px per minute and 9:30 maps to 570 plus the left pad. Only hour and
     * minute are used; the date part is ignored. Before the bar is measured its width is 0, and
     * the result is 0.
     */
    public int computeLeft(Date eventDate) {
        int ret = 0;
        if (dayFrame != null) {
            calendar.setTime(eventDate);
            float minuteWidth = dayFrame.getMeasuredWidth() / (24f * 60f);
            int timeLeft = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
            if (minuteWidth > 0) {
                ret = ((int) (timeLeft * minuteWidth) + dayFrame.getLeftPad());
            }
        }
        return ret;
    }

    public int getLeftPad() {
        return dayFrame != null ? dayFrame.getLeftPad() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public interface IDayEvent {
        CharSequence getContent();

        Date getTime();
    }

    public interface OnEventClickListener {
        void onEventClicked(IDayEvent event);
    }

    /**
     * The hour bar: it draws its background drawable and a row of hour labels. It is an inner
     * class so it can read fullScreen and getPixelFromDp.
     */
    public class DayFrame extends View {
        /**
         * h is the 1–12 hour and a is the AM/PM marker; the result is lowercased when drawn.
         */
        private final SimpleDateFormat formatter = new SimpleDateFormat("ha", Locale.US);
        private Drawable drawable;
        private TextPaint textPaint;
        /**
         * Width of one "12pm" label, set in onMeasure and used for label spacing and for the left
         * pad.
         */
        private int minWidth;
        private Rect rect;
        private int padding;
        private int barHeight;

        public DayFrame(Context context) {
            super(context);
            drawable = context.getResources().getDrawable(R.drawable.day_frame_bar);
            textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(getPixelFromDp(14));
            textPaint.setTextAlign(Paint.Align.LEFT);
            rect = new Rect();
            textPaint.setAntiAlias(true);
            textPaint.setStrokeWidth(2);
            textPaint.setShadowLayer(getPixelFromDp(3), 0, 0, Color.GRAY);
            padding = getPixelFromDp(10);
            barHeight = getPixelFromDp(48);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            textPaint.getTextBounds("12pm", 0, 4, rect);
            // The local minWidth is the smallest full-screen bar, with room for 24 labels plus
            // padding. With a 40px label and 20px padding that is 1440px. The field keeps only the
            // single label width.
            int minWidth = (rect.width() + padding) * 24;
            this.minWidth = rect.width();
            if (fullScreen) {
                if (minWidth > width) {
                    width = minWidth;
                }
            }
            // The height is always 48dp, whatever the spec allows.
            setMeasuredDimension(width, barHeight);
        }

        @Override
        public void draw(Canvas canvas) {
            // rect is reused, first as the background bounds and then for the label text bounds.
            rect.set(0, 0, getWidth(), barHeight);
            drawable.setBounds(rect);
            drawable.draw(canvas);
            textPaint.getTextBounds("12pm", 0, 4, rect);
            // Counts how many labels fit, then labels every 1, 2, 4 or 12 hours. A 1000px bar with
            // 40px labels and 20px padding fits 16, so gap is 2 and 12 labels are drawn.
            int allowedTotal = getWidth() / (minWidth + padding);
            int gap;
            if (allowedTotal >= 24)
                gap = 1;
            else if (allowedTotal >= 12)
                gap = 2;
            else if (allowedTotal >= 6)
                gap = 4;
            else
                gap = 12;
            int total = 24 / gap;
            canvas.save();
            // rect.bottom is the label's extent below its baseline, so this puts the bottom of the
            // text on the bottom edge of the bar.
            canvas.translate(0, barHeight - rect.bottom);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // Float division, so a 1000px bar gives about 41.67px per hour.
            float oneHourWidth = getWidth() / 24f;
            for (int i = 0; i < total; i++) {
                calendar.set(Calendar.HOUR_OF_DAY, i * gap);
                String date = formatter.format(calendar.getTime()).toLowerCase(Locale.ENGLISH);
                // Labels are left-aligned at their hour's x; getLeftPad adds half a label width so
                // that event positions line up with label centers.
                canvas.drawText(date, i * gap * oneHourWidth, 0, textPaint);
            }
            canvas.restore();
        }

        int getLeftPad() {
            return minWidth / 2;
        }
    }

    /**
     * Plain holder for a time and its content, used by the addDayEvent overloads that take a Date
     * or a String.
     */
    public class DayEvent implements IDayEvent {

        private Date time;
        private CharSequence content;

        public DayEvent(Date time, CharSequence content) {
            this.time = time;
            this.content = content;
        }

        @Override
        public Date getTime() {
            return time;
        }

        @Override
        public CharSequence getContent() {
            return content;
        }
    }

    /**
     * A balloon showing an event's content with its time in gray below; clicking it raises it and
     * reports the event.
     */
    class DayEventView extends LinearLayout implements OnClickListener {
        /**
         * Which side of the bar the balloon is on; DayView.onMeasure flips it, and setBackground
         * reads it.
         */
        boolean onTop = true;
        private IDayEvent dayEvent;

        public DayEventView(Context context, IDayEvent dayEvent) {
            super(context);
            this.dayEvent = dayEvent;
            setClickable(true);
            setBackground();
            setOrientation(VERTICAL);
            TextView textView = new TextView(context);
            textView.setText(dayEvent.getContent());
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(textView);
            TextView dateTextView = new TextView(context);
            dateTextView.setText(Constants.HH_MM_12_HOURS.format(dayEvent.getTime()));
            dateTextView.setGravity(Gravity.RIGHT);
            dateTextView.setTextColor(Color.GRAY);
            dateTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(dateTextView);
            setOnClickListener(this);
        }

        /**
         * Chooses the normal or flipped balloon drawable for the current side; it must be called
         * again after onTop changes.
         */
        public void setBackground() {
            if (onTop) {
                setBackgroundResource(R.drawable.balloon_overlay_bg_selector);
            } else {
                setBackgroundResource(R.drawable.balloon_overlay_bg_selector_flip);
            }
        }

        public IDayEvent getDayEvent() {
            return dayEvent;
        }

        @Override
        public void onClick(View v) {
            // Brings the clicked balloon in front of any balloons it overlaps, then requests
            // layout because the child order has changed.
            bringToFront();
            requestLayout();
            if (onEventClickListener != null) {
                onEventClickListener.onEventClicked(dayEvent);
            }
        }
    }
}
