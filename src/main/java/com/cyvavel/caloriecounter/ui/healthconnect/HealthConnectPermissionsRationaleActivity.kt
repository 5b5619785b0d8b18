/*
 * Hosts the Health Connect permissions rationale screen by placing
 * HealthConnectPermissionsRationaleFragment in the layout's fragment container.
 */
package com.cyvavel.caloriecounter.ui.healthconnect

import android.os.Bundle
import androidx.fragment.app.commit
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R

/**
 * Shows HealthConnect permissions rationale.
 */
class HealthConnectPermissionsRationaleActivity : LocalizedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_connect_permissions_rationale_activity_layout)
        // On recreation the FragmentManager restores the fragment on its own, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.fragment_container_view, HealthConnectPermissionsRationaleFragment())
            }
        }
    }
}
