/*
 * Activity with a toolbar that hosts DailyDetailsFragment in its fragment container.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.cyvavel.caloriecounter.LocalizedActivity;
import com.cyvavel.caloriecounter.R;

public class DailyDetailsActivity
    extends LocalizedActivity {

  public final static int defaultPosition = 0;

  @Override public final void onCreate(Bundle state) {
    super.onCreate(state);
    // This layout must contain fragment_container, which the transaction below fills.
    setContentView(R.layout.nondrawer__fragment_holder);
    AppUtils.initToolbar(this);

    // A recreated activity keeps its restored fragment.
    if (state != null) return;
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction t = fm.beginTransaction();
    // Not added to the back stack, so Back leaves the activity instead of emptying the container.
    t.replace(R.id.fragment_container, new DailyDetailsFragment());
    t.commit();
  }

}
