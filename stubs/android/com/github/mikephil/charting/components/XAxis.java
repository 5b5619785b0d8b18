// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

/** The horizontal axis, labelled under the chart. */
public class XAxis extends AxisBase {}
