package crystal.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of a list row, so a reused row looks each of them up only once. It is
 * kept as the row's tag.
 */
public class ViewHolderMap {
	private View parent;
	private SparseArray<View> views = new SparseArray<View>();

	private ViewHolderMap(View parent) {
		this.parent = parent;
	}

	/**
	 * The holder kept on the view; a new one when the view's tag is not a holder.
	 */
	public static ViewHolderMap getViewHolder(View parent) {
		Object tag = parent.getTag();
		if (tag instanceof ViewHolderMap)
			return (ViewHolderMap) tag;
		ViewHolderMap holder = new ViewHolderMap(parent);
		parent.setTag(holder);
		return holder;
	}

	public View getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = parent.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	public TextView getTextView(int id) {
		return (TextView) getView(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) getView(id);
	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) getView(id);
	}

	/**
	 * The row the holder belongs to.
	 */
	public View getParent() {
		return parent;
	}
}
