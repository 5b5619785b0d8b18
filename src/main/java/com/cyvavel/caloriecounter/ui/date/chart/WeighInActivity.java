/*
 * Opens a screen that only hosts a new WeightChartFragment in the shared main layout and reads no
 * intent extras.
 */
package com.cyvavel.caloriecounter.ui.date.chart;

import android.os.Bundle;
import android.support.v7.app.e;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.ui.common.ActivitySetup;

public class WeighInActivity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivitySetup.setUp(this);
        d().a().a(true);

        WeightChartFragment chartFragment = new WeightChartFragment();
        b_()
                .a()
                .a(chartFragment)
                .b();
    }
}
