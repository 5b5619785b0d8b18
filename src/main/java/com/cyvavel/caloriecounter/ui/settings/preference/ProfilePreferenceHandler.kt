/*
 * Checks and displays the user's profile preferences. validate judges a candidate value by its
 * key: empty values fail, weights must be 35–200, height 125–220, and a birth date must give an
 * age of 10–90. refresh reads the stored profile, formats the summary and, for height, weights and
 * tempo, passes the value to config.repository. If that returns an error, the error is applied and
 * the whole view is refreshed instead. summarize formats the same keys without calling the
 * repository and also sets whether the preference is enabled. Both refresh and summarize log
 * unknown keys and leave the preference unchanged.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.preference.Preference
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import org.joda.time.DateTime
import org.joda.time.Years
import app.util.AppUtils
import java.util.Date
import java.util.Locale

class ProfilePreferenceHandler(
    private val view: Refreshable,
    private val config: PreferenceFormatter,
    private val clock: AppUtils
) : PreferenceChangeHandler {

    /**
     * Numbers are judged through value.toString(). For example, "180.5" for height parses to
     * 180.5, which lies in 125..220, so it passes. Keys not listed here are always accepted,
     * unless the value is empty.
     */
    override fun validate(value: Any?, preferenceKey: String): Boolean {

        return when {
            // A null value, or one whose text is empty, fails for every key, including keys that
            // would otherwise be accepted.
            value == null || value.toString().isEmpty() -> false

            preferenceKey == "pref_profile_current_weight" -> value.isInRange(35f, 200f)

            preferenceKey == "pref_profile_desired_weight" -> value.isInRange(35f, 200f)

            preferenceKey == "pref_profile_height" -> value.isInRange(125f, 220f)

            // The value must be a java.util.Date, because the cast has no fallback.
            preferenceKey == "pref_profile_birth_date" -> {
                // at least 10 yrs old & not older than 90 yrs
                val date = DateTime(value as Date)
                val now = clock.currentDateTime()
                // A birth date after the clock's current time fails before any age is computed.
                if (date.isAfter(now)) return false

                // yearsBetween counts whole years only. Someone a day short of their 10th birthday
                // gets 9 and fails. Someone aged 90 years and 11 months gets 90, and the inclusive
                // range accepts them.
                val age = Years.yearsBetween(date, now).years

                age in 10..90

            }

            else -> true
        }
    }

    /**
     * Both bounds are inclusive, so "35" and "200" pass and "34.9" fails. Text that can't be
     * parsed gives false instead of throwing. "NaN" parses but lies in no range, so it also fails.
     */
    private fun Any.isInRange(min: Float, max: Float): Boolean {
        return try {
            val value = this.toString().toFloat()

            value in min..max
        } catch (e: NumberFormatException) {
            false
        }
    }

    override fun refresh(preferenceKey: String, preference: Preference) {

        // Every branch reads from this one snapshot of the stored profile.
        val profile = config.profileStore.profileData

        val summary: Optional<PreferenceSummary> = when (preferenceKey) {
            // The !! makes a gender without an entry in genderLabels throw a NullPointerException.
            config.genderKey -> Optional.of(
                PreferenceSummary(
                    summary = config.genderLabels[profile.gender]!!,
                    refreshView = false
                )
            )

            config.birthDateKey -> Optional.of(
                PreferenceSummary(
                    summary = config.formatDate(profile),
                    refreshView = false
                )
            )

            config.heightKey -> {
                val height = profile.height
                val formattedHeight = config.formatHeight(height)

                // An error is present when checkHeight returns one. It is applied, and refreshView
                // is set so the whole view redraws; in that case the formatted text is never set
                // as the summary.
                val errorOptional = config.repository.checkHeight(height)
                val hasError: Boolean = errorOptional.isPresent
                if (hasError) {
                    val error = errorOptional.get()
                    error.apply()
                    Optional.of(PreferenceSummary(summary = formattedHeight, refreshView = true))
                } else {
                    Optional.of(PreferenceSummary(summary = formattedHeight, refreshView = false))
                }
            }

            config.activityLevelKey -> Optional.of(
                PreferenceSummary(
                    summary = config.activityLabels[profile.activityLevel.toString()]!!,
                    refreshView = false
                )
            )

            config.currentWeightKey -> {
                val weight = profile.currentWeight
                // One decimal in the default locale, followed by the cw_unit string. For example,
                // 72.46 becomes "72.5" plus the unit, and some locales write the decimal with a
                // comma.
                val formattedWeight = String.format(
                    Locale.getDefault(),
                    "%.1f %s",
                    weight,
                    config.resources.getString(R.string.cw_unit)
                )

                // The weight is also stored as today's entry of the weight history.
                val errorOptional = config.repository.changeCurrentWeight(weight)
                // Same pattern as height. The weight has already been handed to the repository
                // above, whatever the result.
                if (errorOptional.isPresent) {
                    errorOptional.get().apply()
                    Optional.of(PreferenceSummary(summary = formattedWeight, refreshView = true))
                } else {
                    Optional.of(PreferenceSummary(summary = formattedWeight, refreshView = false))
                }
            }

            config.desiredWeightKey -> {
                val desiredWeight = profile.desiredWeight
                // Formatted through config.formatWeight, not the inline format used for the
                // current weight.
                val formattedDesiredWeight = config.formatWeight(desiredWeight)

                val errorOptional = config.repository.changeDesiredWeight(desiredWeight)
                val hasError: Boolean = errorOptional.isPresent
                if (hasError) {
                    val error = errorOptional.get()
                    error.apply()
                    Optional.of(PreferenceSummary(summary = formattedDesiredWeight, refreshView = true))
                } else {
                    Optional.of(PreferenceSummary(summary = formattedDesiredWeight, refreshView = false))
                }
            }

            config.tempoKey -> {
                val goalValue = profile.tempo
                // The label is looked up by the tempo's text form. A tempo with no label throws
                // before changeTempo is called.
                val onGoalSelected = config.goalLabels[goalValue.toString()]!!

                val errorOptional = config.repository.changeTempo(goalValue)
                val hasError: Boolean = errorOptional.isPresent
                if (hasError) {
                    val error = errorOptional.get()
                    error.apply()
                    Optional.of(PreferenceSummary(summary = onGoalSelected, refreshView = true))
                } else {
                    Optional.of(PreferenceSummary(summary = onGoalSelected, refreshView = false))
                }
            }

            else -> Optional.absent()
        }

        // For an unknown key, a warning is logged and the preference keeps its old summary.
        if (!summary.isPresent) {
            Logger.warnFormattedTagged(
                "SETTINGS",
                "Attempted to invalidate unknown preference key: $preferenceKey. Either it was not implemented or something went wrong."
            )
            return
        }

        val preferenceSummary = summary.get()
        // When refreshView is set, setSummary is skipped and view.refresh() redraws the view.
        // Otherwise only this preference's summary changes.
        if (preferenceSummary.refreshView) {
            view.refresh()
        } else {
            preference.setSummary(preferenceSummary.summary)
        }
    }

    /**
     * Formats the same keys as refresh but only reads the profile and never calls the repository.
     * Besides the summary text, it sets whether the preference is enabled.
     */
    override fun summarize(preferenceKey: String, preference: Preference) {

        val profile = config.profileStore.profileData

        val summary: Optional<PreferenceSummary.KeyedPreferenceSummary> = when (preferenceKey) {
            config.genderKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = config.genderLabels[profile.gender]!!,
                    checked = true
                )
            )

            config.birthDateKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = config.formatDate(profile),
                    checked = true
                )
            )

            config.heightKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = config.formatHeight(profile.height),
                    checked = true
                )
            )

            config.activityLevelKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = config.activityLabels[profile.activityLevel.toString()]!!,
                    checked = true
                )
            )

            config.currentWeightKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = String.format(
                        Locale.getDefault(),
                        "%.1f %s",
                        profile.currentWeight,
                        config.resources.getString(R.string.cw_unit)
                    ),
                    checked = true
                )
            )

            config.desiredWeightKey -> {
                val goalValue = profile.tempo
                // A tempo of 4 disables the desired-weight preference, and any other tempo enables
                // it. The summary text is the same in both cases.
                if (goalValue == 4) {
                    Optional.of(
                        PreferenceSummary.KeyedPreferenceSummary(
                            key = preferenceKey,
                            summary = config.formatWeight(profile.desiredWeight),
                            checked = false
                        )
                    )
                } else {
                    Optional.of(
                        PreferenceSummary.KeyedPreferenceSummary(
                            key = preferenceKey,
                            summary = config.formatWeight(profile.desiredWeight),
                            checked = true
                        )
                    )
                }
            }

            config.tempoKey -> Optional.of(
                PreferenceSummary.KeyedPreferenceSummary(
                    key = preferenceKey,
                    summary = config.goalLabels[profile.tempo.toString()]!!,
                    checked = true
                )
            )

            else -> Optional.absent()
        }

        if (!summary.isPresent) {
            Logger.warnFormattedTagged(
                "SETTINGS",
                "Attempted to summarize unknown preference key: $preferenceKey. Either it was not implemented or something went wrong."
            )
            return
        }

        // The summary is always set. The enabled state then follows checked and is assigned only
        // when it differs from the current state.
        preference.setSummary(summary.get().summary)

        val wasChecked = summary.get().checked

        if (preference.isEnabled != wasChecked) {
            preference.isEnabled = wasChecked
        }
    }
}
