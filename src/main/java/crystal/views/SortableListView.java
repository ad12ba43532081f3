package crystal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import crystal.android.library.R;

/**
 * ListView whose rows can be reordered by dragging: a long press on a row the SortableAdapter
 * calls sortable picks it up, moving the finger over other sortable rows swaps it with them one
 * step at a time, and lifting the finger drops it. Near the top or bottom edge the list scrolls.
 */
public class SortableListView extends ListView {
	private SortableAdapter sortableAdapter;
	/**
	 * Position of the dragged row, INVALID_POSITION while nothing is dragged.
	 */
	private int dragPosition = INVALID_POSITION;
	private final Paint dragPaint = new Paint();

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setColor(context.getResources().getColor(R.color.lib_sortable_drag));
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (sortableAdapter != null && sortableAdapter.isSortable(position)) {
					dragPosition = position;
					// The drag keeps the touch stream even over a scrolling parent.
					getParent().requestDisallowInterceptTouchEvent(true);
					invalidate();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		sortableAdapter = adapter instanceof SortableAdapter ? (SortableAdapter) adapter : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragTo((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				invalidate();
				// Lets the list drop the pressed state of the long press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				break;
		}
		return true;
	}

	private void dragTo(int x, int y) {
		int target = pointToPosition(x, y);
		if (target != INVALID_POSITION && target != dragPosition) {
			// One step at a time, so the rows between keep their order.
			while (dragPosition != target) {
				int next = dragPosition < target ? dragPosition + 1 : dragPosition - 1;
				if (!sortableAdapter.isSortable(next)) {
					break;
				}
				sortableAdapter.swapElements(dragPosition, next);
				dragPosition = next;
			}
			sortableAdapter.notifyDataSetChanged();
		}
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 2, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 2, 100);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragPosition != INVALID_POSITION) {
			View row = getChildAt(dragPosition - getFirstVisiblePosition());
			if (row != null) {
				canvas.drawRect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom(), dragPaint);
			}
		}
	}

	/**
	 * Adapter of a SortableListView: tells which rows can be dragged and swaps two rows' data.
	 */
	public static abstract class SortableAdapter extends BaseAdapter {
		public abstract boolean isSortable(int position);

		/**
		 * Swaps the data of the two positions; the list then calls notifyDataSetChanged.
		 */
		public abstract void swapElements(int originalItem, int swapPosition);
	}
}
