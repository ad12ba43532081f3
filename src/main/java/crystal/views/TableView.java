/*
 * Draws a scrollable table of text cells with a header band that stays above a body scrolling in
 * both directions. Callers build TableRow arrays of TableCell and pass header and content lists to
 * setData. The outer view's onMeasure then measures every cell's text, lays all rows into one grid
 * honouring column and row spans, and writes pixel bounds back into each cell and row. Two inner
 * ContentView instances size themselves from those row values and paint the cells: one sits in a
 * horizontal scroller for headers, the other in a TwoDScrollView for content. The horizontal
 * offsets of the two scrollers are mirrored onto each other, and TableFilter feeds filtered
 * content rows back through setData.
 */
package crystal.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;

import crystal.android.library.R;

import java.util.ArrayList;
import java.util.List;

public class TableView extends LinearLayout implements TwoDScrollView.OnScrollChangeListener {
	public static boolean DEBUG = true;
	public static final String TAG = "TableView";
	
	/**
	 * Both rects are static, so every TableView and cell writes to the same two objects; measure
	 * leaves text bounds in textRect and draw later overwrites it with the gravity-placed text
	 * position.
	 */
	private static Rect textRect; // shared scratch rect for text measuring and drawing
	private static Rect cellRect; // shared scratch rect for cell drawing
	
	/**
	 * Pixel width of each grid column and height of each grid row, rebuilt on every onMeasure; row
	 * indexes run over headers first, then contents.
	 */
	private int[] mColumnWidths;
	private int[] mRowHeights;

	private List<TableRow> headers;
	private List<TableRow> contents;
	/**
	 * Headers followed by contents, refilled each measure pass; a row's index here is its global
	 * grid row.
	 */
	private List<TableRow> rows;

	private Filter filter;

	private ContentView headerView;
	private ContentView contentView;

	private TextPaint textPaint;
	private Paint paint;
	private Rect rect;

	private float oneDP;

	private TwoDScrollView contentScroll;
	private HorizontalScrollView headerScroll;

