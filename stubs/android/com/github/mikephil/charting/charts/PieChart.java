// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the entries as slices of a ring, clockwise from rotationAngle (0 = three o'clock), each
 * with its value and label, and the center text in the hole. The selected slice moves out by the
 * data set's selection shift; a tap on a slice selects it.
 */
public class PieChart extends Chart<PieData> {

    private static final float HOLE_RATIO = 0.5f;

    private int holeColor = Color.WHITE;
    private boolean drawCenterText = true;
    private int entryLabelColor = Color.WHITE;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;

    /** Where the pie was last drawn, for taps. */
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        // This stub stores null as given, while MPAndroidChart's PieChart replaces a null centre
        // text with an empty string; with null here, getCenterText returns null, and drawData
        // skips the centre text because it tests for null.
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        // This stub keeps the angle as given, so -90 stays -90 from getRotationAngle, while
        // MPAndroidChart normalizes the rotation angle into 0 to 360 (-90 becomes 270).
        rotationAngle = angle;
    }

    /** Held only: the stand-in does not turn the pie by touch. */
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Held only: the stand-in does not turn the pie by touch. */
    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
        // This stub stores any coefficient unchanged, while MPAndroidChart's Chart clamps it:
        // values below 0 become 0, and values of 1 or more become 0.999.
        dragDecelerationFrictionCoef = coefficient;
    }

    private static float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry e : entries)
            total += e.getValue();
        return total;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float shift = dp(set.getSelectionShift());
        centerX = area.centerX();
        centerY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2f - shift;
        float total = total(entries);
        if (radius <= 0f || total <= 0f)
            return;

        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = rotationAngle;
        RectF oval = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            float dx = 0f, dy = 0f;
            if (highlighted != null && (int) highlighted.getX() == i) {
                double middle = Math.toRadians(angle + sweep / 2f);
                dx = (float) Math.cos(middle) * shift;
                dy = (float) Math.sin(middle) * shift;
            }
            oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            angle += sweep;
        }
        paint.setColor(holeColor);
        canvas.drawCircle(centerX, centerY, radius * HOLE_RATIO, paint);

        float textSize = dp(set.getValueTextSize());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = radius * (1f + HOLE_RATIO) / 2f;
        angle = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = e.getValue() / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(middle) * labelRadius;
            float y = centerY + (float) Math.sin(middle) * labelRadius;
            angle += sweep;
            if (sweep == 0f)
                continue;
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(set.getValueFormatter().getPieLabel(e.getValue(), e), x, y, paint);
            }
            if (e.getLabel() != null) {
                paint.setColor(entryLabelColor);
                canvas.drawText(e.getLabel(), x, y + textSize * 1.2f, paint);
            }
        }

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            String[] lines = centerText.toString().split("\n");
            float lineHeight = dp(13f);
            paint.setTextSize(dp(12f));
            paint.setColor(centerTextColor);
            float y = centerY - lineHeight * (lines.length - 1) / 2f + lineHeight / 3f;
            for (String line : lines) {
                canvas.drawText(line, centerX, y, paint);
                y += lineHeight;
            }
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        float dx = x - centerX, dy = y - centerY;
        if (total <= 0f || Math.hypot(dx, dy) > radius)
            return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getValue() / total * 360f;
            if (angle < end)
                return new Highlight(i, entries.get(i).getValue(), 0);
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight highlight) {
        List<PieEntry> entries = data == null ? null : data.getDataSet().getEntries();
        int index = (int) highlight.getX();
        return entries == null || index >= entries.size() ? null : entries.get(index);
    }

    @Override
    protected void legendItems(List<Integer> colors, List<String> labels) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            colors.add(data.getDataSet().getColor(i));
            labels.add(entries.get(i).getLabel());
        }
    }
}
