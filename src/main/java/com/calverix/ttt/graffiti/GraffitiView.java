/*
 * Scales a photo to fit the view and records finger strokes as paths in photo coordinates.
 * onMeasure sets the scale that onDraw and onTouchEvent share: drawing multiplies by it and
 * touches divide by it. turnOn gates input, undoLast pops the newest path, and saveDrawStream
 * replays all paths onto a full-size copy of the photo.
 */
package com.calverix.ttt.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo scaled to fit and lets the finger draw strokes over it. Strokes are kept in the
 * photo's own pixels, so the saved JPEG has the photo's full size.
 */
public class GraffitiView extends View {
	private final Bitmap photo;
	private final List<Path> strokes = new ArrayList<Path>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean on;
	private float scale = 1f;
	private Path current;

	public GraffitiView(Context context, Bitmap photo) {
		super(context);
		this.photo = photo;
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is in photo pixels: 1% of the photo's width, but at least 4. A 2000px-wide
		// photo gets 20, and a 300px one gets 4.
		paint.setStrokeWidth(Math.max(4f, photo.getWidth() / 100f));
	}

	public void turnOn(boolean on) {
		this.on = on;
	}

	public void undoLast() {
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			invalidate();
		}
	}

	/**
	 * Writes the photo with its strokes as JPEG; false when it could not be encoded.
	 */
	public boolean saveDrawStream(OutputStream out) {
		// Canvas needs a mutable bitmap, and drawing on a copy keeps the shown photo free of
		// baked-in strokes. A null copy means it could not be made.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		if (result == null)
			return false;
		Canvas canvas = new Canvas(result);
		for (Path path : strokes) {
			canvas.drawPath(path, paint);
		}
		boolean ok = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
		result.recycle();
		return ok;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float sx = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1f
				: (float) MeasureSpec.getSize(widthMeasureSpec) / photo.getWidth();
		float sy = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? sx
				: (float) MeasureSpec.getSize(heightMeasureSpec) / photo.getHeight();
		// E.g. a 2000x1500 photo in 1000x1200 gives sx 0.5 and sy 0.8, so scale is 0.5 and the
		// view measures 1000x750. An unspecified width keeps scale 1, and an unspecified height
		// follows the width.
		scale = Math.min(sx, sy);
		setMeasuredDimension(Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(scale, scale);
		canvas.drawBitmap(photo, 0, 0, null);
		for (Path path : strokes) {
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch to other views while drawing is off.
		if (!on)
			return false;
		float x = event.getX() / scale;
		float y = event.getY() / scale;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Path();
			current.moveTo(x, y);
			// The zero-length segment lets a tap with no move still paint a round dot.
			current.lineTo(x, y);
			strokes.add(current);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null)
				current.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = null;
			break;
		}
		invalidate();
		return true;
	}
}
