/*
 * Outlines a target view with a circle. updateTarget must run first: it sets center and bounds
 * from the target's window position relative to xy, using baseRadius. setup builds the drawn path
 * with the scaled radius and fades the paint by closeness, and setScale sizes and fades the circle
 * behind it. draw paints both with one shared Paint, the second only when shadowWidth is true.
 */
package app.shadow;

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

/** Circle shape; when enabled, a second circle with its own radius and alpha is drawn behind it. */
public final class CircleShadow extends ShapeBase {
	public Path path;
	public final PointF center;
	public final RectF bounds;
	public final Paint paint;
	/**
	 * Unscaled radius: updateTarget sizes bounds from it, and setup and setScale multiply it by
	 * their scale.
	 */
	public float baseRadius;
	/**
	 * Scaled radius used for the path and for hit testing in contains.
	 */
	public float radius;
	public float shadowRadius;
	public int shadowAlpha;
	/**
	 * Alpha from the last setColor, kept so setup fades from it rather than from the paint's
	 * already faded alpha; otherwise repeated setup calls would compound.
	 */
	public int alpha;

	public CircleShadow() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.center = new PointF();
		this.bounds = new RectF();
		this.path = new Path();
	}

	@Override public boolean contains(float x, float y) {
		return ShapeMath.isInCircle(x, y, center, radius);
	}

	@Override public RectF getBounds() {
		return bounds;
	}

	@Override public PointF pointAt(float degrees, float padding) {
		float cx = bounds.centerX();
		// The distance from the center is half the bounds width (baseRadius) plus padding;
		// baseRadius 20 and padding 4 give 24.
		float x = cx + (float) Math.cos(Math.toRadians(degrees)) * (bounds.width() / 2 + padding);
		float cy = bounds.centerY();
		float y = cy + (float) Math.sin(Math.toRadians(degrees)) * (bounds.width() / 2 + padding);
		return new PointF(x, y);
	}

	@Override
	public Path getPath() {
		return path;
	}

	@Override public void setColor(int color) {
		paint.setColor(color);
		alpha = Color.alpha(color);
		paint.setAlpha(alpha);
	}

	@Override public void updateTarget(TutorialBuilder t, View target, int[] xy) {
		int[] localXY = new int[2];
		target.getLocationInWindow(localXY);
		int localX = xy[0];
		int windowX = localXY[0];
		// Window position minus xy gives the position in xy's frame, and half the size is added
		// for the center. For example, window x 300, xy[0] 100 and width 80 give cx 240. The
		// halving is integer division, so width 81 also adds 40.
		float cx = (windowX - localX) + target.getWidth() / 2;
		int localY = xy[1];
		int windowY = localXY[1];
		float cy = (windowY - localY) + target.getHeight() / 2;
		center.x = cx;
		center.y = cy;
		// bounds is a square of side 2 * baseRadius about the center, whatever the target's size.
		bounds.left = cx - baseRadius;
		bounds.top = cy - baseRadius;
		bounds.right = cx + baseRadius;
		bounds.bottom = cy + baseRadius;
	}

	@Override public void setup(TutorialBuilder t, float scaleX, float closeness) {
		// alpha 200 and closeness 0.5 give paint alpha 100.
		this.paint.setAlpha((int) (alpha * closeness));
		this.radius = baseRadius * scaleX;
		// A fresh Path each call keeps earlier circles from piling up in it.
		this.path = new Path();
		this.path.addCircle(center.x, center.y, radius, Path.Direction.CW);
	}

	@Override public void setScale(float all, float closeness) {
		shadowRadius = baseRadius * all;
		// The product is truncated to int, so 100 * 0.99 gives 98, not 99.
		shadowAlpha = (int) (shadowAlphaRatio * closeness);
	}

	@Override public void draw(Canvas canvas) {
		if (shadowWidth) {
			int oldAlpha = paint.getAlpha();
			int oldColor = paint.getColor();
			// A color value of 0 becomes white for the shadow only. The old color and alpha are
			// restored afterwards so the main path keeps them.
			if (oldColor == 0) {
				paint.setColor(Color.WHITE);
			}
			paint.setAlpha(shadowAlpha);
			canvas.drawCircle(center.x, center.y, shadowRadius, paint);
			paint.setColor(oldColor);
			paint.setAlpha(oldAlpha);
		}
		// Drawn last so the main circle sits on top of the shadow.
		canvas.drawPath(this.path, paint);
	}
}
