package crystal.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.android.library.R;
import crystal.util.DateTimeHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Month calendar. A page shows 42 day cells, six weeks from the Monday on or before the 1st of the
 * month. The header arrows and a horizontal fling change the page, and every page shown is
 * announced to the OnPageChangeListener, which loads the page's data into the cache
 * (putCache/getCache, keyed by the day's date at 00:00). Each cell is drawn through the
 * OnCalendarDrawListener and the OnDayListener, and a tap on a cell calls
 * OnDayListener.onDateClicked.
 */
public class CalendarView extends LinearLayout {
	private static final int DAYS_ON_PAGE = 42;

	/**
	 * Answer of the deprecated OnDayListener.getEventState; the calendar draws no state of its
	 * own, days are coloured by the draw listener.
	 */
	public enum State {
		NO_EVENT
	}

	public interface OnPageChangeListener {
		/**
		 * calendar is a copy set to the 1st of the page's month at 00:00, so the listener may
		 * change it.
		 */
		void onPageChange(Calendar calendar);
	}

	private final SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
	/**
	 * The 1st of the shown month at 00:00.
	 */
	private Calendar calendar;
	private final HashMap<Date, Object> cache = new HashMap<Date, Object>();
	private OnDayListener onDayListener;
	private OnCalendarDrawListener onDrawListener;
	private OnPageChangeListener onPageChangeListener;
	private boolean showEventCount = true;
	/**
	 * False until the first page has been announced, which happens when the view is attached.
	 */
	private boolean pageAnnounced = false;
	private TextView textTitle;
	private MonthView monthView;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lib_calendar_header, this, true);
		textTitle = (TextView) findViewById(R.id.lib_calendar_title);
		findViewById(R.id.lib_calendar_previous).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previousPage();
			}
		});
		findViewById(R.id.lib_calendar_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
		monthView = new MonthView(context);
		// The weight lets the grid fill the height the calendar is given; with a wrapped height
		// the grid takes square cells.
		addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		calendar = DateTimeHelper.getDatePart(Calendar.getInstance());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		textTitle.setText(titleFormat.format(calendar.getTime()));
	}

	public void setOnDayListener(OnDayListener onDayListener) {
		this.onDayListener = onDayListener;
		monthView.invalidate();
	}

	public void setOnDrawListener(OnCalendarDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
		monthView.invalidate();
	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	/**
	 * Whether a cell shows the count that OnDayListener.getEventCount gives for it (counts of 0
	 * or less are never shown).
	 */
	public void setShowEventCount(boolean showEventCount) {
		this.showEventCount = showEventCount;
		monthView.invalidate();
	}

	/**
	 * A copy of the shown month's 1st at 00:00.
	 */
	public Calendar getCalendar() {
		return (Calendar) calendar.clone();
	}

	/**
	 * Shows the month of the given calendar and announces the page, also when it is the month
	 * already shown, which reloads its data.
	 */
	public void setCalendar(Calendar calendar) {
		Calendar month = DateTimeHelper.getDatePart((Calendar) calendar.clone());
		month.set(Calendar.DAY_OF_MONTH, 1);
		this.calendar = month;
		showPage();
	}

	private void previousPage() {
		calendar.add(Calendar.MONTH, -1);
		showPage();
	}

	private void nextPage() {
		calendar.add(Calendar.MONTH, 1);
		showPage();
	}

	/**
	 * The value put for the date, typed as the caller reads it.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getCache(Date date) {
		return (T) cache.get(date);
	}

	/**
	 * The value is drawn when the caller invalidates the view.
	 */
	public void putCache(Date date, Object value) {
		cache.put(date, value);
	}

	/**
	 * Drops every cached value and announces the shown page again, so its data is loaded anew.
	 */
	public void clearCache() {
		cache.clear();
		monthView.invalidate();
		if (pageAnnounced) {
			announcePage();
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		if (monthView != null) {
			monthView.invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first page is announced once the caller has set its listeners, which it does before
		// the view is attached.
		if (!pageAnnounced) {
			announcePage();
		}
	}

	private void showPage() {
		textTitle.setText(titleFormat.format(calendar.getTime()));
		monthView.invalidate();
		announcePage();
	}

	private void announcePage() {
		pageAnnounced = true;
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChange(getCalendar());
		}
	}

	/**
	 * The first day of the page: the Monday on or before the 1st of the month.
	 */
	private Calendar getPageStart() {
		Calendar start = getCalendar();
		int dayOfWeek = start.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7; Sunday is the last day of the week here.
		int daysBack = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		start.add(Calendar.DAY_OF_MONTH, -daysBack);
		return start;
	}

	/**
	 * Draws the week-day names and the 42 day cells, and turns taps and flings into day clicks
	 * and page changes.
	 */
	private class MonthView extends View {
		private final GestureDetector gestureDetector;
		private final Drawable dayDrawable;
		private final TextPaint datePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		private final TextPaint weekPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		private final TextPaint countPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		private final Paint countCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint linePaint = new Paint();
		private final Rect cellRect = new Rect();
		private final Rect textBounds = new Rect();
		private final String[] weekDays = new String[7];
		private final int weekHeight;
		private final int textColor;
		private final int otherMonthTextColor;
		private final int digitHeight;
		private int pressedCell = -1;

		MonthView(Context context) {
			super(context);
			Resources res = context.getResources();
			dayDrawable = res.getDrawable(R.drawable.lib_calendar_day);
			weekHeight = res.getDimensionPixelSize(R.dimen.lib_calendar_week_height);
			textColor = res.getColor(R.color.lib_calendar_text);
			otherMonthTextColor = res.getColor(R.color.lib_calendar_other_month_text);

			datePaint.setTextSize(res.getDimension(R.dimen.lib_calendar_date_text_size));
			datePaint.setTextAlign(Paint.Align.CENTER);
			datePaint.getTextBounds("0", 0, 1, textBounds);
			digitHeight = textBounds.height();

			weekPaint.setTextSize(res.getDimension(R.dimen.lib_calendar_week_text_size));
			weekPaint.setTextAlign(Paint.Align.CENTER);
			weekPaint.setColor(res.getColor(R.color.lib_calendar_week_text));

			countPaint.setTextSize(res.getDimension(R.dimen.lib_calendar_count_text_size));
			countPaint.setTextAlign(Paint.Align.CENTER);
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);
			countPaint.setColor(0xFFFFFFFF);
			countCirclePaint.setColor(res.getColor(R.color.lib_count_badge));

			linePaint.setColor(res.getColor(R.color.lib_calendar_line));

			// Monday first, as the page starts on a Monday.
			String[] names = DateFormatSymbols.getInstance(Locale.US).getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				weekDays[i] = names[Calendar.MONDAY + i > Calendar.SATURDAY ? Calendar.SUNDAY : Calendar.MONDAY + i];
			}

			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					pressedCell = getCellAt(e.getX(), e.getY());
					invalidate();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					int cell = getCellAt(e.getX(), e.getY());
					if (cell >= 0) {
						playSoundEffect(android.view.SoundEffectConstants.CLICK);
						if (onDayListener != null) {
							onDayListener.onDateClicked(getCellDate(cell));
						}
					}
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (Math.abs(velocityX) > Math.abs(velocityY)) {
						if (velocityX < 0) {
							nextPage();
						} else {
							previousPage();
						}
						return true;
					}
					return false;
				}
			});
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Square cells unless the height is imposed.
			int desired = weekHeight + (width / 7) * 6;
			setMeasuredDimension(width, resolveSize(desired, heightMeasureSpec));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				pressedCell = -1;
				invalidate();
			}
			return true;
		}

		/**
		 * Returns the cell index under the point, or -1 over the week-day names.
		 */
		int getCellAt(float x, float y) {
			int cellsHeight = getHeight() - weekHeight;
			if (y < weekHeight || x < 0 || x >= getWidth() || cellsHeight <= 0 || y >= getHeight()) {
				return -1;
			}
			int col = (int) (x * 7 / getWidth());
			int row = (int) ((y - weekHeight) * 6 / cellsHeight);
			return row * 7 + col;
		}

		Date getCellDate(int cell) {
			Calendar day = getPageStart();
			day.add(Calendar.DAY_OF_MONTH, cell);
			return day.getTime();
		}

		void getCellRect(int cell, Rect rect) {
			int row = cell / 7;
			int col = cell % 7;
			float cellWidth = getWidth() / 7f;
			float cellHeight = (getHeight() - weekHeight) / 6f;
			rect.set(Math.round(col * cellWidth), weekHeight + Math.round(row * cellHeight),
					Math.round((col + 1) * cellWidth), weekHeight + Math.round((row + 1) * cellHeight));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float cellWidth = getWidth() / 7f;
			weekPaint.getTextBounds("M", 0, 1, textBounds);
			int weekBaseline = (weekHeight + textBounds.height()) / 2;
			for (int i = 0; i < 7; i++) {
				canvas.drawText(weekDays[i], cellWidth * i + cellWidth / 2, weekBaseline, weekPaint);
			}

			Calendar day = getPageStart();
			int month = calendar.get(Calendar.MONTH);
			Date today = DateTimeHelper.getTodayDate();
			for (int cell = 0; cell < DAYS_ON_PAGE; cell++) {
				Date date = day.getTime();
				boolean inMonth = day.get(Calendar.MONTH) == month;
				getCellRect(cell, cellRect);
				dayDrawable.setState(getCellState(cell == pressedCell, today.equals(date), inMonth));
				dayDrawable.setBounds(cellRect);
				canvas.save();
				canvas.clipRect(cellRect);
				drawDay(canvas, date, day.get(Calendar.DAY_OF_MONTH), inMonth);
				canvas.restore();
				day.add(Calendar.DAY_OF_MONTH, 1);
			}

			for (int row = 0; row <= 6; row++) {
				float y = weekHeight + (getHeight() - weekHeight) * row / 6f;
				canvas.drawLine(0, y, getWidth(), y, linePaint);
			}
			for (int col = 1; col < 7; col++) {
				canvas.drawLine(cellWidth * col, weekHeight, cellWidth * col, getHeight(), linePaint);
			}
		}

		/**
		 * Order: background (the listener's onPreDraw or the cell drawable), onDraw, the date
		 * number (unless onDrawDate draws it), the event count, onPostDraw.
		 */
		private void drawDay(Canvas canvas, Date date, int dayOfMonth, boolean inMonth) {
			boolean backgroundDrawn = onDrawListener != null && onDrawListener.onPreDraw(canvas, dayDrawable, date);
			if (!backgroundDrawn) {
				dayDrawable.draw(canvas);
			}
			if (onDrawListener != null) {
				onDrawListener.onDraw(canvas, dayDrawable, date);
			}

			// Listeners may recolour the paint for one day, so it is reset for each.
			datePaint.setColor(inMonth ? textColor : otherMonthTextColor);
			String text = String.valueOf(dayOfMonth);
			// x is the centre of the number and y its baseline.
			int x = cellRect.centerX();
			int y = cellRect.centerY() + digitHeight / 2;
			if (onDayListener == null || !onDayListener.onDrawDate(canvas, dayDrawable, date, datePaint, x, y)) {
				canvas.drawText(text, x, y, datePaint);
			}

			if (showEventCount && onDayListener != null) {
				int count = onDayListener.getEventCount(date);
				if (count > 0) {
					String countText = String.valueOf(count);
					countPaint.getTextBounds(countText, 0, countText.length(), textBounds);
					float radius = Math.max(textBounds.width(), textBounds.height()) * 0.8f + 2;
					float cx = cellRect.right - radius - 2;
					float cy = cellRect.bottom - radius - 2;
					canvas.drawCircle(cx, cy, radius, countCirclePaint);
					canvas.drawText(countText, cx, cy + textBounds.height() / 2f, countPaint);
				}
			}

			if (onDrawListener != null) {
				onDrawListener.onPostDraw(canvas, dayDrawable, date);
			}
		}

		private int[] getCellState(boolean pressed, boolean today, boolean inMonth) {
			int[] state = new int[3];
			int i = 0;
			if (pressed) {
				state[i++] = android.R.attr.state_pressed;
			}
			if (today) {
				state[i++] = android.R.attr.state_selected;
			}
			if (inMonth) {
				state[i++] = android.R.attr.state_enabled;
			}
			int[] result = new int[i];
			System.arraycopy(state, 0, result, 0, i);
			return result;
		}
	}
}
