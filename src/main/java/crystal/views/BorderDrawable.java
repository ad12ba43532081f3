package crystal.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a border of the given color and width just inside its bounds, so a cell clipped to its
 * bounds shows the whole line.
 */
public class BorderDrawable extends Drawable {
	private Paint paint;
	private RectF border;

	public BorderDrawable(int color, float width) {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		border = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float half = paint.getStrokeWidth() / 2;
		border.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
		canvas.drawRect(border, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
