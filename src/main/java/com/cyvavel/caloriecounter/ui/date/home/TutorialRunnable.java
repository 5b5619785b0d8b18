/*
 * When run, logs timed analytics events and shows a tutorial prompt aimed at one button of the
 * home FAB menu. Type 0 targets the menu's main button; any other value targets its food button.
 * Both prompts are built the same way: the title and text come from string resources, the circle
 * radius and text width from dimension resources, and each gets a new TextStateHelper, its target
 * view and a HomeTutorialFinishListener given 0 or 1 to match its branch.
 */
package com.cyvavel.caloriecounter.ui.date.home;

import androidx.fragment.app.FragmentActivity;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.analytics.AnalyticsKt;

import textstate.TextStateHelper;
import prompt.TutorialPrompt.ActivityTutorialBuilder;
import app.shape.TutorialBuilder;

/**
 * Shows one of the home screen tutorial prompts, chosen by the tutorial type.
 */

public final class TutorialRunnable implements Runnable{
    public final int tutorialType;
    public final FragmentActivity activity;
    /**
     * Menu whose mainButton and foodButton are read when run executes, not when this is
     * constructed.
     */
    public final HomeFabMenu owner;

    public TutorialRunnable(final FragmentActivity activity, final HomeFabMenu homeFabMenu, int tutorialType) {
        this.tutorialType = tutorialType;
        this.activity = activity;
        this.owner = homeFabMenu;
    }


    @Override
    public final void run() {
        switch (tutorialType){
            case 0: {
                // Type 0 logs two events, a general tutorial begin and one for the home button.
                AnalyticsKt.logTimedEvent(AnalyticsKt.getAnalytics(activity),"tutorial_begin");

                AnalyticsKt.logTimedEvent(AnalyticsKt.getAnalytics(activity), "TUTORIAL_BEGIN_HOME_BUTTON");

                TutorialBuilder tutorialBuilder = new ActivityTutorialBuilder(activity);
                tutorialBuilder.setTitle(R.string.you_can_add_food);
                tutorialBuilder.text = tutorialBuilder.resourceFinder.getString(R.string.you_can_add_food_text);
                // getDimension returns the resource value converted to pixels for the current
                // display.
                tutorialBuilder.circleRadius = tutorialBuilder.resourceFinder.getResources().getDimension(R.dimen.tutorial_circle_radius);
                tutorialBuilder.textStateHelper = new TextStateHelper();
                tutorialBuilder.textWidth = tutorialBuilder.resourceFinder.getResources().getDimension(R.dimen.tutorial_text_width);
                tutorialBuilder.setTarget(owner.mainButton);
                tutorialBuilder.finishListener = new HomeTutorialFinishListener(activity,0);
                tutorialBuilder.show();

                return;
            }
            // Every type other than 0, including negative values, lands here and logs only the
            // food-record event, not the general tutorial begin.
            default: {
                AnalyticsKt.logTimedEvent(AnalyticsKt.getAnalytics(activity),"TUTORIAL_BEGIN_HOME_FOOD_RECORD_BUTTON");

                TutorialBuilder tutorialBuilder = new ActivityTutorialBuilder(activity);
                tutorialBuilder.setTitle(R.string.you_can_record_food);
                tutorialBuilder.text = tutorialBuilder.resourceFinder.getString(R.string.you_can_record_food_text);
                tutorialBuilder.circleRadius = tutorialBuilder.resourceFinder.getResources().getDimension(R.dimen.tutorial_circle_radius);
                tutorialBuilder.textStateHelper = new TextStateHelper();
                tutorialBuilder.textWidth = tutorialBuilder.resourceFinder.getResources().getDimension(R.dimen.tutorial_text_width);
                tutorialBuilder.setTarget(owner.foodButton);
                tutorialBuilder.finishListener = new HomeTutorialFinishListener(activity,1);
                tutorialBuilder.show();
                return;
            }
        }

    }
}