	private HorizontalScrollView.OnScrollListener onHorizonalScrollListener = new HorizontalScrollView.OnScrollListener() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Moving the header strip scrolls the content body to the same x while it keeps its
			// own y.
			contentScroll.scrollTo(l, contentScroll.getScrollY());
		}
	};

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TableView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Adds the header scroller before the content scroller, so the vertical LinearLayout puts
	 * headers on top; each scroller wraps a ContentView with WRAP_CONTENT so the table can grow
	 * past the screen.
	 */
	private void init(Context context) {
		if (TableView.textRect == null) {
			TableView.textRect = new Rect();
		}

		if (TableView.cellRect == null) {
			TableView.cellRect = new Rect();
		}

		rows = new ArrayList<TableRow>();

		// Pixels per dp, e.g. 3.0 on a density-3 screen; the shared textPaint starts at 14dp, but
		// each cell sets its own typeface, size and color on it before measuring or drawing.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

		textPaint = new TextPaint();
		textPaint.setColor(0xFF000000);
		textPaint.setTextSize(14 * oneDP);

		paint = new Paint();
		rect = new Rect();

		setOrientation(VERTICAL);

		// headers and its view
		headerView = new ContentView(context);
		headerScroll = new HorizontalScrollView(context);
		headerScroll.setHorizontalScrollBarEnabled(false);
		headerScroll.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(headerScroll);
		headerScroll.setOnScrollListener(onHorizonalScrollListener);

		// content rows and its view
		contentView = new ContentView(context);
		contentScroll = new TwoDScrollView(context);
		contentScroll.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentScroll);
		contentScroll.setOnScrollChangeListener(this);
	}

	@Override
	public void onScrollChanged(TwoDScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Only x is copied to the header, which never scrolls vertically.
		headerScroll.scrollTo(x, 0);
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Only stores the lists; the grid itself is recomputed in the onMeasure that requestLayout
	 * triggers. The header view gets header rows and the content view gets content rows, and
	 * forcing layout on both scrollers and views makes them remeasure from the new row sizes.
	 */
	public void setData(List<TableRow> header, List<TableRow> content) {
		headers = header;
		contents = content;

		requestLayout();
		invalidate();

		headerView.setRows(header);
		contentView.setRows(content);

		headerScroll.forceLayout();
		headerScroll.invalidate();
		headerView.forceLayout();
		headerView.invalidate();

		contentScroll.forceLayout();
		contentScroll.invalidate();
		contentView.forceLayout();
		contentView.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/* Process table width and height */
		// 1. measure rows;

		int noOfColumns = 0;
		// rows is rebuilt from scratch; noOfColumns becomes the largest per-row span total, e.g.
		// rows spanning 1+2 and 1+1+1 both give 3.
		rows.clear();

		if (headers != null) {
			for (TableRow row : headers) {
				row.measure(textPaint);
				rows.add(row);
				if (noOfColumns < row.noOfColumns) {
					noOfColumns = row.noOfColumns;
				}
			}
		}

		if (contents != null) {
			for (TableRow row : contents) {
				row.measure(textPaint);
				rows.add(row);
				if (noOfColumns < row.noOfColumns) {
					noOfColumns = row.noOfColumns;
				}
			}
		}

		// With no rows, or only rows without cells, the grid arrays keep their previous contents
		// and plain LinearLayout measuring runs.
		if (noOfColumns == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// calculate the table size
		int noOfRows = rows.size();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		mColumnWidths = new int[noOfColumns];
		mRowHeights = new int[noOfRows];

		int row = 0;
		// cellSpace[r][c] holds the width and height share a cell claims at that slot; the
		// allocation creates every inner array, so the loop below nulls them to mark all slots
		// free.
		int[][][] cellSpace = new int[noOfRows][noOfColumns][2];

		// null marks a free slot in the grid
		for (row = 0; row < cellSpace.length; row++) {
			for (int column = 0; column < cellSpace[row].length; column++) {
				cellSpace[row][column] = null;
			}
		}

		row = 0;
		for (TableRow tablerow : rows) {
			int column = 0;
			for (TableCell cell : tablerow.cells) {
				// Skips slots already claimed by a cell spanning down from an earlier row, so this
				// cell takes the next free column.
				while (cellSpace[row][column] != null) {
					column++;
				}

				// cell.y counts within its own section: header rows keep their index, content rows
				// restart at 0, matching the separate header and content views.
				int actualRow = row; 
				if (headers != null) {
					// process row number, reduce by number of headers.
					if (row >= headers.size()) actualRow -= headers.size();
				}
				
				// set position (x, y) as cell attributes
				cell.x = column;
				cell.y = actualRow;
				
				// Each spanned slot gets an equal share rounded up: requiredWidth 101 over colSpan
				// 2 gives 51 per column.
				int cellWidth = (int) Math.ceil(cell.requiredWidth / (double) cell.colSpan);
				// A rowSpan reaching past the last row ends at the last row.
				int rowSpan = Math.min(cell.rowSpan, noOfRows - row);
				int cellHeight = (int) Math.ceil(cell.requiredHeight / (double) rowSpan);

				// Marks every slot the span covers with the shares and moves column past the span.
				for (int cellx = 0; cellx < cell.colSpan; cellx++) {
					for (int celly = 0; celly < rowSpan; celly++) {
						cellSpace[row + celly][column] = new int[2];
						cellSpace[row + celly][column][0] = cellWidth;
						cellSpace[row + celly][column][1] = cellHeight;
					}
					column++;
				}
			}
			row++;
		}

		// calculate dimensions(width & height) of each column and row
		for (int j = 0; j < noOfColumns; j++) {
			mColumnWidths[j] = 0;
			for (int i = 0; i < noOfRows; i++) {
				if (cellSpace[i][j] != null && cellSpace[i][j][0] > mColumnWidths[j])
					mColumnWidths[j] = cellSpace[i][j][0];
			}
		}

		for (int i = 0; i < noOfRows; i++) {
			mRowHeights[i] = 0;
			for (int j = 0; j < noOfColumns; j++) {
				if (cellSpace[i][j] != null && cellSpace[i][j][1] > mRowHeights[i])
					mRowHeights[i] = cellSpace[i][j][1];
			}
		}

		int totalWidth = 0;
		for (int w : mColumnWidths) {
			totalWidth += w;
		}

		// fill the view
		ViewGroup.LayoutParams param = getLayoutParams();
		// Spare width is spread only when there is some left, the layout params height is
		// MATCH_PARENT and the width spec is bounded; it is split evenly and the remainder goes to
		// column 0, e.g. 100 spare pixels over 3 columns gives 34, 33, 33.
		int diffWidth = width - totalWidth;
		if (diffWidth > 0 && param.height == ViewGroup.LayoutParams.MATCH_PARENT && widthMode != MeasureSpec.UNSPECIFIED) {
			int columnDiffWidth = diffWidth / mColumnWidths.length;
			for (int i = 0; i < mColumnWidths.length; i++) {
				mColumnWidths[i] += columnDiffWidth;
				if (i == 0) {
					mColumnWidths[i] += diffWidth % mColumnWidths.length;
				}
			}
		}

		totalWidth = 0;
		for (int w : mColumnWidths) {
			totalWidth += w;
		}

		// push back position
		int pos = 0;
		int noOfHeaders = 0;
		if (headers != null) noOfHeaders = headers.size();
		
		for (int y = 0; y < rows.size(); y++) {
			TableRow tablerow = rows.get(y);
			boolean isHeader = false;
			if (y < noOfHeaders) isHeader = true;
			tablerow.rowHeight = mRowHeights[y];
			
			if (y == noOfHeaders) pos = 0;
			int left = 0;
			for (TableCell cell : tablerow.cells) {
				int w = 0;
				int h = 0;
				
				left = 0;
				// left sums the widths of all columns before the cell's first column, and w sums
				// the columns it spans.
				for (int i = 0 ; i < cell.x; i++) {
					left += mColumnWidths[i];
				}
				
				for (int i = 0; i < cell.colSpan; i++) {
					w += mColumnWidths[cell.x + i];
				}
				// The section offset is added back to cell.y to index mRowHeights, and the loop
				// stops at the last grid row, so an overlong rowSpan is clipped as in the grid
				// pass.
				for (int i = 0; i < cell.rowSpan && (isHeader ? 0 : noOfHeaders) + cell.y + i < noOfRows; i++) {
					h += mRowHeights[(isHeader ? 0 : noOfHeaders) + (cell.y + i)];
				}
				cell.bounds.set(left, pos, left + w , pos + h);
			}
			
			
			// Every row gets the same total width, which ContentView reads from its first row.
			tablerow.rowWidth = totalWidth;
			tablerow.bounds.set(0, pos, left, tablerow.rowHeight);
			pos += tablerow.rowHeight;
		}

		headerView.forceLayout();
		contentView.forceLayout();

		// Geometry must be set before this call, which measures the scrollers and, through them,
		// the ContentViews that read rowWidth and rowHeight.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Draws one list of rows; its measured size is the shared row width and the sum of row
	 * heights, both set by the outer onMeasure.
	 */
	private class ContentView extends View {
		private List<TableRow> rows;

		public ContentView(Context context) {
			super(context);
		}

		private void setRows(List<TableRow> rows) {
			this.rows = rows;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			int height = 0;

			if (rows != null && rows.size() > 0) {
				width = rows.get(0).rowWidth;

				for (TableRow row : rows) {
					height += row.rowHeight;
				}

				// Debug output logs each row's text and then the short form of each cell's bounds.
				if (DEBUG) {
					for (TableRow r : rows) {
						StringBuilder builder = new StringBuilder();
						Log.d(TAG, r.toString());
						boolean first = true;
						for (TableCell cell : r.cells) {
							if (first) {
								first = false;
							}
							else {
								builder.append(", ");
							}
							
							builder.append(cell.bounds.toShortString());
						}
						Log.d(TAG, builder.toString());
					}
				}
			}

			setMeasuredDimension(width, height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.save();

			if (rows != null) {
				for (TableRow row : rows) {
					row.draw(canvas, textPaint);
				}
			}

			// Debug overlay draws a red line at the left edge of each column and at the top of
			// each row of this view.
			if (DEBUG && mColumnWidths != null && mRowHeights != null) {
				int lineX = 0, lineY = 0;
				int height = getMeasuredHeight();
				int width = getMeasuredWidth();
				for (int i = 0; i < mColumnWidths.length; i++) {
					paint.setColor(Color.RED);
					canvas.drawLine(lineX, 0, lineX, height, paint);
					lineX += mColumnWidths[i];
				}

				for (int i = 0; i < rows.size(); i++) {
					paint.setColor(Color.RED);
					canvas.drawLine(0, lineY, width, lineY, paint);
					lineY += rows.get(i).rowHeight;
				}
			}

			canvas.restore();
		}
	}

	/**
	 * One text cell with chainable setters; measure derives its required size from text bounds
	 * plus padding on both sides, and the table's onMeasure assigns x, y and bounds, which draw
	 * then uses.
	 */
	public static class TableCell {
		private BorderDrawable borderDrawable;
		private TableView view;
		private Rect bounds;
		private Context context;

		private String text;

		/** size */
		private int textHeight; // measured text height
		private int textWidth; // measured text width

		/** required size */
		private int requiredHeight; // required cell height
		private int requiredWidth; // required cell width
		
		/** position */
		private int x;
		private int y;

		private int padding; // padding applies to all directions

		private float textSize;
		private Typeface typeface;
		private int textColor;
		private int gravity;

		private int colSpan;
		private int rowSpan;

		public TableCell(TableView view, String text, BorderDrawable border) {
			this.view = view;
			this.text = text;
			this.borderDrawable = border;
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			bounds = new Rect();

			context = view.getContext();
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

			colSpan = 1;
			rowSpan = 1;

			initApperance();
		}

		private void initApperance() {
			// Reads TextAppearance from the context theme; color falls back to black and size to
			// 14sp when absent, and the array is recycled once read.
			TypedArray appearance = context.obtainStyledAttributes(R.styleable.TextAppearance);

			ColorStateList colors = appearance.getColorStateList(R.styleable.TextAppearance_android_textColor);
			if (colors != null) textColor = colors.getDefaultColor();
			else
				textColor = Color.BLACK;

			int ts = appearance.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
			if (ts != 0) textSize = ts;
			else
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());

			appearance.recycle();

			typeface = Typeface.DEFAULT;
		}

		/**
		 * 
		 * @return The number of columns that cell spans.
		 */
		public int getColSpan() {
			return colSpan;
		}

		/**
		 * 
		 * @param colSpan The number of columns to span.
		 * @return This instance.
		 */
		public TableCell setColSpan(int colSpan) {
			this.colSpan = colSpan;
			return this;
		}

		/**
		 * 
		 * @return The number of row that cell spans.
		 */
		public int getRowSpan() {
			return rowSpan;
		}

		/**
		 * 
		 * @param rowSpan The number of row to span.
		 * @return This instance.
		 */
		public TableCell setRowSpan(int rowSpan) {
			this.rowSpan = rowSpan;
			return this;
		}

		public Rect getBounds() {
			return bounds;
		}

		public void setBounds(Rect bounds) {
			this.bounds = bounds;
		}

		/**
		 * 
		 * @param gravity Used to align the cell content. See {@link Gravity}
		 * @return This instance.
		 */
		public TableCell setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public int getGravity() {
			return gravity;
		}

		public TableCell setPadding(int padding) {
			this.padding = padding;
			return this;
		}

		public int getPadding() {
			return padding;
		}

		public TableCell setTypeface(Typeface tf, int color) {
			typeface = tf;
			textColor = color;
			return this;
		}

		public Typeface getTypeface() {
			return typeface;
		}

		public String getText() {
			return text;
		}

		public TableCell setText(String text) {
			this.text = text;
			return this;
		}

		public BorderDrawable getBorderDrawable() {
			return borderDrawable;
		}

		public TableCell setBorderDrawable(BorderDrawable drawBorder) {
			borderDrawable = drawBorder;
			return this;
		}

		public float getTextSize() {
			return textSize;
		}

		public TableCell setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}

		public int getTextColor() {
			return textColor;
		}

		public TableCell setTextColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public int getTextWidth() {
			return textWidth;
		}

		public int getTextHeight() {
			return textHeight;
		}

		protected void measure(TextPaint textPaint) {
			// measure text size
			textPaint.setTypeface(typeface);
			textPaint.setTextSize(textSize);
			textPaint.setColor(textColor);

			// Text bounds land in the shared textRect; text measuring 80 by 20 pixels with 30
			// pixels of padding gives a required size of 140 by 80.
			textPaint.getTextBounds(text, 0, text.length(), textRect);

			textHeight = textRect.height();
			requiredHeight = textHeight + padding * 2;
			textWidth = textRect.width();
			requiredWidth = textWidth + padding * 2;
		}

		/**
		 * measure recomputes both values from the text, so sizes set here are replaced on the next
		 * measure pass.
		 */
		protected void setSize(int x, int y) {
			requiredWidth = x;
			requiredHeight = y;
		}

		protected void draw(Canvas canvas, TextPaint textPaint) {
			canvas.save();

			if (borderDrawable != null) {
				borderDrawable.setBounds(bounds);
				borderDrawable.draw(canvas);
			}

			// The text box is placed inside the bounds minus padding on each side; Gravity.apply
			// writes its position into textRect, and the text is drawn using that rect's bottom as
			// the baseline.
			cellRect.set(bounds);
			cellRect.left += padding;
			cellRect.right -= padding;
			cellRect.top += padding;
			cellRect.bottom -= padding;
			Gravity.apply(gravity, textWidth, textHeight, cellRect, textRect);

			textPaint.setTypeface(typeface);
			textPaint.setTextSize(textSize);
			textPaint.setColor(textColor);
			canvas.drawText(text, textRect.left, textRect.bottom, textPaint);
			canvas.restore();
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * One table row; noOfColumns is the sum of its cells' column spans, while rowWidth, rowHeight
	 * and bounds are filled in by the table's layout pass.
	 */
	public static class TableRow {
		public final TableCell[] cells;

		private int noOfColumns;
		private int requiredHeight; // required row height
		private int y;
		private int rowWidth;
		private int rowHeight;
		private Rect bounds;

		public TableRow(TableCell[] cells) {
			this.cells = cells;
			bounds = new Rect();
		}

		private void measure(TextPaint textPaint) {
			noOfColumns = 0;

			for (TableCell cell : cells) {
				cell.measure(textPaint);
				noOfColumns += cell.colSpan;
			}
		}

		private void draw(Canvas canvas, TextPaint textPaint) {
			for (TableCell cell : cells) {
				int state = canvas.save();
				// Each cell is clipped to its own bounds so long text does not paint over
				// neighbours, and restoreToCount drops the clip before the next cell.
				canvas.clipRect(cell.bounds);
				cell.draw(canvas, textPaint);
				canvas.restoreToCount(state);
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for (TableCell cell : cells) {
				if (first) {
					first = false;
				}
				else {
					builder.append(", ");
				}
				builder.append(cell.toString());
			}

			return builder.toString();
		}
	}

	/**
	 * Subclasses implement the Filter callbacks and pass matching content rows to setFilteredRows,
	 * which keeps the view's current headers and replaces only the content through setData.
	 */
	public abstract static class TableFilter extends Filter {
		private TableView view;

		public TableFilter(TableView view) {
			this.view = view;
		}

		protected void setFilteredRows(List<TableRow> filteredRows) {
			view.setData(view.headers, filteredRows);
		}

		public TableView getView() {
			return view;
		}
	}
}
