/*
 * Checks weight edits made during first load against the profile's tempo and the other weight. A
 * value that conflicts returns a WeightStep that sets both weights. Otherwise the value is stored
 * at once and the result is absent. Tempo changes are rejected outright.
 */
package app.firstload;

import com.google.common.base.Optional;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.WeightRepository;
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException;

import org.joda.time.DateTime;

import account.PremiumStatus;
import account.UserProfile;
import app.profile.DateSource;

public final class TempoStepResolver implements DateSource {

  public final PremiumStatus profileStore;
  public final WeightRepository weightRepository;

  public TempoStepResolver(PremiumStatus profileStore, PersistentWeightRepository weightRepository) {
    this.profileStore = profileStore;
    this.weightRepository = weightRepository;
  }

  @Override
  public final UserProfile getProfile() {
    return this.profileStore.getProfileData();
  }

  @Override
  public final Optional<WeightStep> changeTempo(int index) {
    throw new ProgrammerMistakeException(
        "It should not be possible to edin the tempo when user loads the app for the first time", 0);
  }

  @Override
  public final Optional<WeightStep> changeCurrentWeight(float weight) {
    PremiumStatus profileStore = this.profileStore;
    UserProfile userProfile = profileStore.getProfileData();
    // The entry is saved before any branching, so each call records a weight even when only a
    // pending step is returned.
    weightRepository.saveWeight(weight, new DateTime());
    // With tempo 4 the weights must match: weight 70 with desired 72 returns a step setting both
    // to 70.
    boolean isLosePlan = userProfile.tempo == 4;
    if (isLosePlan && weight != userProfile.desiredWeight) {
      return newStep(weight, weight);
    } else if ((userProfile.tempo == 5 || userProfile.tempo == 6) && weight >= userProfile.desiredWeight) {
      return newStep(weight, weight + 5.0f);
    } else if (userProfile.isLosingWeight() && weight <= userProfile.desiredWeight) {
      return newStep(weight, weight - 5.0f);
    } else {
      // Only this branch writes the current weight straight to the profile; the other branches
      // wait for apply.
      profileStore.setCurrentWeight(weight);
      return Optional.absent();
    }
  }

  @Override
  public final Optional<WeightStep> changeDesiredWeight(float weight) {
    PremiumStatus profileStore = this.profileStore;
    UserProfile userProfile = profileStore.getProfileData();
    if (userProfile.tempo == 4 && weight != userProfile.currentWeight) {
      return newStep(weight, weight);
    } else if ((userProfile.tempo == 5 || userProfile.tempo == 6) && weight <= userProfile.currentWeight) {
      // Here the current weight is moved instead, by 1: tempo 5 with current 70 and desired 70
      // gives (69, 70).
      return newStep(weight - 1.0f, weight);
    } else if (userProfile.isLosingWeight() && weight >= userProfile.currentWeight) {
      return newStep(weight + 1.0f, weight);
    } else {
      profileStore.setDesiredWeight(weight);
      return Optional.absent();
    }
  }

  @Override
  public final Optional<WeightStep> checkHeight(float height) {
    return Optional.absent();
  }

  /**
   * Nothing is written yet; both values are stored only when the returned step's apply runs.
   */
  public final Optional<WeightStep> newStep(float currentWeight, float desiredWeight) {
    return Optional.of(new WeightPreferencesProvider(this, currentWeight, desiredWeight));
  }
}
