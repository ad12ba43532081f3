package crystal.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SlidingPaneLayout (the navigation pane and the content) whose swiping can be turned off. With
 * swiping off the pane moves only through openPane and closePane; while it covers part of the
 * content, a tap on the content still closes it and does not reach the content.
 */
public class SlidingPanelLayout extends SlidingPaneLayout {
	private boolean swipeEnable = true;

	public SlidingPanelLayout(Context context) {
		super(context);
	}

	public SlidingPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeEnable) {
			return super.onInterceptTouchEvent(ev);
		}
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOverOpenContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeEnable) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOverOpenContent(ev)) {
			closePane();
		}
		return isSlideable() && isOpen();
	}

	/**
	 * True when the pane is open over the content and the event is on the content's visible part.
	 */
	private boolean isOverOpenContent(MotionEvent ev) {
		if (!isSlideable() || !isOpen() || getChildCount() < 2) {
			return false;
		}
		View content = getChildAt(1);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		return x >= content.getLeft() && x < content.getRight() && y >= content.getTop() && y < content.getBottom();
	}
}
