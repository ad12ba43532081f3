package crystal.views;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import crystal.android.library.R;

/**
 * Bitmap icon with a count badge: a filled circle holding the count at the top-right corner.
 * Counts of 0 or less show the plain icon. The resource must be a bitmap image.
 */
public class CountBitmapDrawable extends BitmapDrawable {
	private int count;
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public CountBitmapDrawable(Resources res, int resId) {
		super(res, BitmapFactory.decodeResource(res, resId));
		badgePaint.setColor(res.getColor(R.color.lib_count_badge));
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCount(int count) {
		this.count = count;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (count > 0) {
			Rect bounds = getBounds();
			String text = String.valueOf(count);
			// The badge covers a little under half the icon's width.
			float radius = Math.min(bounds.width(), bounds.height()) / 4.5f;
			textPaint.setTextSize(radius * 1.3f);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			radius = Math.max(radius, textBounds.width() / 2f + radius / 3f);
			float cx = bounds.right - radius;
			float cy = bounds.top + radius;
			canvas.drawCircle(cx, cy, radius, badgePaint);
			canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
		}
	}
}
