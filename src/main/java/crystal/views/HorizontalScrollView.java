/*
 * Forwards each scroll-position change of the platform horizontal scroll view to an optional
 * listener, after the superclass has handled it. Only the context constructor exists, so the view
 * is built in code.
 */
package crystal.views;

import android.content.Context;

/**
 * A {@link android.widget.HorizontalScrollView} that reports every change of its scroll position
 * to one listener.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
	private OnScrollListener onScrollListener;

	public HorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * A later call replaces the listener, and null stops the reports.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
