/*
 * Renders ImageView's normal output into a reusable offscreen bitmap, then paints one circle with
 * that bitmap as its shader, so only pixels inside the circle reach the screen. The bitmap, its
 * canvas and the paint's shader are replaced together whenever the view size changes.
 */
package whisper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to a circle (used for head pictures). The image is
 * first drawn as ImageView would draw it, whatever kind of drawable it is, and that picture is
 * then painted as the largest circle that fits inside the padding.
 */
public class CircularImage extends ImageView {
	private Bitmap mBitmap = null;
	private Canvas mBitmapCanvas = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no drawable or a zero size this method draws nothing at all.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			return;
		}
		// The offscreen picture is kept between draws and only rebuilt when the size changes.
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			// The shader samples the bitmap at the view's own coordinates, so the circle shows
			// exactly the part of the picture beneath it.
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Clearing first stops the previous frame showing through the drawable's transparent
		// parts.
		mBitmap.eraseColor(Color.TRANSPARENT);
		// super.onDraw applies the scale type, padding and image matrix, so any kind of drawable
		// works.
		super.onDraw(mBitmapCanvas);

		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		// Radius is half the smaller side of the padded area, e.g. 100x80 with 10 padding on each
		// side gives 80x60, radius 30, centred at 50,40.
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		canvas.drawCircle(cx, cy, radius, mPaint);
	}
}
