// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

/** The vertical axis, labelled on the left of the chart. */
public class YAxis extends AxisBase {

    /** Which side an axis belongs to; the stand-in keeps only the left axis. */
    public enum AxisDependency {
        LEFT
    }
}
