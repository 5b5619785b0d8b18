// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its grid lines, its limit lines and an optional fixed range (without one the chart
 * takes the range from the data).
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private Float axisMinimum;
    private Float axisMaximum;

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or null when the data decide. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /** The fixed maximum, or null when the data decide. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
