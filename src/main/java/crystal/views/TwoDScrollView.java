/*
 * Scrolls a single child that is measured without size limits, so the child can be wider and
 * taller than this view. Touches go to the child until the finger moves past the touch slop. After
 * that, onInterceptTouchEvent claims the stream, onTouchEvent scrolls by the finger's movement,
 * and a release starts a fling through the OverScroller. Dragged and animated scrolls both end in
 * scrollTo, which clamps to the child's extent; onScrollChanged then notifies the listener.
 */
package crystal.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Holds one child of any size and scrolls it both horizontally and vertically: by dragging, by
 * flinging and by {@link #scrollTo(int, int)}, always kept within the child's edges. Every change
 * of the scroll position is reported to one listener.
 */
public class TwoDScrollView extends FrameLayout {
	private OnScrollChangeListener onScrollChangeListener;

	/**
	 * Runs flings; computeScroll reads its position on each frame.
	 */
	private OverScroller scroller;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;

	/**
	 * lastX and lastY hold the finger position of the last applied scroll step; downX and downY
	 * hold the down point used for the slop test.
	 */
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent; true once the touch has become a drag.
	 */
	private boolean dragging;

	public TwoDScrollView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	/**
	 * The child may be as large as it likes in both directions.
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// Margins are ignored, since every child goes through the unlimited measureChild above.
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Only the first child counts, and the viewport is this view's size minus padding.
			x = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth());
			y = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight());
			// When the clamped position equals the current one, the superclass is not called, so
			// the listener hears nothing.
			if (x != getScrollX() || y != getScrollY()) {
				super.scrollTo(x, y);
			}
		}
	}

	/**
	 * Example with viewport 300 and content 1000: -20 gives 0, 500 gives 500, and 800 gives 700
	 * because 800 + 300 exceeds 1000. With viewport 300 and content 200, every position gives 0.
	 */
	private static int clamp(int position, int viewport, int content) {
		if (viewport >= content || position < 0) {
			return 0;
		}
		if (position + viewport > content) {
			return content - viewport;
		}
		return position;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * Takes the touch away from the child once the finger has moved further than the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			// A touch during a fling stops it and starts a drag.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// The slop is tested per axis from the down point, so movement on either axis alone
			// starts a drag.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true sends the rest of the stream to onTouchEvent and a cancel to the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no child the touch is not consumed.
		if (getChildCount() == 0) {
			return false;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				dragging = true;
				// Stops a scrolling parent from taking over the stream once this view drags.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				// Example: lastX 100.0 and a new x of 97.6 give dx 2 and lastX 98.0, and the 0.4
				// is carried to the next move.
				int dx = (int) (lastX - ev.getX());
				int dy = (int) (lastY - ev.getY());
				// The fractions left over stay in lastX and lastY for the next move.
				lastX -= dx;
				lastY -= dy;
				scrollBy(dx, dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is in pixels per second, capped at the maximum. It is negated because
				// scroll offsets grow opposite to the finger's motion.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
					fling(-velocityX, -velocityY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Up falls through to here as well, ending the drag and releasing the tracker.
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void fling(int velocityX, int velocityY) {
		View child = getChildAt(0);
		// maxX and maxY are the furthest scroll offsets, or 0 when the child fits.
		int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxX, 0, maxY);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// While the fling runs, each frame moves through the clamping scrollTo and requests
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	public interface OnScrollChangeListener {
		void onScrollChanged(TwoDScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
