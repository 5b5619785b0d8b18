// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

/** Entries drawn as a line through circles, optionally filled below. Sizes are in dp. */
public class LineDataSet extends DataSet<Entry> {

    /** How the points are joined. */
    public enum Mode {
        /** Straight segments. */
        LINEAR,
        /** Curves that leave and reach each point horizontally. */
        HORIZONTAL_BEZIER
    }

    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private Mode mode = Mode.LINEAR;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private Integer fillColor;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radiusDp) {
        circleRadius = radiusDp;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** The drawable stretched over the chart under the line; null means fill with the colour. */
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** The fill colour; the line colour until one is set. */
    public int getFillColor() {
        return fillColor != null ? fillColor : getColor(0);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
