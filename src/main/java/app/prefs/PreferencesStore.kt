package app.prefs

import android.content.SharedPreferences
import app.settings.PreferenceStore

/**
 * Wraps SharedPreferences to implement PreferenceStore and adds no members of its own.
 */
class PreferencesStore(@JvmField val preferences: SharedPreferences) :
    PreferenceStore {
}
