/*
 * Reads the user's body profile and premium flag from a given SharedPreferences and writes some
 * values back. Numbers are stored as strings, so profileData parses them and putValue writes them
 * with toString.
 */
package com.cyvavel.caloriecounter.core.persistance.pref.user

import account.PremiumStatus
import account.UserProfile
import android.content.SharedPreferences
import com.cyvavel.caloriecounter.ui.settings.DatePreference

class PreferencesProfileStorage(val preferences: SharedPreferences) : PremiumStatus {

    /**
     * Built anew on each access. Missing keys fall back to "m", 70, 65, 170, 0 and 0. A stored
     * string that is not a number makes toFloat or toInt throw.
     */
    override val profileData: UserProfile get() = with(preferences) {
        UserProfile(
            gender = getString("pref_profile_gender", "m")!!,
            birthDate = DatePreference.StoredDateReader.loadDate(this, "pref_profile_birth_date").toDate(),

            currentWeight = getString("pref_profile_current_weight", "70")!!.toFloat(),
            desiredWeight = getString("pref_profile_desired_weight", "65")!!.toFloat(),
            height = getString("pref_profile_height", "170")!!.toFloat(),

            activityLevel = getString("pref_profile_activity_level", "0")!!.toInt(),
            tempo = getString("pref_profile_tempo", "0")!!.toInt()
        )
    }

    override fun setPremium(premiumValue: Boolean) {
        preferences.edit().putBoolean("is_premium", premiumValue).apply()
    }

    /**
     * Reads false when the flag was never set.
     */
    override val premiumValue: Boolean get() {
        return preferences.getBoolean("is_premium", false)
    }

    override fun setCurrentWeight(weight: Float) {
        putValue(weight, "pref_profile_current_weight")
    }

    override fun setTempo(tempo: Int) {
        putValue(tempo, "pref_profile_tempo")
    }

    override fun setDesiredWeight(weight: Float) {
        putValue(weight, "pref_profile_desired_weight")
    }

    /**
     * Stores any value as its string form, e.g. 72.5f becomes "72.5", which profileData later
     * parses back with toFloat; the write is asynchronous through apply.
     */
    fun putValue(value: Any, key: String) {
        with(preferences) {
            preferences
                .edit()
                .putString(key, value.toString())
                .apply()
        }
    }
}
