package crystal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import crystal.android.library.R;

/**
 * Spinner that shows one item of its adapter at a time, between a previous and a next arrow. The
 * arrows and a horizontal fling over the item step through the items.
 */
public class HorizontalScrollSpinner2 extends LinearLayout {
	private Adapter adapter;
	/**
	 * -1 while the adapter is missing or empty.
	 */
	private int selectedIndex = -1;
	private FrameLayout frameItem;
	private View buttonPrevious;
	private View buttonNext;
	private View itemView;

	public HorizontalScrollSpinner2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lib_horizontal_scroll_spinner, this, true);
		frameItem = (FrameLayout) findViewById(R.id.lib_spinner_item);
		buttonPrevious = findViewById(R.id.lib_spinner_previous);
		buttonNext = findViewById(R.id.lib_spinner_next);
		buttonPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		buttonNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// A fling to the left brings the next item in from the right.
					step(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		frameItem.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		showSelected();
	}

	/**
	 * Selects the adapter's first item.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		itemView = null;
		frameItem.removeAllViews();
		selectedIndex = adapter != null && adapter.getCount() > 0 ? 0 : -1;
		showSelected();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * @throws ArrayIndexOutOfBoundsException when index is not a position of the adapter
	 */
	public void setSelectedIndex(int index) {
		if (adapter == null || index < 0 || index >= adapter.getCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		selectedIndex = index;
		showSelected();
	}

	private void step(int delta) {
		int index = selectedIndex + delta;
		if (adapter != null && index >= 0 && index < adapter.getCount()) {
			setSelectedIndex(index);
		}
	}

	private void showSelected() {
		if (selectedIndex >= 0) {
			View view = adapter.getView(selectedIndex, itemView, frameItem);
			if (view != itemView) {
				frameItem.removeAllViews();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				frameItem.addView(view, params);
				itemView = view;
			}
		}
		int count = adapter == null ? 0 : adapter.getCount();
		buttonPrevious.setEnabled(selectedIndex > 0);
		buttonNext.setEnabled(selectedIndex >= 0 && selectedIndex < count - 1);
	}
}
