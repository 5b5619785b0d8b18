package app.settings

/** Settings kept in the default shared preferences. */
interface PreferenceStore
