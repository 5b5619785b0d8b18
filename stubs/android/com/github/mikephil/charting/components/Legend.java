// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.components;

/** The row of colour keys and labels under the chart. */
public class Legend extends ComponentBase {}
