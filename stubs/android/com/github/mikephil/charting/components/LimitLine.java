// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

/** A marked value on an axis, drawn as a dashed line with its label. */
public class LimitLine {

    private final float limit;
    private final String label;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }
}
