/*
 * Draws a horizontal meter: a full-width background bar, a coloured bar on top whose width is
 * value divided by total, and two italic labels beneath, the total label at the left and the value
 * label at the right. The constructor reads defaults and styled attributes, then creates and adds
 * the four child views. onMeasure sizes the labels first and derives both bar widths from the
 * resulting width, and onLayout places the children using the same ratio. Setters store the new
 * number or label, recolour the bar against a quarter and a half of the total, and request a new
 * layout.
 */
package crystal.mobilewallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.util.WalletContants;
import crystal.util.ScreenHelper;

public class MeterView extends ViewGroup {

	/**
	 * Both defaults are 100, so a view without attributes shows a full bar, 100 of 100.
	 */
	private static final int DEFAULT_TOTAL = 100;
	private static final int DEFAULT_VALUE = 100;
	private static final float DEFAULT_VERTICAL_SPACING = 10;
	/**
	 * Bar heights and spacing are in dp and are turned into pixels in the constructor; low-density
	 * screens get the thinner 20 dp bar.
	 */
	private static final float DEFAULT_BAR_HEIGHT_LDPI = 20;
	private static final float DEFAULT_BAR_HEIGHT = 30;
	private static final String DEFAULT_TOTAL_TEXT = "Opening";
	private static final String DEFAULT_VALUE_TEXT = "Closing";

	/**
	 * Used in onMeasure when the width is not fixed: the gap kept between the two labels, and the
	 * floor for the computed width.
	 */
	private static final int MIN_SPACING = 10;
	private static final int MIN_WIDTH = 100;

