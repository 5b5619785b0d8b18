/*
 * Hosts WaterSettingsFragment in main_container below the app toolbar. The fragment is added only
 * on a first creation; after a recreation the fragment manager restores it.
 */
package com.cyvavel.caloriecounter.ui.date.home.watersettings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;
import com.cyvavel.caloriecounter.LocalizedActivity;
import com.cyvavel.caloriecounter.R;

/**
 * Activity used for choosing the default drink amount.
 */
public class WaterSettingsActivity extends LocalizedActivity {

    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_water_settings);
        // Called after setContentView so the inflated layout is already in place.
        AppUtils.initToolbar(this);

        // A recreated activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();

        final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace leaves this fragment as the only one in the container.
        transaction.replace(R.id.main_container, new WaterSettingsFragment());
        transaction.commit();

    }
}
