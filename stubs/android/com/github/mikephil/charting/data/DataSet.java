// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the colours and value text they are drawn with. */
public abstract class DataSet<E extends Entry> {

    private final List<E> entries;
    private final String label;
    private int[] colors = {Color.rgb(33, 150, 243)};
    private ValueFormatter valueFormatter = new ValueFormatter() {};
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 12f;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);

    protected DataSet(List<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<E> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    /** Colours given as colour resource ids, used in turn for the entries. */
    public void setColors(int[] colorResourceIds, Context context) {
        int[] resolved = new int[colorResourceIds.length];
        for (int i = 0; i < resolved.length; i++)
            resolved[i] = context.getResources().getColor(colorResourceIds[i], context.getTheme());
        colors = resolved;
    }

    /** The colour of the entry at index, repeating the colours when there are fewer. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** In dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** Held only: no entry carries an icon. */
    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    /** Held only: no entry carries an icon. */
    public void setIconsOffset(MPPointF offset) {
        iconsOffset = offset;
    }
}
