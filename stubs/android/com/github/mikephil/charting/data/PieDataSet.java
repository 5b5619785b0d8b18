// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie. Sizes are in dp. */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;
    private float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The gap between slices. */
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    /** How far a selected slice moves out of the pie. */
    public float getSelectionShift() {
        return selectionShift;
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }
}
