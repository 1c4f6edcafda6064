package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

/** Draws a linear progress indicator with {@link LinearProgressIndicatorSpec}. */
public final class LinearDrawingDelegate extends DrawingDelegate<LinearProgressIndicatorSpec> {

	public float cornerRadius;
	public float thickness;
	public float width = 300f;

	public LinearDrawingDelegate(@NonNull LinearProgressIndicatorSpec spec) {
		super(spec);
	}

	/**
	 * Draws one end cap of width cornerRadius at startX. With reversed false the canvas is turned
	 * 180 degrees, so the cap extends right instead of left. The save/restore pairs leave the
	 * caller's canvas transform unchanged.
	 */
	public static void drawRoundedEnd(
			Canvas canvas,
			Paint fillPaint,
			float thickness,
			float cornerRadius,
			float startX,
			boolean reversed,
			RectF rectF) {
		canvas.save();
		// Move the shape to the right position and mirror it when needed.
		canvas.translate(startX, 0);
		if (!reversed) {
			canvas.rotate(180);
		}

		// Draw a round corner rectangle starting at (left - radius, top) and ending (left, bottom).
		float horizontalOffset = 0;
		// The rectangle is inset by cornerRadius at top and bottom, and the two quarter arcs fill
		// those corners. With thickness 8 and cornerRadius 4, top and bottom are both 0, so the
		// arcs alone form the cap.
		float top = -thickness / 2 + cornerRadius;
		float bottom = thickness / 2 - cornerRadius;
		canvas.drawRect(
				horizontalOffset - cornerRadius,
				top,
				horizontalOffset,
				bottom,
				fillPaint);
		// Draw a sector of an ellipse near the ends, so the progress indicator will have round corner
		// at the both ends.
		canvas.save();
		canvas.translate(horizontalOffset, top);
		canvas.drawArc(rectF, 180, 90, true, fillPaint);
		canvas.restore();
		canvas.translate(horizontalOffset, bottom);
		canvas.drawArc(rectF, 180, -90, true, fillPaint);
		canvas.restore();
	}

	@Override
	public int getPreferredWidth() {
		return -1;
	}

	@Override
	public int getPreferredHeight() {
		return spec.a;
	}

	@Override
	public void prepareCanvas(@NonNull Canvas canvas, float progress) {

		// width is refreshed from the clip on every frame, so drawTrack and drawIndicatorSegment
		// depend on this running first.
		Rect clipBounds = canvas.getClipBounds();
		width = clipBounds.width();
		float shapeHeight = spec.a;

		// Move to the canvas center, and calculate the real dimensions for drawing on canvas.
		canvas.translate(clipBounds.left + clipBounds.width() / 2f,
				clipBounds.top + clipBounds.height() / 2f + Math.max(0, (clipBounds.height() - spec.a) / 2f));

		// Mirror the canvas for RTL if necessary.
		if (spec.i) {
			canvas.scale(-1, 1);
		}
		if ((drawable.isShowing() && spec.e == 1)
				|| (drawable.isHiding()
				&& spec.f == 2)) {
			canvas.scale(1, -1);
		}

		if (drawable.isShowing() || drawable.isHiding()) {
			// At progress 1 the shift is 0. With spec.a 8 and progress 0.5, thickness is 4 and the
			// shift is -2, so the bar spans -4..0 and its edge stays at -spec.a / 2.
			canvas.translate(0, (spec.a * (progress - 1)) / 2f);
		}
		canvas.clipRect(-width / 2f, -shapeHeight / 2f, width / 2f, shapeHeight / 2f);

		// These fields are shared with the draw methods and scale with progress.
		thickness = spec.a * progress;
		cornerRadius = spec.b * progress;
	}

	@Override
	public void drawIndicatorSegment(
			@NonNull Canvas canvas,
			@NonNull Paint fillPaint,
			float startFraction,
			float endFraction,
			@ColorInt int color) {
		if (startFraction == endFraction) {
			// Nothing to draw for an empty segment.
			return;
		}
		// Fractions map onto the width minus both caps. With width 300 and cornerRadius 4,
		// fraction 0 gives -146 and 1 gives 146, and the caps reach -150 and 150.
		float left = -width / 2f + cornerRadius + (width - cornerRadius * 2) * startFraction;
		float right = -width / 2f + cornerRadius + (width - cornerRadius * 2) * endFraction;

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(color);
		canvas.drawRect(left, -thickness / 2f, right, thickness / 2f, fillPaint);

		RectF rectF = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
		drawRoundedEnd(canvas, fillPaint, thickness, cornerRadius, left, true, rectF);
		drawRoundedEnd(canvas, fillPaint, thickness, cornerRadius, right, false, rectF);
	}

	@Override
	public void drawTrack(@NonNull Canvas canvas, @NonNull Paint fillPaint) {
		@ColorInt
		int trackColor = ColorUtils.withAlpha(spec.d, drawable.getAlpha());
		float left = -width / 2f + cornerRadius;
		// Mirrored around x 0, because the canvas origin is at the clip center.
		float right = -left;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(trackColor);
		canvas.drawRect(left, -thickness / 2f, right, thickness / 2f, fillPaint);
		RectF rectF = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
		drawRoundedEnd(canvas, fillPaint, thickness, cornerRadius, left, true, rectF);
		drawRoundedEnd(canvas, fillPaint, thickness, cornerRadius, right, false, rectF);
	}
}
