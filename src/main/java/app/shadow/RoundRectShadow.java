/*
 * Outlines a target view with a rounded rectangle. updateTarget sets outerRect to the target's box
 * grown by shadowOffset on each side and records its center. setup then scales outerRect about
 * that center into innerRect, which is the drawn path and the hit area, and setScale scales it
 * into shadowRect. draw shares one Paint between both shapes, drawing shadowRect only when
 * shadowWidth is true.
 */
package app.shadow;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.shape.ShapeBase;
import app.shape.ShapeMath;
import app.shape.TutorialBuilder;

/** Rounded rectangle shape; when enabled, a second rounded rectangle with its own alpha is drawn behind it. */
public final class RoundRectShadow extends ShapeBase {
	public final RectF outerRect;
	public final RectF innerRect;
	public final RectF shadowRect;
	public final Paint paint;
	public final PointF center;
	public final float cornerRadiusX;
	public final float cornerRadiusY;
	public final float shadowOffset;
	public Path path;
	public int shadowAlpha;

	public RoundRectShadow() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.innerRect = new RectF();
		this.outerRect = new RectF();
		this.center = new PointF();
		this.shadowRect = new RectF();
		// Fixed dp sizes become pixels once, using the system display density: density 2 gives 4
		// px corners and a 16 px offset.
		this.cornerRadiusX = this.cornerRadiusY = 2 * Resources.getSystem().getDisplayMetrics().density;
		this.shadowOffset = 8 * Resources.getSystem().getDisplayMetrics().density;
	}

	@Override public void setColor(int color) {
		paint.setColor(color);
		paint.setAlpha(Color.alpha(color));
	}

	@Override public boolean contains(float x, float y) {
		// Hit testing uses innerRect, so the padding between it and outerRect does not count.
		return innerRect.contains(x, y);
	}

	@Override public RectF getBounds() {
		return outerRect;
	}

	@Override
	public Path getPath() {
		return path;
	}

	@Override public void updateTarget(TutorialBuilder t, View target, int[] xy) {
		int[] location = new int[2];
		target.getLocationInWindow(location);
		// Window position minus xy puts the target in xy's frame: window x 300 and xy[0] 100 give
		// x 200.
		float x = (location[0] - xy[0]);
		float y = (location[1] - xy[1]);
		int width = target.getWidth();
		int height = target.getHeight();
		// Pads the target on every side, so width 80 with offset 16 gives an outerRect 112 wide.
		this.outerRect.left = x - shadowOffset;
		this.outerRect.top = y - shadowOffset;
		this.outerRect.right = x + width + shadowOffset;
		this.outerRect.bottom = y + height + shadowOffset;
		// Integer halving, so an odd width puts the center half a pixel left.
		this.center.x = x + (width / 2);
		this.center.y = y + (height / 2);
	}

	@Override public void setup(TutorialBuilder t, float scale, float closeness) {
		ShapeMath.scaleRect(center, outerRect, innerRect, scale, true);
		// A fresh Path each call keeps earlier rectangles from piling up in it.
		this.path = new Path();
		this.path.addRoundRect(innerRect, cornerRadiusX, cornerRadiusY, Path.Direction.CW);
	}

	@Override public void setScale(float all, float closeness) {
		ShapeMath.scaleRect(center, outerRect, shadowRect, all, true);
		// Truncated to int, as with the circle shape.
		shadowAlpha = (int) (shadowAlphaRatio * closeness);
	}

	@Override public void draw(Canvas canvas) {
		if (shadowWidth) {
			int oldAlpha = paint.getAlpha();
			int oldColor = paint.getColor();
			// A color value of 0 becomes white for the shadow only, and is restored before the
			// main path is drawn.
			if (oldColor == 0) {
				paint.setColor(Color.WHITE);
			}
			paint.setAlpha(shadowAlpha);
			canvas.drawRoundRect(shadowRect, cornerRadiusX, cornerRadiusY, paint);
			paint.setColor(oldColor);
			paint.setAlpha(oldAlpha);
		}
		// Drawn after the shadow so it sits on top.
		canvas.drawPath(this.path, paint);
	}
}
