/*
 * Shows a fragment by replacing what the fragment_container holds and recording the change on the
 * back stack, so Back restores the previous fragment.
 */
package com.cyvavel.caloriecounter.ui.utils;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.ui.AnalyticsFragment;

public final class FragmentUtils {

  public static void showFragment(FragmentManager _fm, AnalyticsFragment _fragment) {
    FragmentTransaction transaction = _fm.beginTransaction();
    String fragmentName = _fragment.getClass().getName();
    // Named by class name, so this entry can be popped by that name.
    transaction.addToBackStack(fragmentName);
    transaction.replace(R.id.fragment_container, _fragment);
    transaction.commit();
  }

}
