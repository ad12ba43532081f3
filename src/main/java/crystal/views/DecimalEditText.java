/*
 * An EditText for decimal numbers that caps the number of integer digits and fraction digits. The
 * limits come from XML attributes (unlimited by default) and go into two places. One is a US
 * NumberFormat used by setValue. The other is a DecimalListener filter that trims every edit. The
 * setters rebuild only the filter, so DecimalFormat keeps the limits it was constructed with. On
 * focus loss, a trailing dot gets a "0" and empty text becomes "0". getValue parses the text and
 * returns 0 for anything unparsable.
 */
package crystal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import crystal.android.library.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DecimalEditText extends EditText implements View.OnFocusChangeListener {
    /**
     * US locale so the decimal separator is '.', as the filter expects; grouping is off so no
     * commas appear.
     */
    public NumberFormat DecimalFormat;
    protected int maxIntDigits = Integer.MAX_VALUE;
    protected int maxFractionDigits = Integer.MAX_VALUE;
    public DecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DecimalEditText);
            maxIntDigits = typedArray.getInt(R.styleable.DecimalEditText_maxIntegerDigits, Integer.MAX_VALUE);
            maxFractionDigits = typedArray.getInt(R.styleable.DecimalEditText_maxFractionDigits, Integer.MAX_VALUE);
            typedArray.recycle();
        }
        DecimalFormat = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat.setMinimumFractionDigits(0);
        DecimalFormat.setGroupingUsed(false);
        DecimalFormat.setMaximumIntegerDigits(maxIntDigits);
        DecimalFormat.setMaximumFractionDigits(maxFractionDigits);
        // The decimal flag is only requested when fractions are allowed, so a limit of 0 asks for
        // a digits-only keyboard.
        if (maxFractionDigits > 0) {
            setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        InputFilter listener = createListener();
        InputFilter[] filter = {listener};
        // setFilters replaces all filters, including any set from XML such as a maximum length.
        setFilters(filter);
        setOnFocusChangeListener(this);
    }

    /**
     * Only new edits see the new limit; text already in the field is not re-filtered.
     */
    public void setMaxFractionDigits(int maxFractionDigits) {
        this.maxFractionDigits = maxFractionDigits;
        InputFilter listener = createListener();
        InputFilter[] filter = {listener};
        setFilters(filter);
    }

    public void setMaxIntDigits(int maxIntDigits) {
        this.maxIntDigits = maxIntDigits;
        InputFilter listener = createListener();
        InputFilter[] filter = {listener};
        setFilters(filter);
    }

    protected InputFilter createListener() {
        return new DecimalListener(maxIntDigits, maxFractionDigits);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Completes a dangling dot when focus leaves, so "12." becomes "12.0".
            if (getText().toString().endsWith(".")) {
                setText(getText() + "0");
            }
            if (getText().length() == 0) {
                setValue(0);
            }
        }
    }

    public void setValue(double value) {
        if (value == 0f) setText("0");
        else setText(DecimalFormat.format(value));
    }

    public double getValue() {
        double d = 0;
        // Any parse failure, such as empty text or a lone ".", leaves d at 0.
        try {
            d = Double.valueOf(getText().toString());
        } catch (Exception e) {
        }
        return d;
    }

    public static class DecimalListener extends DigitsKeyListener {
        /**
         * Digits and a dot only; there is no minus sign, so negative values cannot be typed.
         */
        public static final char[] ACCEPTABLE = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};
        private final int maxFractionDigits;
        private final int maxIntDigits;

        public DecimalListener(int maxIntDigits, int maxFractionDigits) {
            super();
            this.maxFractionDigits = maxFractionDigits;
            this.maxIntDigits = maxIntDigits;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        @Override
        protected char[] getAcceptedChars() {
            return ACCEPTABLE;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // DigitsKeyListener removes characters outside ACCEPTABLE and returns null when it
            // kept the source unchanged.
            CharSequence newSource = super.filter(source, start, end, dest, dstart, dend);
            if (newSource == null) newSource = source;
            // When the field has no dot yet, the inserted text decides where the integer part
            // ends.
            // Text of the field that the edit leaves in place.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            int dotPosition = kept.indexOf(".");
            if (dotPosition == -1) {
                dotPosition = newSource.toString().indexOf(".");
                // A dot in the inserted text beyond the integer limit rejects the whole insertion;
                // with a limit of 3, pasting "1234.5" gives "".
                if (dotPosition > maxIntDigits)
                    return "";
                if (dotPosition == -1) {
                    // With no dot anywhere the whole number is integer digits. With a limit of 3,
                    // kept "12" and inserted "345", only "3" is accepted.
                    int d = kept.length();
                    if (newSource.length() + d > maxIntDigits) {
                        newSource = newSource.subSequence(0, Math.max(0, maxIntDigits - d));
                    }
                } else if (dotPosition != -1 && newSource.length() - dotPosition - 1 > maxFractionDigits) {
                    newSource = newSource.subSequence(0, maxFractionDigits + dotPosition + 1);
                }
            } else if (dstart <= dotPosition) {
                // The edit is in the integer part, which keeps dotPosition digits.
                if (newSource.length() + dotPosition > maxIntDigits) {
                    newSource = newSource.subSequence(0, Math.max(0, maxIntDigits - dotPosition));
                }
            } else {
                // d counts the fraction digits the edit keeps. For example, with a limit of 2 and
                // existing "3.1", one more character is allowed.
                int d = kept.length() - dotPosition - 1;
                // With a limit of 2 and kept "3.1", d is 1, so inserting "45" keeps only "4".
                if (newSource.length() + d > maxFractionDigits) {
                    newSource = newSource.subSequence(0, Math.max(0, maxFractionDigits - d));
                }
            }
            if (newSource.toString().contains(".")) {
                // The field already has a dot, so inserted text containing another dot is rejected
                // whole.
                if (kept.contains(".")) {
                    return "";
                } else {
                    dotPosition = newSource.toString().indexOf(".");
                    // Inserted text with two dots is cut just before the second one; "1.2.3"
                    // becomes "1.2".
                    if (dotPosition != newSource.toString().lastIndexOf(".")) {
                        return newSource.subSequence(0, newSource.toString().indexOf(".", dotPosition + 1));
                    }
                    // A dot typed into an empty field gets a leading zero, so "." becomes "0.".
                    if (dest.length() == 0 && newSource.toString().startsWith(".")) {
                        return "0" + newSource;
                    }
                }
            }
            // Returning null tells the framework to keep the original source, including its spans.
            return newSource.equals(source) ? null : newSource;
        }
    }
}
