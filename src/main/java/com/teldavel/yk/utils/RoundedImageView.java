package com.teldavel.yk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a circle inscribed in the view.
 */
public class RoundedImageView extends ImageView {

	private Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side, e.g. a 120x80 view gives radius 40 centred at (60,
		// 40).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from applying to drawing after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
