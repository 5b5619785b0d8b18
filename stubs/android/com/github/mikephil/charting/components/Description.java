// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

/** The chart's description; the stand-in holds only whether it is enabled and draws no text. */
public class Description extends ComponentBase {}
