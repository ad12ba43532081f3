package crystal.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenHelper {

	public static int getDPToPixel(Context context, int dp) {
		return getDPToPixel(context.getResources().getDisplayMetrics(), dp);
	}

	/**
	 * dp in pixels of the screen, rounded to the nearest pixel.
	 */
	public static int getDPToPixel(DisplayMetrics metrics, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
	}
}
