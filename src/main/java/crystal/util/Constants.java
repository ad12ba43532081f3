/*
 * Holds shared date and number formatters, plus helpers that format money amounts, load a rupee
 * typeface, parse locale strings and list currencies. Amount text goes from getAmountFormatted to
 * getRupeeAmount when the currency code is INR. The spanned rupee form depends on the static
 * rupeeFont field, which only getRupeeFont fills, so spanned amounts use a plain "Rs." prefix
 * until that call has loaded the font. RupeeFontSpan reads the same field each time it draws or
 * measures.
 */
package crystal.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Constants {
	public static final SimpleDateFormat MMM_DD_YYYY = new SimpleDateFormat(
			"MMM dd, yyyy", Locale.US);
	public static final SimpleDateFormat HH_MM_24_HOURS = new SimpleDateFormat(
			"HH:mm", Locale.US);
	public static final SimpleDateFormat HH_MM_12_HOURS = new SimpleDateFormat(
			"hh:mm a", Locale.US);
	public static final SimpleDateFormat MMM_DD_YYYY_HH_MM_12_HOURS = new SimpleDateFormat(
			"MMM dd, yyyy hh:mm a", Locale.US);
	public static final SimpleDateFormat DD_MM_YYYY_HH_MM_12_HOURS = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm a", Locale.US);
	public static final String DATE_FORMAT_PATTERN = "dd/MM/yyyy";
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			DATE_FORMAT_PATTERN, Locale.US);
	public static final String DD_MM_YYYY_HH_MM_SS_SSS_A = "dd/MM/yyyy hh:mm:ss.SSS a";
	public static final SimpleDateFormat FULL_DATE_TIME_FORMAT = new SimpleDateFormat(
			DD_MM_YYYY_HH_MM_SS_SSS_A, Locale.US);
	public static final String MESSAGE = "Message";
	public static final String SYNC_DATE = "SyncDate";
	public static final String SESSION_EXPIRED = "Session Expired";
	public static final String UNABLE_TO_PROCESS = "Unable to Process Request";
	public static final String SUCCESSFUL = "Successful";
	/**
	 * Pads to at least two digits with no grouping, so 5 becomes "05" and 123 stays "123".
	 */
	public final static NumberFormat TWO_DIGIT_FORMAT = NumberFormat.getIntegerInstance();
	/**
	 * Uses the default locale and, after the static block, always shows exactly two decimals with
	 * grouping; in a US-style locale 1234.5 formats as "1,234.50".
	 */
	public static final NumberFormat AMOUNT_FORMAT = NumberFormat.getNumberInstance();
	static {
		TWO_DIGIT_FORMAT.setMinimumIntegerDigits(2);
		TWO_DIGIT_FORMAT.setGroupingUsed(false);
		
		AMOUNT_FORMAT.setMinimumFractionDigits(2);
		AMOUNT_FORMAT.setMaximumFractionDigits(2);
		AMOUNT_FORMAT.setGroupingUsed(true);
	}
	/**
	 * Mutable; the two shorter getAmountFormatted overloads read it on every call, so changing it
	 * changes all later amounts formatted through them.
	 */
	public static Currency CurrentCurrency = Currency.getInstance("IN");
	
	public static CharSequence getAmountFormatted(double amount){
		return getAmountFormatted(amount, true);
	}
	public static CharSequence getAmountFormatted(double amount, boolean spanned){
		return getAmountFormatted(CurrentCurrency, amount, spanned);
	}
	public static CharSequence getAmountFormatted(Currency currency, double amount, boolean spanned){
		// The code check ignores case; INR amounts go to the rupee formatter, which passes the
		// spanned flag through.
		if(currency.getCurrencyCode().equalsIgnoreCase("INR")){
			return getRupeeAmount(amount, spanned);	
		}
		else{
			// A space is added only when the symbol is longer than one character, so a
			// single-character symbol sits directly against the number.
			return currency.getSymbol()+(currency.getSymbol().length()>1?" ":"")+AMOUNT_FORMAT.format(amount);
		}
	}
	
	public static CharSequence getRupeeAmount(double amount, boolean spanned){
		String value = AMOUNT_FORMAT.format(amount);
		if(!spanned){
			return "Rs." + value;
		}
		SpannableStringBuilder result = new SpannableStringBuilder();
		// Falls back to plain text while getRupeeFont has not yet loaded a font.
		if(rupeeFont == null){
			result.append("Rs.");
		}
		else{
			// A single backtick character carries the span so it is drawn in the rupee font;
			// because the span is exclusive at both ends, the digits appended next stay in the
			// normal font.
			result.append("`");
			result.setSpan(new RupeeFontSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		result.append(value);
		return result;
	}
	private static Typeface rupeeFont;
	/**
	 * Loads the asset once and caches it; if loading throws, the exception is dropped, null is
	 * returned and the next call tries again.
	 */
	public static Typeface getRupeeFont(Context context){
		if(rupeeFont == null){
			try{
				rupeeFont = Typeface.createFromAsset(context.getAssets(), "rupee_font.ttf");
			}
			catch(Exception e){
			}
		}
		return rupeeFont;
	}
	
	/**
	 * Falls back to the plain sans-serif family whenever rupeeFont is null, so drawing works
	 * before the font loads.
	 */
	public static class RupeeFontSpan extends TypefaceSpan{
		public RupeeFontSpan() {
			super("sans-serif");
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			if(rupeeFont != null){
				applyCustomTypeFace(ds, rupeeFont);
			}
			else{
				super.updateDrawState(ds);
			}
		}
		@Override
		public void updateMeasureState(TextPaint paint) {
			if(rupeeFont != null){
				applyCustomTypeFace(paint, rupeeFont);
			}
			else{
				super.updateMeasureState(paint);
			}
		}
		private static void applyCustomTypeFace(Paint paint, Typeface tf) {
			int oldStyle;
    
			Typeface old = paint.getTypeface();
			if (old == null) {
            oldStyle = 0;
			} else {
            oldStyle = old.getStyle();
			}

			// Styles the old paint had but the new face lacks are simulated; for example, an old
			// bold-italic style (3) with a plain face (0) gives fake 3, which turns on fake bold
			// and a -0.25 skew.
			int fake = oldStyle & ~tf.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
			}

			paint.setTypeface(tf);
		}
	}
	
    public static Locale getLocaleFromString(String locale){
    	// The limit of 3 keeps any extra underscores in the variant: "en_US_POSIX" gives three
    	// parts, and "a_b_c_d" gives the variant "c_d".
    	String[] parts = locale.split("_", 3);
    	if(parts.length == 1){
    		return new Locale(parts[0]);
    	}else if (parts.length == 2){
    		return new Locale(parts[0], parts[1]);
    	}else{
    		return new Locale(parts[0], parts[1], parts[2]);
    	}
    }

	/**
	 * Both array builders walk the collection in its iteration order, so for the same collection
	 * getCountryCodes and getCountryName give entries that match index by index.
	 */
	public static CharSequence[]  getCountryCodes(Collection<Currency> currencyMap) {
		CharSequence[] arr = new CharSequence[currencyMap.size()];
		int i=0;
		for (Currency c: currencyMap) {
			arr[i++]=c.getKey();
		}
		return arr;
	}
	
	public static CharSequence[]  getCountryName(Collection<Currency> currencyMap) {
		CharSequence[] arr = new CharSequence[currencyMap.size()];
		int i=0;
		for (Currency c: currencyMap) {
			arr[i++]=c.getCountryName()+" ("+c.getCurrencyCode()+")";
		}
		return arr;
	}
	public static Set<Currency> getAvailableCurrency(){
   	 // The TreeSet sorts by country name, and because the comparator returns 0 for equal names,
   	 // any later currency with an already-seen country name is dropped.
   	 Set<Currency> currencyTree = new TreeSet<Currency>(new Comparator<Currency>() {
			   @Override
			   public int compare(Currency lhs, Currency rhs) {
			    return lhs.getCountryName().compareTo(rhs.getCountryName());
			   }
			  });
     for (Currency currency : Currency.getAllCurrencies()) {
    	 currencyTree.add(currency);
     }
     return currencyTree;
	}

}