	private TextView textTotal, textValue;
	private View backBarView, meterBarView;
	private double mTotal, mValue;
	private String mTotalText, mValueText;
	private float mBarHeight, mVerticalSpacing;

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float defaultBarHeight;
		if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
			defaultBarHeight = ScreenHelper.getDPToPixel(
					getResources().getDisplayMetrics(),
					(int) DEFAULT_BAR_HEIGHT_LDPI);
		} else {
			defaultBarHeight = ScreenHelper.getDPToPixel(
					getResources().getDisplayMetrics(),
					(int) DEFAULT_BAR_HEIGHT);
		}
		int defaultVerticalSpacing = ScreenHelper.getDPToPixel(
				getResources().getDisplayMetrics(),
				(int) DEFAULT_VERTICAL_SPACING);

		mTotal = DEFAULT_TOTAL;
		mValue = DEFAULT_VALUE;
		mTotalText = DEFAULT_TOTAL_TEXT;
		mValueText = DEFAULT_VALUE_TEXT;
		mBarHeight = defaultBarHeight;
		mVerticalSpacing = defaultVerticalSpacing;

		// Attributes override the defaults only when the view is inflated with them; a missing
		// string attribute comes back null and is replaced by the default label below.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.MeterView);
			// indices: total, value, total text, value text, bar height, vertical spacing
			mTotal = typedArray.getInt(0,
					DEFAULT_TOTAL);
			mValue = typedArray.getInt(1,
					DEFAULT_VALUE);
			mTotalText = typedArray.getString(2);
			mValueText = typedArray.getString(3);
			mBarHeight = typedArray.getDimension(4, defaultBarHeight);
			mVerticalSpacing = typedArray.getDimension(5, defaultVerticalSpacing);

			if (mTotalText == null) {
				mTotalText = DEFAULT_TOTAL_TEXT;
			}
			if (mValueText == null) {
				mValueText = DEFAULT_VALUE_TEXT;
			}

			// The TypedArray must be recycled once read, and nothing reads it after this point.
			typedArray.recycle();
		}

		backBarView = new View(context);
		meterBarView = new View(context);
		textTotal = new TextView(context);
		textValue = new TextView(context);

		textTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

		textTotal.setTypeface(font);
		textValue.setTypeface(font);

		textTotal.setText(mTotalText + "(" + mTotal + ")");
		textValue.setText(mValueText + "(" + mValue + ")");

		backBarView.setBackgroundResource(R.drawable.meterview_transparent);
		// The bar colour depends on both value and total, so it is chosen only after both are
		// final.
		meterBarView.setBackgroundResource(getBackgroundForValue(mValue));

		// Children draw in the order they are added, so the coloured bar paints over the
		// background bar.
		addView(backBarView);
		addView(meterBarView);
		addView(textTotal);
		addView(textValue);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMeasureSpecExclusive, heightMeasureSpecExclusive;
		// Each label may use at most half the offered width and the height left after the bar and
		// the gap; with a 400 px width, a 200 px AT_MOST height, a 30 px bar and a 10 px gap, each
		// label gets up to 200 by 160.
		widthMeasureSpecExclusive = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec) / 2,
				MeasureSpec.AT_MOST);
		// An unbounded height stays unbounded; a bounded one never goes below 0.
		heightMeasureSpecExclusive = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(Math.max(0,
				MeasureSpec.getSize(heightMeasureSpec) -
						((int) mVerticalSpacing +
								(int) mBarHeight)),
				MeasureSpec.AT_MOST);

		textTotal.measure(widthMeasureSpecExclusive,
				heightMeasureSpecExclusive);
		textValue.measure(widthMeasureSpecExclusive,
				heightMeasureSpecExclusive);

		int measuredWidth;
		int totalTextWidth, valueTextWidth, totalTextHeight;
		totalTextWidth = textTotal.getMeasuredWidth();
		valueTextWidth = textValue.getMeasuredWidth();
		totalTextHeight = textTotal.getMeasuredHeight();
		if (totalTextHeight < textValue.getMeasuredHeight()) {
			totalTextHeight = textValue.getMeasuredHeight();
		}

		// An exact width is taken as given; otherwise the view is as wide as both labels plus the
		// gap, never below MIN_WIDTH, so labels 40 and 30 wide give 80, which is raised to 100.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			measuredWidth = totalTextWidth + MIN_SPACING + valueTextWidth;
			if (measuredWidth < MIN_WIDTH) {
				measuredWidth = MIN_WIDTH;
			}
		}

		// The coloured bar's share of the width: 300 px with value 40 of total 100 gives 120 px,
		// and the cast truncates toward zero.
		int valueWidth = (int) (measuredWidth * ((float) mValue / (float) mTotal));
		widthMeasureSpecExclusive = MeasureSpec.makeMeasureSpec(measuredWidth,
				MeasureSpec.EXACTLY);
		// Both bars get exactly the bar height; only their widths differ.
		heightMeasureSpecExclusive = MeasureSpec.makeMeasureSpec(
				(int) mBarHeight,
				MeasureSpec.EXACTLY);

		backBarView.measure(widthMeasureSpecExclusive,
				heightMeasureSpecExclusive);

		widthMeasureSpecExclusive = MeasureSpec.makeMeasureSpec(valueWidth,
				MeasureSpec.EXACTLY);

		meterBarView.measure(widthMeasureSpecExclusive,
				heightMeasureSpecExclusive);

		int measuredHeight;
		// Unless the height is fixed, it stacks the bar, the gap and the taller of the two labels.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			measuredHeight = (int) mBarHeight +
					(int) mVerticalSpacing +
					totalTextHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Picks the bar drawable by thresholds truncated to whole numbers: with a total of 100, q1 is
	 * 25 and q2 is 50, so a value of 20 is green, 40 is yellow and 60 is orange; the default 100
	 * of 100 is orange.
	 */
	private int getBackgroundForValue(double value) {
		int q1 = (int) ((float) mTotal * 0.25);
		int q2 = (int) ((float) mTotal * 0.5);
		return value <= q1 ? R.drawable.meterview_bar_green :
				value <= q2 ? R.drawable.meterview_bar_yellow :
						R.drawable.meterview_bar_orange;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the laid-out width rather than the measured one and recomputes the same ratio as
		// onMeasure, so the coloured bar matches the width actually assigned.
		int measuredWidth = getWidth();

		backBarView.layout(0, 0, measuredWidth, (int) mBarHeight);

		int valueWidth = (int) (measuredWidth * ((float) mValue / (float) mTotal));
		meterBarView.layout(0, 0, valueWidth, (int) mBarHeight);

		// Labels start below the bar and the gap; the value label is right-aligned by subtracting
		// its measured width from the view width.
		int padding = (int) (mBarHeight + mVerticalSpacing);
		textTotal.layout(0, padding,
				textTotal.getMeasuredWidth(),
				padding + textTotal.getMeasuredHeight());
		textValue.layout(
				measuredWidth - textValue.getMeasuredWidth(),
				padding,
				measuredWidth,
				padding + textValue.getMeasuredHeight());
	}

	public double getTotal() {
		return mTotal;
	}

	/**
	 * Changing the total moves the colour thresholds and the bar width, so the colour is
	 * recomputed and a new layout is requested.
	 */
	public void setTotal(double total) {
		mTotal = total;
		refreshTotal();
	}

	/**
	 * The label text is the prefix followed by the formatted number in parentheses.
	 */
	private void refreshTotal() {
		textTotal.setText(mTotalText + "(" + WalletContants.LEAVE_BALANCE_FORMATTER.format(mTotal) + ")");
		meterBarView.setBackgroundResource(getBackgroundForValue(mValue));
		requestLayout();
	}

	public double getValue() {
		return mValue;
	}

	public void setValue(double value) {
		mValue = value;
		refreshValue();
	}

	public String getTotalText() {
		return mTotalText;
	}

	public void setTotalText(String totalText) {
		mTotalText = totalText;
		refreshTotal();
	}

	public String getValueText() {
		return mValueText;
	}

	public void setValueText(String valueText) {
		mValueText = valueText;
		refreshValue();
	}

	private void refreshValue() {
		meterBarView.setBackgroundResource(getBackgroundForValue(mValue));
		textValue.setText(mValueText + "(" + WalletContants.LEAVE_BALANCE_FORMATTER.format(mValue) + ")");
		requestLayout();
	}

	public float getVerticalSpacing() {
		return mVerticalSpacing;
	}

	/**
	 * Only the layout changes; the labels and bar colour are unaffected.
	 */
	public void setVerticalSpacing(float verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
		requestLayout();
	}

}
