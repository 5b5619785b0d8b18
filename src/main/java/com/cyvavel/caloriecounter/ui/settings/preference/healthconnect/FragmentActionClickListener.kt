/*
 * Forwards any click on the attached view to the fragment's startSync, so the fragment decides how
 * a sync starts.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.view.View

class FragmentActionClickListener(
    private val fragment: HealthConnectIntegrationPreferenceFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.startSync()
    }
}
