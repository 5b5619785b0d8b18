/*
 * refresh uses refreshView to redraw the whole view instead; summarize uses checked to set
 * enabled.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

class PreferenceSummary(
    val summary: String,
    val refreshView: Boolean
) {

    class KeyedPreferenceSummary(
        key: String,
        val summary: String,
        val checked: Boolean
    )
}
