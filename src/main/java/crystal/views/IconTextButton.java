/*
 * A clickable LinearLayout pairs an icon with a caption and places the icon on the side the
 * position setting names. The constructor reads text, icon, maximum sizes and position from XML
 * attributes and configures both child views once. refreshViews then adds the two views in the
 * order and orientation that position needs, and setPosition repeats this at runtime. onMeasure
 * measures normally, then measures again at exact clamped sizes when a maximum is exceeded.
 */
package crystal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.android.library.R;

public class IconTextButton extends LinearLayout {
	private String mText = "Button";
	private Drawable mIcon;
	private Position mPosition = Position.LEFT;
	/**
	 * -1 is the default when the attribute is absent and turns the limit off; onMeasure applies
	 * only limits above zero, in the pixels getDimension returns.
	 */
	private float maxWidth = -1;
	private float maxHeight = -1;

	public enum Position {
		LEFT, RIGHT, TOP, BOTTOM
	}

	private TextView textView;
	private ImageView imageIcon;

	public IconTextButton(Context context, AttributeSet set, int defStyle) {
		super(context, set);
		textView = new TextView(context);
		imageIcon = new ImageView(context);
		mText = "IconText";
		// Without attributes, as when built from code, the caption stays "IconText" with no icon,
		// placed LEFT.
		if (set != null) {
			TypedArray attributes = context.obtainStyledAttributes(set,
					R.styleable.IconTextButton);
			mText = attributes.getString(R.styleable.IconTextButton_text);
			mIcon = attributes.getDrawable(R.styleable.IconTextButton_src);
			maxHeight = attributes.getDimension(
					R.styleable.IconTextButton_maxHeight, -1);
			maxWidth = attributes.getDimension(
					R.styleable.IconTextButton_maxWidth, -1);
			int position = attributes.getInt(
					R.styleable.IconTextButton_position, 0);
			// Maps the attribute integers 0 to 3 onto LEFT, RIGHT, TOP and BOTTOM in that order;
			// any other integer keeps the LEFT default.
			switch (position) {
			case 0:
				mPosition = Position.LEFT;
				break;
			case 1:
				mPosition = Position.RIGHT;
				break;
			case 2:
				mPosition = Position.TOP;
				break;
			case 3:
				mPosition = Position.BOTTOM;
				break;
			}
			attributes.recycle();
		}
		setClickable(true);
		textView.setText(mText);
		if (mIcon != null) {
			imageIcon.setImageDrawable(mIcon);
		}
		LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The icon has weight 1 and the text weight 0, so spare space along the orientation goes
		// to the icon, which FIT_CENTER scales into.
		params.weight = 1;
		LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.weight = 0;
		imageIcon.setLayoutParams(params);
		textView.setLayoutParams(params2);
		imageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		refreshViews();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: with maxWidth 200 and a first measurement of 260 by 80, changeW becomes 200 and
		// the layout is measured again at exactly 200 by 80; if no limit is exceeded, the first
		// result stands.
		if (maxWidth > 0 || maxHeight > 0) {
			int myWidth = this.getMeasuredWidth();
			int myHeight = this.getMeasuredHeight();
			int changeW = myWidth;
			int changeH = myHeight;

			if (maxWidth > 0) {
				if (myWidth > maxWidth)
					changeW = (int) maxWidth;
			}
			if (maxHeight > 0) {
				if (myHeight > maxHeight)
					changeH = (int) maxHeight;
			}
			// Re-measure with the clamped size when a limit was exceeded
			if (changeW != myWidth || changeH != myHeight) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(changeW,
						MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(changeH,
						MeasureSpec.EXACTLY);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

	}

	public IconTextButton(Context context, AttributeSet set) {
		this(context, set, 0);
	}

	private void refreshViews() {
		// Clearing first lets setPosition call this again without adding a child that already has
		// a parent, which addView would reject.
		removeAllViews();
		// LEFT and TOP put the icon first; RIGHT and BOTTOM put the text first. Horizontal
		// placements center children vertically, vertical ones horizontally.
		if (mPosition == Position.LEFT || mPosition == Position.TOP) {
			if (mPosition == Position.LEFT) {
				setOrientation(HORIZONTAL);
				setGravity(Gravity.CENTER_VERTICAL);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				setOrientation(VERTICAL);
				setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			addView(imageIcon);
			addView(textView);
		} else {
			if (mPosition == Position.RIGHT) {
				setOrientation(HORIZONTAL);
				setGravity(Gravity.CENTER_VERTICAL);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				setOrientation(VERTICAL);
				setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			addView(textView);
			addView(imageIcon);
		}
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
		textView.setText(this.mText);
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
		imageIcon.setImageDrawable(this.mIcon);
	}

	public void setIcon(int resourceId) {
		this.mIcon = getContext().getResources().getDrawable(resourceId);
		imageIcon.setImageDrawable(this.mIcon);
	}

	public Position getPosition() {
		return mPosition;
	}

	public void setPosition(Position mPosition) {
		this.mPosition = mPosition;
		refreshViews();
	}

}
