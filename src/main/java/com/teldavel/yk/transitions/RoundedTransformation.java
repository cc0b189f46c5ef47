package com.teldavel.yk.transitions;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners with the given radius, inset by margin
 * pixels. roundTop and roundBottom choose which corners are rounded; the others stay square.
 */
public class RoundedTransformation implements Transformation {

	private final int radius;
	private final int margin;
	private final boolean roundTop;
	private final boolean roundBottom;

	public RoundedTransformation(int radius, int margin, boolean roundTop, boolean roundBottom) {
		this.radius = radius;
		this.margin = margin;
		this.roundTop = roundTop;
		this.roundBottom = roundBottom;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The shader paints the source's pixels inside every shape drawn with this paint, so the
		// later rects copy image pixels, not a fill colour.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		int w = source.getWidth();
		int h = source.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// Pixels within margin of each edge stay transparent, e.g. a 100x60 source with margin 4
		// gives a 92x52 shape.
		canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
		// Square corners are drawn over the rounded ones on the side that is not rounded.
		if (!roundTop) {
			// This covers the top half, so with both flags false all four corners end square.
			canvas.drawRect(new RectF(margin, margin, w - margin, h / 2f), paint);
		}
		if (!roundBottom) {
			canvas.drawRect(new RectF(margin, h / 2f, w - margin, h - margin), paint);
		}

		// Picasso expects the source to be recycled when a different bitmap is returned, as it
		// always is here.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Picasso caches results by this key, so it must change with every parameter.
		return "rounded(radius=" + radius + ", margin=" + margin + ", top=" + roundTop + ", bottom=" + roundBottom + ")";
	}
}
