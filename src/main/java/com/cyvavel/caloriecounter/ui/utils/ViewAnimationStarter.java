/*
 * Plays an animation resource on one view. Through VisibilityAnimationListener it sets the view's
 * end visibility and runs the finish callback when the animation ends.
 */
package com.cyvavel.caloriecounter.ui.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import callback.ViewCallback;

import com.cyvavel.caloriecounter.ui.account.CallbackRunnable;

public final class ViewAnimationStarter implements ViewCallback {

  public final View view;
  public final int animationRes;
  public final int endVisibility;

  public ViewAnimationStarter(View _view, int animation, int _endVisibility) {
    view = _view;
    animationRes = animation;
    endVisibility = _endVisibility;
  }

  @Override public void startAnimation(CallbackRunnable onFinish) {
    View targetView = view;
    // A fresh Animation is loaded on each call, so repeated starts share no state.
    Animation anim = AnimationUtils.loadAnimation(targetView.getContext(), animationRes);
    Animation.AnimationListener listener = new VisibilityAnimationListener(targetView, endVisibility, onFinish);
    // Attached before starting, so the end callback is in place when the animation finishes.
    anim.setAnimationListener(listener);
    targetView.startAnimation(anim);
  }

}
