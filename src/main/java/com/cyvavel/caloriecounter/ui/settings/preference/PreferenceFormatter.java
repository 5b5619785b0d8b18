/*
 * Supplies preference keys, display labels and formatted values for profile settings. The
 * constructor reads each key string from resources and builds three lookup maps from parallel
 * resource arrays with createMap. The format methods turn a birth date, a weight or a height into
 * display text in the default locale.
 */
package com.cyvavel.caloriecounter.ui.settings.preference;

import android.content.res.Resources;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException;

import account.PremiumStatus;
import account.UserProfile;
import app.profile.DateSource;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class PreferenceFormatter {

  public final DateSource repository;
  public final PremiumStatus profileStore;
  public final Resources resources;

  public final String tempoKey;
  public final String heightKey;
  public final String currentWeightKey;
  public final String desiredWeightKey;
  public final String genderKey;
  public final String activityLevelKey;
  public final String birthDateKey;

  /**
   * Each map pairs a stored key with the label shown to the user, matched by array index.
   */
  public final HashMap<Object, String> activityLabels;
  public final HashMap<Object, String> genderLabels;
  public final HashMap<Object, String> goalLabels;

  public PreferenceFormatter(DateSource _repository, PremiumStatus _profileStore, Resources _resources) {
    repository = _repository;
    profileStore = _profileStore;
    resources = _resources;

    activityLevelKey = resources.getString(R.string.last_modify);
    currentWeightKey = resources.getString(R.string.pref_profile_weight);
    heightKey = resources.getString(R.string.height);
    desiredWeightKey = resources.getString(R.string.pref_profile_age);
    genderKey = resources.getString(R.string.pref_profile_unit);
    tempoKey = resources.getString(R.string.pref_profile_goal);
    birthDateKey = resources.getString(R.string.wrong_input_hint);

    activityLabels = createMap(
        resources.getStringArray(R.array.activity_keys),
        resources.getStringArray(R.array.activity_labels));

    // The gender keys are fixed in code, so gender_labels needs exactly two entries, the first one
    // for "m".
    genderLabels = createMap(
        new String[] {"m", "f"},
        resources.getStringArray(R.array.gender_labels));

    goalLabels = createMap(
        resources.getStringArray(R.array.goal_keys),
        resources.getStringArray(R.array.goal_labels));
  }

  /**
   * Pairs keys[i] with vals[i]: for keys {"a","b"} and vals {"A","B"} the map is a→A, b→B. Unequal
   * lengths throw before anything is put, and a repeated key keeps its last value.
   */
  public static HashMap<Object, String> createMap(Object[] keys, String[] vals) {
    if (keys.length != vals.length) {
      throw new ProgrammerMistakeException("Mapped values are with different length! Please check definition.", 0);
    }

    HashMap result = new HashMap(keys.length);
    for (int i = 0; i < keys.length; i++) {
      result.put(keys[i], vals[i]);
    }
    return result;
  }

  public String formatDate(UserProfile _profile) {
    final String dateFormat = "dd.MM.yyyy";
    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
    // For a birth date of 5 March 1990 this gives "05.03.1990" followed by a space and the kkcal
    // string.
    return formatter.format(_profile.birthDate) + " " + resources.getString(R.string.kkcal);
  }

  public String formatWeight(float _weight) {
    // %.1f rounds to one decimal with the locale's separator: 72.46 gives "72.5" in English and
    // "72,5" in German, then the kg unit.
    return String.format(Locale.getDefault(), "%.1f %s", _weight, resources.getString(R.string.kg));
  }

  public String formatHeight(float _height) {
    return String.format(Locale.getDefault(), "%.1f %s", _height, resources.getString(R.string.cm));
  }

}
