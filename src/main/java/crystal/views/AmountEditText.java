package crystal.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;

/**
 * DecimalEditText for money. It keeps two fraction digits unless the layout sets its own limit,
 * and takes a leading minus sign, because a computed amount (a loss on house property) can be
 * negative.
 */
public class AmountEditText extends DecimalEditText {
	public AmountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (maxFractionDigits == Integer.MAX_VALUE) {
			DecimalFormat.setMaximumFractionDigits(2);
			setMaxFractionDigits(2);
		}
		setRawInputType(getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public double getAmount() {
		return getValue();
	}

	@Override
	protected InputFilter createListener() {
		return new AmountListener(maxIntDigits, maxFractionDigits);
	}

	/**
	 * DecimalListener with a leading minus sign: the digits after the sign follow the
	 * DecimalListener limits, and nothing can be put before the sign.
	 */
	public static class AmountListener extends DecimalListener {
		public AmountListener(int maxIntDigits, int maxFractionDigits) {
			super(maxIntDigits, maxFractionDigits);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (dest.length() > 0 && dest.charAt(0) == '-') {
				if (dend == 0) {
					// Insertion in front of the sign.
					return start == end ? null : "";
				}
				if (dstart > 0) {
					// Edit after the sign: the digits are checked without it.
					return super.filter(source, start, end, new SpannedString(dest.subSequence(1, dest.length())), dstart - 1, dend - 1);
				}
				// The sign itself is replaced: what follows it is checked as an unsigned field.
				dest = new SpannedString(dest.subSequence(1, dest.length()));
				dend = dend - 1;
			}
			if (dstart == 0 && end > start && source.charAt(start) == '-') {
				CharSequence digits = source.subSequence(start + 1, end);
				CharSequence filtered = super.filter(digits, 0, digits.length(), dest, dstart, dend);
				// null keeps the source as typed, sign included.
				return filtered == null ? null : "-" + filtered;
			}
			return super.filter(source, start, end, dest, dstart, dend);
		}
	}
}
