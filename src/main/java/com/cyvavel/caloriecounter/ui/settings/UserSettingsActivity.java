/*
 * Hosts the settings screens and shows UserSettingsFragment first. It implements that fragment's
 * FragmentSwitcher so further preference screens can replace it, each one pushed on the back
 * stack.
 */
package com.cyvavel.caloriecounter.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.e;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.ui.common.ActivitySetup;

public class UserSettingsActivity extends e implements UserSettingsFragment.FragmentSwitcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivitySetup.setUp(this);
        d().a().a(true);
        // This runs only on first creation, because after recreation the fragment manager restores
        // the shown fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.main_content_frame, new UserSettingsFragment()).commit();
        }
    }


    @Override
    public final <T extends PreferenceFragment> void showFragment(T fragment) {
        // The back-stack entry is named after the fragment's simple class name, and pressing back
        // returns to the screen it replaced.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_frame, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }
}
