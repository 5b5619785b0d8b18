package com.cyvavel.caloriecounter.ui.utils;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.ui.AnalyticsFragment;

public final class FragmentUtils {

  /**
   * The back stack entry is named after the fragment's class, so fragments of the same type share
   * that name.
   */
  public static void showFragment(FragmentManager _fm, AnalyticsFragment _fragment) {
    BackStackRecord transaction = new BackStackRecord(_fm);
    String fragmentName = _fragment.getClass().getName();
    transaction.addToBackStack(fragmentName);
    transaction.e(_fragment, R.id.fragment_container);
    transaction.g(false);
  }

}
