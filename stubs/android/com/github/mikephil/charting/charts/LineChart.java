// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

/**
 * Draws each data set as a line through its points over an x axis (below) and a y axis (left).
 * An axis spans its fixed minimum/maximum when set, else the data's. The y axis's limit lines
 * are drawn dashed; the marker, when set, is drawn at the selected entry.
 */
public class LineChart extends Chart<LineData> {

    private static final int MAX_LABEL_STEPS = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private MarkerView marker;
    /**
     * Defaults to true here, whereas MPAndroidChart leaves the grid background off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean scrollEnabled = true;
    private boolean scaleEnabled = true;

    /** Where the data were last drawn, for taps and the marker. */
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * Ignores its argument and always returns the left axis; MPAndroidChart returns the right axis
     * for AxisDependency.RIGHT. This class has no right axis.
     */
    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axisLeft;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** A light grey background behind the data area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Held only: the stand-in never scrolls. */
    public void disableScroll() {
        scrollEnabled = false;
    }

    /** Held only: the stand-in never zooms. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** A round label step (1, 2, 2.5 or 5 times a power of ten) giving at most MAX_LABEL_STEPS steps. */
    private static float labelStep(float range) {
        float raw = range / MAX_LABEL_STEPS;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        for (float factor : new float[] {1f, 2f, 2.5f, 5f})
            if (raw <= factor * magnitude)
                return factor * magnitude;
        return 10f * magnitude;
    }

    private static String label(float value, float step) {
        int decimals = step % 1f == 0f ? 0 : Math.abs(step * 10f - Math.round(step * 10f)) < 0.001f ? 1 : 2;
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        // ranges: the axis settings, else the data
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        xMin = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : dataXMin;
        xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : dataXMax;
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : dataYMin;
        yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : dataYMax;
        if (xMax <= xMin)
            xMax = xMin + 1f;
        if (yMax <= yMin)
            yMax = yMin + 1f;

        float textSize = dp(10f);
        float yStep = labelStep(yMax - yMin);
        float xStep = labelStep(xMax - xMin);
        paint.setTextSize(textSize);
        float labelWidth = Math.max(paint.measureText(label(yMin, yStep)), paint.measureText(label(yMax, yStep)));
        content.set(area.left + labelWidth + dp(6f), area.top + textSize,
                area.right - paint.measureText(label(xMax, xStep)) / 2f - dp(2f),
                area.bottom - textSize - dp(6f));
        if (content.width() <= 0f || content.height() <= 0f)
            return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas, textSize, xStep, yStep);

        // Lines, circles and values are not clipped to the content area, so entries outside a
        // fixed axis minimum or maximum are drawn past it; MPAndroidChart clips data to the
        // content area by default.
        Path line = new Path();
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty())
                continue;
            line.reset();
            for (int i = 0; i < entries.size(); i++) {
                float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float previousX = px(entries.get(i - 1).getX()), previousY = py(entries.get(i - 1).getY());
                    float middle = (previousX + x) / 2f;
                    line.cubicTo(middle, previousY, middle, y, x, y);
                } else {
                    // Every mode except HORIZONTAL_BEZIER is drawn as straight segments here, so
                    // CUBIC_BEZIER and STEPPED sets lose the curves and steps that MPAndroidChart
                    // draws.
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled())
                drawFill(canvas, set, line, entries);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            float radius = dp(set.getCircleRadius());
            for (Entry e : entries) {
                float x = px(e.getX()), y = py(e.getY());
                // Circles take the set's first line colour here, whereas MPAndroidChart uses the
                // set's own circle colours and circle hole colour.
                paint.setColor(set.getColor(0));
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, y - radius - dp(3f), paint);
                }
            }
        }

        Entry selected = highlighted == null ? null : entryFor(highlighted);
        if (marker != null && selected != null) {
            marker.refreshContent(selected, highlighted);
            marker.draw(canvas, px(selected.getX()), py(selected.getY()));
        }
    }

    private void drawFill(Canvas canvas, LineDataSet set, Path line, List<Entry> entries) {
        Path fill = new Path(line);
        fill.lineTo(px(entries.get(entries.size() - 1).getX()), content.bottom);
        fill.lineTo(px(entries.get(0).getX()), content.bottom);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int saved = canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restoreToCount(saved);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
    }

    private void drawAxes(Canvas canvas, float textSize, float xStep, float yStep) {
        paint.setStrokeWidth(dp(0.5f));
        for (float value = first(yMin, yStep); value <= yMax + yStep / 1000f; value += yStep) {
            float y = py(value);
            drawGridLine(canvas, axisLeft, content.left, y, content.right, y);
            axisLabel(canvas, axisLeft, label(value, yStep), content.left - dp(4f), y + textSize / 3f, Paint.Align.RIGHT);
        }
        for (float value = first(xMin, xStep); value <= xMax + xStep / 1000f; value += xStep) {
            float x = px(value);
            drawGridLine(canvas, xAxis, x, content.top, x, content.bottom);
            axisLabel(canvas, xAxis, label(value, xStep), x, content.bottom + textSize + dp(3f), Paint.Align.CENTER);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = py(limitLine.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(dp(1f));
            // Every limit line is drawn dashed and in plain red here. In MPAndroidChart a limit
            // line is solid unless enableDashedLine was called, and it uses its own line and label
            // colours.
            paint.setPathEffect(new DashPathEffect(new float[] {dp(6f), dp(4f)}, 0f));
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setPathEffect(null);
            if (limitLine.getLabel() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(limitLine.getLabel(), content.right - dp(2f), y - dp(3f), paint);
            }
        }
    }

    /** The first multiple of step at or above min. */
    private static float first(float min, float step) {
        return (float) Math.ceil(min / step - 0.001f) * step;
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        if (!axis.isDrawGridLinesEnabled())
            return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void axisLabel(Canvas canvas, AxisBase axis, String text, float x, float y, Paint.Align align) {
        if (!axis.isEnabled())
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        Highlight nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSets().size(); s++)
            for (Entry e : data.getDataSets().get(s).getEntries()) {
                float distance = Math.abs(px(e.getX()) - x);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new Highlight(e.getX(), e.getY(), s);
                }
            }
        return nearest;
    }

    @Override
    protected Entry entryFor(Highlight highlight) {
        if (data == null || highlight.getDataSetIndex() >= data.getDataSets().size())
            return null;
        for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getEntries())
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY())
                return e;
        return null;
    }

    @Override
    protected void legendItems(List<Integer> colors, List<String> labels) {
        for (LineDataSet set : data.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
    }
}
