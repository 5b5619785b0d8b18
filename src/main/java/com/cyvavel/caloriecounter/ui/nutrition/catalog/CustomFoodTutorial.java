/*
 * Runnable that logs a timed analytics event and then shows a tutorial prompt on adding custom
 * food. The prompt is aimed at the add-photo menu item, uses an add icon and has a finish listener
 * bound to the same activity.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.analytics.AnalyticsKt;

import android.view.animation.AccelerateDecelerateInterpolator;

import app.shape.TutorialBuilder;
import prompt.TutorialPrompt;

public final class CustomFoodTutorial implements Runnable {
  public final androidx.fragment.app.FragmentActivity activity;
  public final int iconId;
  public final int targetViewId;

  public CustomFoodTutorial(androidx.fragment.app.FragmentActivity _activity) {
    activity = _activity;
    iconId = R.drawable.ic_add;
    targetViewId = R.id.miAddPhoto;
  }

  @Override public void run() {
    // Logged before the prompt is built, so the timed event starts as the tutorial begins.
    AnalyticsKt.logTimedEvent(AnalyticsKt.getAnalytics(activity), "TUTORIAL_BEGIN_CUSTOM_FOOD_ADD_BUTTON");

    // Resources and the target view below are all read through this builder's resourceFinder.
    TutorialBuilder tutorial = new TutorialPrompt.ActivityTutorialBuilder(activity);

    tutorial.setTitle(R.string.fooddb_add_custom);
    tutorial.body = tutorial.resourceFinder.getString(R.string.fooddb_description_tutorial);
    tutorial.focalRadius = tutorial.resourceFinder.getResources().getDimension(R.dimen.tutorial_focal_padding);
    tutorial.interpolator = new AccelerateDecelerateInterpolator();
    tutorial.textSize = tutorial.resourceFinder.getResources().getDimension(R.dimen.tutorial_max_text_width);
    tutorial.icon = tutorial.resourceFinder.getDrawable(iconId);
    // The prompt only has a target when the view is found in the activity
    tutorial.targetSet = (tutorial.target = tutorial.resourceFinder.findViewById(targetViewId)) != null;
    tutorial.listener = new TutorialFinishListener(activity);
    // show() is called last, after every field including the listener is set.
    tutorial.show();
  }
}
