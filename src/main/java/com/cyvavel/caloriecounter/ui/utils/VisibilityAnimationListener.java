/*
 * Animation listener that, when an animation ends, sets a fixed visibility on its view and then
 * runs the stored callback.
 */
package com.cyvavel.caloriecounter.ui.utils;

import android.view.View;
import android.view.animation.Animation;

import callback.ActionCallback;

import com.cyvavel.caloriecounter.ui.account.CallbackRunnable;

public final class VisibilityAnimationListener extends EmptyAnimationListener {

  public final View view;
  public final int visibility;
  public final ActionCallback callback;

  public VisibilityAnimationListener(View _view, int vis, CallbackRunnable run) {
    view = _view;
    visibility = vis;
    callback = run;
  }

  @Override public void onAnimationEnd(Animation animation) {
    view.setVisibility(visibility);
    // Runs after the visibility change, so the callback sees the view in its final state.
    callback.run();
  }

}
