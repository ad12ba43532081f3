/*
 * A grid container that places each visible child in an equal-sized cell and draws border lines of
 * a set width and color between and around the cells. The constructor reads the column count, row
 * count, border width and border color from XML attributes. onMeasure works out the grid size and
 * gives every child exactly one cell. onLayout places children row by row in child order, skipping
 * GONE ones. onDraw draws the lines from the grid size and cell size that measure and layout leave
 * in the fields, so it relies on a measure and layout pass having run first.
 */
package crystal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import crystal.android.library.R;

@Deprecated
public class BorderTableView extends ViewGroup {
    /**
     * -1 means no fixed count was given, so onMeasure derives the count from the number of visible
     * children.
     */
    int mColumnCount = -1;
    int mRowCount = -1;
    /**
     * 0 means unset; the constructor then replaces it with black.
     */
    int mColor = 0;
    /**
     * Border width in pixels, which is also the gap between cells; -1 means unset and becomes 1.
     */
    float mWidth = -1;
    private Paint paint;
    /**
     * Cell size in pixels, recomputed in both onMeasure and onLayout and read by onDraw to place
     * the inner lines.
     */
    private int mMaxChildWidth;
    private int mMaxChildHeight;
    /**
     * Resolved grid size, set in onMeasure and read by onLayout and onDraw.
     */
    private int totalColumns;
    private int totalRows;
    private int visibleChilds;

    public BorderTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.BorderTableView);
            mColumnCount = types.getInt(R.styleable.BorderTableView_column_count, -1);
            mRowCount = types.getInt(R.styleable.BorderTableView_row_count, -1);
            mWidth = types.getDimension(R.styleable.BorderTableView_border_width, -1);
            mColor = types.getColor(R.styleable.BorderTableView_border_color, 0);
            types.recycle();
        }
        // A missing or negative width attribute falls back to a 1px border.
        if (mWidth < 0) mWidth = 1;
        // A color of 0, which is fully transparent, counts as unset, so the border falls back to
        // black.
        if (mColor == 0) mColor = getResources().getColor(android.R.color.black);
        paint = new Paint();
        paint.setColor(mColor);
        paint.setStrokeWidth(mWidth);
        // ViewGroups skip onDraw by default, and the border lines are drawn there.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;
        // Mode 0 is UNSPECIFIED, so this first pass lets each child report its natural size while
        // the visible children are counted.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), 0);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), 0);

        int count = getChildCount();
        visibleChilds = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
                mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
                visibleChilds++;
            }
        }
        if (mColumnCount != -1) {
            totalColumns = mColumnCount;
        } else {
            // With 5 visible children and no fixed counts this gives ceil(sqrt 5) = 3 columns, and
            // the row formula below then gives ceil(5 / 3) = 2 rows.
            totalColumns = Double.valueOf(Math.ceil(Math.sqrt(visibleChilds))).intValue();
        }
        if (mRowCount != -1) {
            totalRows = mRowCount;
        } else {
            totalRows = Double.valueOf(Math.ceil((double) visibleChilds / totalColumns)).intValue();
        }
        // The view takes the full size of both specs whatever their mode, so it needs a bounded
        // parent.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // One border width per line is subtracted before splitting. For example, width 304 with a
        // 1px border and 3 columns gives cells 100px wide.
        mMaxChildHeight = Float.valueOf((parentHeight - mWidth * (totalRows + 1)) / totalRows).intValue();
        mMaxChildWidth = Float.valueOf((parentWidth - mWidth * (totalColumns + 1)) / totalColumns).intValue();
        // EXACTLY forces each child to fill one cell, whatever size it reported in the first pass.
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        // Recomputed from the size actually assigned, which can differ from the size in the
        // measure specs.
        mMaxChildHeight = Float.valueOf((parentHeight - mWidth * (totalRows + 1)) / totalRows).intValue();
        mMaxChildWidth = Float.valueOf((parentWidth - mWidth * (totalColumns + 1)) / totalColumns).intValue();
        // Pixel positions use the border width truncated to an int, so a 1.5px border steps by 1px
        // here.
        int border = Float.valueOf(mWidth).intValue();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int c = 0;
        // Cells are filled left to right, then top to bottom; children beyond rows × columns get
        // no layout call.
        for (int i = 0; i < totalRows; i++) {
            for (int j = 0; j < totalColumns; j++) {
                while (c < getChildCount() && getChildAt(c).getVisibility() == GONE) c++;
                if (c < getChildCount()) {
                    View child = getChildAt(c);
                    if (child.getVisibility() != GONE) {
                        c++;
                        // Each cell is offset by one border per preceding line; with 100px cells
                        // and a 1px border, column 2 starts at 2 × 100 + 3 = 203.
                        left = (mMaxChildWidth * j) + ((j + 1) * border);
                        top = (mMaxChildHeight * i) + ((i + 1) * border);
                        // The last column and row stretch to the inner edge of the border
                        if (j < totalColumns - 1) {
                            right = left + mMaxChildWidth;
                        } else {
                            right = parentWidth - border;
                        }
                        if (i < totalRows - 1) {
                            bottom = top + mMaxChildHeight;
                        } else {
                            bottom = parentHeight - border;
                        }
                        child.layout(left, top, right, bottom);
                    }
                }
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int y = 0;
        int x = 0;
        int border_width = Float.valueOf(mWidth).intValue();
        for (int i = 0; i < totalRows + 1; i++) {
            if (i == totalRows)
                y = getHeight() - border_width;
            else if (i == 0)
                y = 0;
            else
                y = i * (mMaxChildHeight + border_width);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        // Vertical lines follow the same rule as the horizontal ones, using the cell width.
        for (int i = 0; i < totalColumns + 1; i++) {
            if (i == totalColumns)
                x = getWidth() - border_width;
            else if (i == 0)
                x = 0;
            else
                x = (i) * (mMaxChildWidth + border_width);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
