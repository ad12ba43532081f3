/*
 * A ListView shows an inflated message view while its adapter is empty and paints alternating
 * backgrounds on visible rows. Outside the layout editor, init inflates the message view, sets it
 * as the empty view and routes scrolling to refreshColors. onAttachedToWindow then adds that view
 * to the list's parent. refreshColors also runs after each layout pass, so rows recycled into new
 * positions are repainted. In the layout editor a fixed sample adapter is shown and init is
 * skipped.
 */
package crystal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import crystal.android.library.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class NoRecordListView extends ListView {

	private View EmptyView;
	private String Message ="No Record Found";


	
	private boolean oddEvenColor = true;
	// Backgrounds that refreshColors set, so a recycled row gets the one of its new position
	private final Set<Drawable> paintedBackgrounds = Collections.newSetFromMap(new WeakHashMap<Drawable, Boolean>());

	public NoRecordListView(Context context) {
		super(context, null);
	}
	
	public NoRecordListView(Context context, AttributeSet set, int style) {
		super(context, set, style);
		setVerticalFadingEdgeEnabled(true);
		if(set!=null)
		{
			// The message attribute is read before init runs, so the inflated view shows it.
			TypedArray style1 = getContext().obtainStyledAttributes(set, R.styleable.commons,0,0);
			Message = style1.getString(R.styleable.commons_Message);
			style1.recycle();
		}
		Drawable drawable = getResources().getDrawable(R.drawable.list_divider);
		setDivider(drawable);
		setDividerHeight(1);
		if (isInEditMode()) {
			ArrayAdapter<String> datas = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_list_item_1, new String[] { "Record 1", "Record 2", "Record 3", "Record 4",
							"Record 5", "Record 6", "Record 7", "Record 8", "Record 9", "Record 10", "Record 11",
							"Record 12" });
			setAdapter(datas);
		}
		if (!isInEditMode()) {
			init();
		}
	
	}


	public NoRecordListView(Context context, AttributeSet set) {
		this(context, set, 0);
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		EmptyView = inflater.inflate(R.layout.no_record_message, null);
		EmptyView.setId(0x85213675);
		((TextView) EmptyView.findViewById(R.id.textMessage)).setText(Message);
		setEmptyView(EmptyView);
		if (isInEditMode()) {
			setNoRecordMessage("No Record Found");
		}
		// Only onScroll acts: repainting at each scroll step keeps the alternation matched to
		// positions as rows are reused.
		setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshColors();
			}
		});
	}

	public void setOddEvenColor(boolean oddEvenColor) {
		this.oddEvenColor = oddEvenColor;
	}
	
	public boolean isOddEvenColor() {
		return oddEvenColor;
	}
	
	
	
	// Alternates row backgrounds for children that have none of their own
	public void refreshColors() {
		// Example: with first visible position 5 and one header, child 0 gives (5 - 1 + 0) % 2 = 0
		// and takes odd_item_drawable, and child 1 gives 1 and takes even_item_drawable. Both
		// drawables are read from the theme for each child.
		if(oddEvenColor && getAdapter() !=null) {
			for(int i=0; i<getChildCount();i++) {
				TypedArray style2 = getContext().obtainStyledAttributes(R.styleable.ListView);
				// Rows with a background of their own are left unchanged. Ones painted on an earlier
				// pass are painted again for their current position.
				if(getChildAt(i).getBackground()==null || paintedBackgrounds.contains(getChildAt(i).getBackground())) {
					if((((getFirstVisiblePosition() - getHeaderViewsCount()) + i) % 2)==0) {
						getChildAt(i).setBackgroundDrawable(style2.getDrawable(R.styleable.ListView_odd_item_drawable));
					}
					else {
						getChildAt(i).setBackgroundDrawable(style2.getDrawable(R.styleable.ListView_even_item_drawable));
					}
					// Recording the drawable just set marks the row as painted here, so the check
					// above lets it be repainted later; the weak map drops drawables no longer
					// referenced elsewhere.
					paintedBackgrounds.add(getChildAt(i).getBackground());
				}
				style2.recycle();
			
			}
		}
	}
	
	/**
	 * A VISIBLE request becomes GONE when the adapter has at least one item, so the message never
	 * shows over records. Other values, or no adapter, pass through unchanged, and nothing happens
	 * before init.
	 */
	public void setNoRecordTextVisibility(int visibility) {
		if(EmptyView!=null) {
			if(visibility == View.VISIBLE) {
				if(getAdapter()!=null) {
					if(getAdapter().getCount() >0) {
						EmptyView.setVisibility(View.GONE);
						return;
					}
				}
			}
			EmptyView.setVisibility(visibility);
		}
	}
	
	
	  
	
	/**
	 * The text is stored even before init so the later inflation uses it; after init the shown
	 * message is updated directly.
	 */
	public void setNoRecordMessage(String Message)
	{
		this.Message = Message;
		if (EmptyView != null) {
			((TextView) EmptyView.findViewById(R.id.textMessage)).setText(this.Message);
		}
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// setEmptyView only toggles visibility, so the view is added once to the parent, which
		// must be a ViewGroup. Copying the list's layout parameters lets it take the list's place
		// there.
		if (!isInEditMode() && EmptyView != null) {
			if (EmptyView.getParent() == null) {
				((ViewGroup) getParent()).addView(EmptyView);
			}
			EmptyView.setLayoutParams(getLayoutParams());
		}
	}

	@Override
	protected void layoutChildren() {
		// Painting after super means this pass's children are already in place when colors are
		// set.
		super.layoutChildren();
		refreshColors();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
