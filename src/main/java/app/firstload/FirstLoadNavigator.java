/*
 * Opens the first-load pager: it asks the DateSource for a tempo change for the given page,
 * applies any returned step, and then starts FirstLoadPagerActivity from the screen with a
 * slide-up transition.
 */
package app.firstload;

import com.cyvavel.caloriecounter.R;
import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Optional;
import app.profile.DateSource;
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadActivity;
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadPagerActivity;

public final class FirstLoadNavigator {
  public final FirstLoadScreen screen;
  public final DateSource weightAdjuster;

  public FirstLoadNavigator(FirstLoadScreen screen, DateSource weightAdjuster) {
    this.screen = screen;
    this.weightAdjuster = weightAdjuster;
  }

  public final void navigateToPager(int page) {
    Optional<DateSource.WeightStep> maybeResult = this.weightAdjuster.changeTempo(page);
    if (maybeResult.isPresent()) {
      maybeResult.get().apply();
    }
    // The screen must really be a FirstLoadActivity; any other FirstLoadScreen implementation
    // throws ClassCastException here.
    Activity screen  = (FirstLoadActivity) this.screen;
    screen.startActivity(new Intent(screen, FirstLoadPagerActivity.class));
    // enter and exit animation resources
    screen.overridePendingTransition(R.anim.slide_up_in, R.anim.stay_still);
  }
}
