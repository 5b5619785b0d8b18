/*
 * Screen that sets up the toolbar through AppUtils.initToolbar and places an AddWeightFragment in
 * its content frame.
 */
package com.cyvavel.caloriecounter.ui.date.chart;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.cyvavel.caloriecounter.LocalizedActivity;
import com.cyvavel.caloriecounter.R;

import app.util.AppUtils;

public class AddWeightActivity extends LocalizedActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_content);
        AppUtils.initToolbar(this);

        // A recreated activity keeps its restored fragment.
        if (bundle != null) return;
        // On first creation the fragment replaces whatever is in contentFrame; commit schedules
        // the transaction rather than running it at once.
        AddWeightFragment fragment = new AddWeightFragment();
        FragmentManager m = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = m.beginTransaction();
        ft.replace(R.id.contentFrame, fragment);
        ft.commit();
    }
}
