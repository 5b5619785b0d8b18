/*
 * Holds a pending pair of weights. When apply runs, it writes both to the resolver's profile store
 * and returns matching preference entries, so callers can mirror the change.
 */
package app.firstload;

import java.util.ArrayList;

import com.google.common.collect.Lists;

import app.profile.DateSource;
import account.PremiumStatus;

public final class WeightPreferencesProvider implements DateSource.WeightStep {
  public final float currentWeight;

  public final float desiredWeight;

  public final TempoStepResolver presenter;

  public WeightPreferencesProvider(TempoStepResolver presenter, float currentWeight,
      float desiredWeight) {
    this.presenter = presenter;
    this.currentWeight = currentWeight;
    this.desiredWeight = desiredWeight;
  }

  @Override
  public final ArrayList apply() {
    PremiumStatus profileStore = this.presenter.profileStore;
    float current = this.currentWeight;
    PremiumStatus store = profileStore;
    // Current is set before desired, and both setters run before the list is built.
    store.setCurrentWeight(current);
    float desired = this.desiredWeight;
    store.setDesiredWeight(desired);

    // The keys identify the two stored preferences, and each is paired with the value just written
    // to the store.
    return Lists.newArrayList(
        new DateSource.PreferenceEntry("pref_profile_current_weight", current),
        new DateSource.PreferenceEntry("pref_profile_desired_weight", desired)
    );
  }
}
