// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its data, the legend under it, and the no-data text while it has no entries.
 * A tap selects the value under it (or nothing) and tells the listener. The stand-in does not
 * animate, scroll or zoom: the data are drawn at once.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    /** The selected value, or null. */
    protected Highlight highlighted;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final RectF extraOffsets = new RectF();
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectionListener;
    private boolean highlightPerTap = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** Extra space around the drawing, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Draws the data at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Draws the data at once. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    /** Selects the first of the given values; null or none clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the data inside area. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The value under the tap at (x, y), or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** The entry a highlight stands for, or null. */
    protected abstract Entry entryFor(Highlight highlight);

    /** Fills the legend's colour keys and labels. */
    protected abstract void legendItems(List<Integer> colors, List<String> labels);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(
                getPaddingLeft() + dp(extraOffsets.left),
                getPaddingTop() + dp(extraOffsets.top),
                getWidth() - getPaddingRight() - dp(extraOffsets.right),
                getHeight() - getPaddingBottom() - dp(extraOffsets.bottom));
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(dp(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null)
                canvas.drawText(noDataText, area.centerX(), area.centerY(), paint);
            return;
        }
        if (legend.isEnabled())
            area.bottom -= drawLegend(canvas, area);
        drawData(canvas, area);
    }

    /** Draws the legend along the bottom of area and returns the height it takes. */
    private float drawLegend(Canvas canvas, RectF area) {
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        legendItems(colors, labels);
        float textSize = dp(11f);
        float box = dp(8f);
        float height = textSize + dp(6f);
        float x = area.left;
        float baseline = area.bottom - dp(3f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i) == null)
                continue;
            paint.setColor(colors.get(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + dp(4f);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels.get(i), x, baseline, paint);
            x += paint.measureText(labels.get(i)) + dp(10f);
        }
        return height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null)
            return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight highlight = highlightAt(event.getX(), event.getY());
            Entry entry = highlight == null ? null : entryFor(highlight);
            highlighted = entry == null ? null : highlight;
            if (selectionListener != null) {
                if (entry == null)
                    selectionListener.onNothingSelected();
                else
                    selectionListener.onValueSelected(entry, highlight);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
